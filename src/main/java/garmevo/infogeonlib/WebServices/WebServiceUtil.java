package garmevo.infogeonlib.WebServices;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its servers. Each posts JSON and returns the trimmed answer body, and leaves
 * the answer's HTTP status in responseMessageCode ("" when no answer came).
 */
public class WebServiceUtil {

    public static String responseMessageCode = "";

    /**
     * Password login; the auth service is asked the same way, with the reversed MD5 as password.
     */
    public static String callWebserviceLoginUser(String userName, String password, String url) {
        return postJson(url, json("username", userName, "password", password), null, null);
    }

    /**
     * Login by user name alone, once the auth service has checked the password.
     */
    public static String callWebserviceAmazonLoginUser(String userName, String url) {
        return postJson(url, json("username", userName), null, null);
    }

    /**
     * Registers the device's push id for the logged-in user.
     */
    public static String callWebServicesTopushNotification(String cookie, String token, String baseUrl, String registrationId) {
        return postJson(baseUrl + "push_notifications", json("token", registrationId, "type", "android"), cookie, token);
    }

    /**
     * Answers a JSON array whose first item is the user's firebase token.
     */
    public static String callWebServicesToGetFirebaseToken(String cookie, String token, String url, String uid) {
        return postJson(url, json("uid", uid), cookie, token);
    }

    /** A JSON object of the given name, value pairs. */
    private static JSONObject json(String... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Posts body with the session's Cookie and token when given.
     */
    public static String postJson(String url, JSONObject body, String cookie, String token) {
        responseMessageCode = "";
        String result = "";
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(entity);
            if (cookie != null) {
                httpPost.setHeader("Cookie", cookie);
                httpPost.setHeader("X-CSRF-Token", token);
            }
            HttpResponse response = client.execute(httpPost);
            result = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
            responseMessageCode = String.valueOf(response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
