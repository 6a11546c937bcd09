package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.MyJobIntentService;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the rows waiting in content_pending with the stored session; a row the server accepted
 * leaves the table, the others wait for the next run.
 */
public class ConnectionPushDataToSever extends MyJobIntentService {

    private static final int JOB_ID = 4;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ConnectionPushDataToSever.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        HashMap<String, String> session = InfogeonUtil.getCookieToken(this);
        InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        for (HashMap<String, String> row : infogeonDatabaseHandler.getContentPendingJson()) {
            // Type "3" is a quiz result, type "2" document metrics.
            String endpoint = row.get("type").equals("3") ? "info_quiz_result" : "info_document_metrics";
            try {
                WebServiceUtil.postJson("https://apps.company.example/api_endpoint/" + endpoint + "/upload",
                        new JSONObject(row.get("json")), session.get("Cookie"), session.get("token"));
                if (WebServiceUtil.responseMessageCode.equals("200")) {
                    infogeonDatabaseHandler.deleteContentPendingJson(row.get("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
