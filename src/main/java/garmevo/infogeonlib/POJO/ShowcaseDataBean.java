package garmevo.infogeonlib.POJO;

/**
 * Showcase details of a module document; ModuleDocumentsDataBean only holds it.
 */
public class ShowcaseDataBean {
}
