package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;

import java.util.ArrayList;

/**
 * Holds the documents of the module on show; null until a module is opened.
 */
public class ModuleDocumentShowcaseActivity {
    public static ArrayList<ModuleDocumentsDataBean> modulesDocList;
}
