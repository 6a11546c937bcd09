/*
 * Takes a six-digit one-time code typed one digit per field and posts it with the mobile number or
 * email passed in the launching Intent. On a 200 answer it saves the session in the "infogeon"
 * shared preferences and opens the next screen. onCreate wires the digit fields, the two link
 * views and the login button; the button joins the digits into strOTP and starts OTPSignIN.
 * OTPSignIN's background step calls uploadOTPDataToServer and the JSON helpers getUserId and
 * isUserGroupAdmin. responseCode and picture are written on the worker thread and read in
 * onPostExecute, which picks the profile picture screen, the home screen or an error toast.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginOTPActivity extends AppCompatActivity {
    LinearLayout linearLayout;

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    CustomFontTextView get_login;
    EditText opt1Et, opt2Et, opt3Et, opt4Et, opt5Et, opt6Et;
    /**
     * Holds the last response body and is never cleared, so a failed later request can hand back
     * an earlier body.
     */
    String responseMessage = "";
    String mobile_no="";
    String email_id="";
    String otp="";
    /**
     * Set only by uploadOTPDataToServer, and forced back to 0 by the background catch; 0 means no
     * usable answer.
     */
    private int responseCode = 0;
    ProgressBar progressBar;
    /**
     * Rebuilt from the six fields on each tap and read by the background task, so it must be set
     * before the task is executed.
     */
    String strOTP = "";
    /**
     * Sent unchanged as "cmid" in every request body.
     */
    String cmid="22";
    /**
     * Filled from user.picture on a successful login and compared with the text "null" in
     * onPostExecute.
     */
    private String picture = "";
    /**
     * Preference key under which a push registration id is looked up after login.
     */
    String PROPERTY_REG_ID = "registration_id";
    /**
     * Kept so the background task can read the "fromEmail" extra that decides which identifier is
     * sent and stored as username.
     */
    Intent intent;
    Tracker tracker;
    TextView termsTv, privacyTv;
    CheckBox termConditionsCheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_otpactivity);
        // The tracker is used only in the background catch, to report non-fatal exceptions.
        tracker = ((GoogleAnalyticsApplication) getApplication())
                .getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        get_login = (CustomFontTextView) findViewById(R.id.get_login);
        opt1Et = (EditText) findViewById(R.id.opt1Et);
        opt2Et = (EditText) findViewById(R.id.opt2Et);
        opt3Et = (EditText) findViewById(R.id.opt3Et);
        opt4Et = (EditText) findViewById(R.id.opt4Et);
        opt5Et = (EditText) findViewById(R.id.opt5Et);
        opt6Et = (EditText) findViewById(R.id.opt6Et);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        termsTv = (CustomFontTextView) findViewById(R.id.termsTv);
        privacyTv = (CustomFontTextView) findViewById(R.id.privacyTv);

        // Move focus to the next OTP field once a digit has been entered
        opt1Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int pos, int start, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's own text is checked rather than s, and only a length of exactly one
                // moves focus on; clearing a field leaves focus where it is. opt6Et has no watcher
                // because it is the last field.
                if (opt1Et.getText().toString().length() == 1)
                {
                    opt2Et.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        opt2Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int pos, int start, int count) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (opt2Et.getText().toString().length() == 1)
                {
                    opt3Et.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        opt3Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int pos, int start, int count) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (opt3Et.getText().toString().length() == 1)
                {
                    opt4Et.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        opt4Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int pos, int start, int count) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (opt4Et.getText().toString().length() == 1)
                {
                    opt5Et.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        opt5Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int pos, int start, int count) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (opt5Et.getText().toString().length() == 1)
                {
                    opt6Et.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // One editor is created here and reused by the background task; its puts take effect only
        // when commit is called.
        sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        intent = getIntent();
        // Either extra may be null when the launcher did not supply it; only the one chosen by
        // "fromEmail" is sent.
        mobile_no = intent.getStringExtra("mobile_no");
        email_id = intent.getStringExtra("email_id");

        termsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the link screen opens; offline taps show a toast
                // instead.
                if (InfogeonUtil.isOnline(LoginOTPActivity.this)) {
                    Intent intent = new Intent(LoginOTPActivity.this, PrivacyandTerms.class);
                    intent.putExtra("url", "https://apps.company.example/terms_and_conditions");
                    startActivity(intent);
                } else {
                    InfogeonUtil.showToast(LoginOTPActivity.this, getResources().getString(R.string.please_connect_and_retry));
                }
            }
        });

        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InfogeonUtil.isOnline(LoginOTPActivity.this)) {
                    Intent intent = new Intent(LoginOTPActivity.this, PrivacyandTerms.class);
                    intent.putExtra("url", "https://apps.company.example/privacy_policy");
                    startActivity(intent);
                } else {
                    InfogeonUtil.showToast(LoginOTPActivity.this, getResources().getString(R.string.please_connect_and_retry));
                }
            }
        });

        get_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a field holding only whitespace count as empty.
                String digit1 = opt1Et.getText().toString().trim();
                String digit2 = opt2Et.getText().toString().trim();
                String digit3 = opt3Et.getText().toString().trim();
                String digit4 = opt4Et.getText().toString().trim();
                String digit5 = opt5Et.getText().toString().trim();
                String digit6 = opt6Et.getText().toString().trim();
                List<String> list = new ArrayList<String>();
                list.add(digit1);
                list.add(digit2);
                list.add(digit3);
                list.add(digit4);
                list.add(digit5);
                list.add(digit6);
                strOTP = "";
                for (String s : list) {
                    strOTP = strOTP + s;
                }
                // Only the joined length decides; for example digits "1","2","","4","5","6" join
                // to "12456", length 5, and show the invalid OTP toast. The two emptiness checks
                // are already implied by a length of 6.
                if (!strOTP.isEmpty()&&!strOTP.equals("")&& strOTP.length() == 6) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The button stays disabled until onPostExecute, so a second tap cannot start
                    // another request while one is pending.
                    get_login.setEnabled(false);
                    // A new task is built on each tap because an AsyncTask instance can be
                    // executed only once.
                    new OTPSignIN().execute();
                } else {
                    InfogeonUtil.showCustomToast(LoginOTPActivity.this, "Please enter a valid OTP", "Failed");
                }
            }
        });
    }

    /**
     * Runs the login request and the follow-up calls off the UI thread, then onPostExecute reads
     * responseCode on the UI thread to pick the next screen.
     */
    private class OTPSignIN extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            System.out.println("mobile no>>>>>" + mobile_no);
            System.out.println("mobile no>>>>>" + email_id);
            try {
                // The identifier not in use is sent as an empty string.
                if (intent.getBooleanExtra("fromEmail", false)) {
                    result = uploadOTPDataToServer("", email_id, strOTP);
                } else {
                    result = uploadOTPDataToServer(mobile_no, "", strOTP);
                }
                // responseCode is reset to 0 by uploadOTPDataToServer and written only once the
                // server has answered, so a request that throws earlier leaves it 0.
                if (responseCode == 200) {
                    System.out.println("login success");
                    String sessionName = JSONUtil.parseJSONResponse(result, "session_name");
                    String sessid = JSONUtil.parseJSONResponse(result, "sessid");
                    String token = JSONUtil.parseJSONResponse(result, "token");
                    // For example a session_name of "SESS" and a sessid of "abc" give the cookie
                    // "SESS=abc".
                    String cookie = sessionName + "=" + sessid;
                    String userId = getUserId(result, "uid");
                    picture = getUserId(result, "picture");
                    // getUserId returns "true" when any role value equals "Company Admin" ignoring
                    // case, else "", so isEmpty turns that into the flag; roles {"3":"company
                    // admin"} gives true.
                    Boolean isCompanyAdmin = !getUserId(result, "roles").isEmpty();
                    Boolean isGroupAdmin = !isUserGroupAdmin(result, "roles").isEmpty();
                    System.out.println("Group admin>>" + isGroupAdmin);
                    System.out.println("compamy admin>>" + isCompanyAdmin);
                    // These two flags are committed at once, before any of the later steps that
                    // may throw.
                    editSharedPreferences.putBoolean("is_company_admin", isCompanyAdmin).commit();
                    editSharedPreferences.putBoolean("is_group_admin", isGroupAdmin).commit();
                    // Fails the login when the returned uid is not numeric
                    Integer.parseInt(userId);
                    String registrationId = sharedPreferences.getString(PROPERTY_REG_ID, "");
                    // Push registration is sent only when an id was stored earlier; with none, the
                    // step is skipped and login continues.
                    if (!registrationId.isEmpty()) {
                        System.out.println("I have registration Id" + registrationId);
                        WebServiceUtil.callWebServicesTopushNotification(cookie, token,
                                "https://apps.company.example/infocapture/", registrationId);
                    } else {
                        System.out.println("I don't have registration Id");
                        System.out.println("I don't have registration Id");
                    }
                    // The status of this call is read afterwards from
                    // WebServiceUtil.responseMessageCode, a field shared with other calls of that
                    // class, so it must be read before any other WebServiceUtil call.
                    String firebaseResponse = WebServiceUtil.callWebServicesToGetFirebaseToken(cookie, token,
                            "https://apps.company.example/infocapture/get_firebase_token/", userId);
                    // Only a 200 answer updates firebase_token. An empty array makes getString(0)
                    // throw, which fails the login like a non-numeric uid.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        JSONArray array = new JSONArray(firebaseResponse);
                        editSharedPreferences.putString("firebase_token", array.getString(0));
                    }
                    // The remaining values are written together by the single commit below, so a
                    // throw before it leaves none of them saved.
                    editSharedPreferences.putString("token", token);
                    editSharedPreferences.putString("uid", userId);
                    editSharedPreferences.putString("Cookie", cookie);
                    editSharedPreferences.putBoolean("already_login", true);
                    // The username saved is the identifier that was sent, chosen by the same extra
                    // as the request.
                    if (intent.getBooleanExtra("fromEmail", false)) {
                        editSharedPreferences.putString("username", email_id);
                    } else {
                        editSharedPreferences.putString("username", mobile_no);
                    }
                    editSharedPreferences.putString("password", "1234");
                    editSharedPreferences.commit();
                }
            } catch (Exception e) {
                // Any throw after the status check lands here. The session is then not saved, so
                // responseCode is cleared and onPostExecute reports a network error instead of
                // opening the next screen. The admin flags are already committed.
                e.printStackTrace();
                responseCode = 0;
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                        .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress bar and button are reset in every branch, before any navigation.
                progressBar.setVisibility(View.GONE);
                get_login.setEnabled(true);
                if (responseCode == 200) {
                    // The profile picture screen opens only when "is_first_time" is missing or
                    // true and the picture reads as "null"; a JSON null read through getString
                    // comes back as the text "null".
                    if (sharedPreferences.getBoolean("is_first_time", true) && picture.equalsIgnoreCase("null")) {
                        Intent intent = new Intent(LoginOTPActivity.this, ProfilePictureUpdate.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(LoginOTPActivity.this, HomePageActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (responseCode == 401) {
                    InfogeonUtil.showCustomToast(LoginOTPActivity.this, "Invalid OTP or mobile number.", "Failed");
                } else {
                    InfogeonUtil.showCustomToast(LoginOTPActivity.this, "Network error occurred in Application. Please try again.", "Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts {"data":{"mobile_no","email_id","otp","cmid"}} as JSON and returns the trimmed body.
     * On any exception it returns whatever responseMessage already held, which is "" before the
     * first answer; responseCode then stays 0 when no answer came.
     */
    private String uploadOTPDataToServer(String mobile_no, String email_id,String otp) {
        // Cleared first so a 200 left from an earlier tap cannot be reused if this request fails
        // before the server answers.
        this.responseCode = 0;
        try {
            JSONObject data = new JSONObject();
            JSONObject innerData = new JSONObject();
            // Both keys are always present; the caller passes "" for the one not in use.
            innerData.put("mobile_no", mobile_no);
            innerData.put("email_id", email_id);
            innerData.put("otp", otp);
            innerData.put("cmid", cmid);

            data.put("data", innerData);
            System.out.println("mobile_no" + mobile_no);
            System.out.println("email_id" + email_id);

            String url = "https://apps.company.example/api_endpoint/info_otp_login/upload";

            // A new client is built for every call.
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            StringEntity se = new StringEntity(data.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            // The body is read before the status code, so a failure while reading the body leaves
            // responseCode at 0 even though the server answered.
            this.responseMessage = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseMessage);
            this.responseCode = response.getStatusLine().getStatusCode();
            // Throws (and is logged) when the response is not a JSON object
            new JSONObject(this.responseMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.responseMessage;
    }

    /**
     * Reads user.uid or user.picture as a string, or for "roles" returns "true" when any value
     * under user.roles equals "Company Admin" ignoring case. Any other key, a top level that is
     * not an object, or a JSONException gives "". For example {"user":{"uid":42}} with key "uid"
     * returns "42", because getString converts the number.
     */
    public String getUserId(String response_msg, String key) {
        String value = "";
        try {
            // nextValue lets a top-level array or plain value fall through to the empty result
            // instead of throwing.
            Object json = new JSONTokener(response_msg).nextValue();
            if (json instanceof JSONObject) {
                JSONObject obj = ((JSONObject) json).getJSONObject("user");
                if (key.equalsIgnoreCase("uid")) {
                    value = obj.getString(key);
                } else if (key.equalsIgnoreCase("picture")) {
                    value = obj.getString(key);
                } else if (key.equalsIgnoreCase("roles")) {
                    JSONObject role_obj = obj.getJSONObject(key);
                    Iterator<String> itr = role_obj.keys();
                    while (itr.hasNext()) {
                        // The loop keeps going after a match; later entries cannot reset the
                        // value, so the result is the same.
                        if (role_obj.getString(itr.next()).equalsIgnoreCase("Company Admin")) {
                            value = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Walks user.<key> like the roles branch of getUserId but looks for "Group Admin" ignoring
     * case, returning "true" on a match and "" otherwise. A missing user or key object throws
     * JSONException, which is caught and also gives "".
     */
    public String isUserGroupAdmin(String response_msg, String key) {
        String value = "";
        try {
            Object json = new JSONTokener(response_msg).nextValue();
            if (json instanceof JSONObject) {
                // Unlike getUserId, the key is not checked, so any object-valued field under user
                // can be scanned.
                JSONObject role_obj = ((JSONObject) json).getJSONObject("user").getJSONObject(key);
                Iterator<String> itr = role_obj.keys();
                while (itr.hasNext()) {
                    if (role_obj.getString(itr.next()).equalsIgnoreCase("Group Admin")) {
                        value = "true";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
