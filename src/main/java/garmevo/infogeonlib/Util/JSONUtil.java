package garmevo.infogeonlib.Util;

import org.json.JSONObject;

public class JSONUtil {

    /**
     * Returns the top-level value of key in a JSON object response as text, or "" when the response
     * is not such an object or has no such key.
     */
    public static String parseJSONResponse(String response, String key) {
        try {
            return new JSONObject(response).getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
