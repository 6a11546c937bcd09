/*
 * Signs a user in with an email and password, then stores the resulting session in preferences for
 * the rest of the app. A login click, or the keyboard's Go action, hides the keyboard, checks
 * connectivity and runs isInputValid, which copies the trimmed fields into userName and passWord
 * for the background tasks to read. When the isAmazon string resource is "yes",
 * LoginBackgroundAmazon checks an MD5-derived password first and starts LoginBackground only on
 * success; otherwise LoginBackground runs directly. LoginBackground saves the session, role flags
 * and uid, then hands an HTTP code to onPostExecute, which opens the next screen or shows an
 * error.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    int progress = 0;
    Tracker tracker, appTracker;
    ProgressBar progressBar;
    private Handler handler;
    private TextView btnLogin, resetPassword, login_OTPTV;
    private EditText txtEmail, txtPwd;
    /**
     * Written by isInputValid on the UI thread and read by both background tasks, so validation
     * must run before a task is executed; status holds the HTTP code copied from
     * WebServiceUtil.responseMessageCode.
     */
    private String status, userName = "", passWord = "";
    /**
     * The URL suffixes and the isAmazon switch come from string resources in onCreate; picture is
     * filled by LoginBackground and read when choosing the next screen.
     */
    private String compnay_login_url = "", amazon_login_url = "", isAmazon, picture = "";
    private SharedPreferences sharedPreferences;
    /**
     * One editor is created in onCreate and reused by every preference write, so puts made in one
     * step are saved by whichever later commit runs.
     */
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Preference key holding a push registration id; after login, a non-empty value is sent to the
     * server together with the new session cookie and token.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Hashes s with MD5 over the platform default charset and builds lowercase hex, two characters
     * per byte, so the 16 digest bytes give 32 characters; returns an empty string if MD5 is
     * unavailable.
     */
    private static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") instead of a
                // sign-extended "ffffffff"; a byte of 10 yields "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            // The hex string is sent reversed
            StringBuffer finalPass = new StringBuffer(hexString.toString());
            // Reversal works character by character over the whole string, so a digest whose hex
            // starts with "0a" produces a result ending in "a0".
            finalPass.reverse();
            return finalPass.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both appTracker and tracker are fetched for APP_TRACKER; caught failures in this class
        // are reported through one of them as non-fatal exceptions.
        appTracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        setContentView(R.layout.activity_login);
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(
                GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        txtEmail = (EditText) findViewById(R.id.email);
        txtPwd = (EditText) findViewById(R.id.password);
        resetPassword = (TextView) findViewById(R.id.reset_password);
        compnay_login_url = getResources().getString(R.string.login_url);
        amazon_login_url = getResources().getString(R.string.reset_login_url);
        isAmazon = getResources().getString(R.string.isAmazon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Private preferences file that receives the login results and is also read here for the
        // registration id and the first-time flag.
        sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        btnLogin = (TextView) findViewById(R.id.get_login);
        login_OTPTV = (TextView) findViewById(R.id.login_OTPTV);
        btnLogin.setOnClickListener(this);

        txtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action on the password field submits; performClick routes through
                // onClick, so the same connectivity and validation checks apply.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    btnLogin.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        login_OTPTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginWithEmailActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so Back from the email login screen does not
                // return here.
                finish();
            }
        });

        // Only logged; the value defaults to "0" when it was never written.
        String last_report_pulled_time = sharedPreferences.getString("last_report_pulled_time", "0");
        System.out.println("home last pulled report>>>>" + last_report_pulled_time);

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a spinner left visible from an earlier attempt when the user returns, for example
        // from the reset-password screen, which is started without finishing this one.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_login) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hide the keyboard before logging in
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // When offline, only a toast is shown; the button stays enabled and nothing is sent.
            if (InfogeonUtil.isOnline(LoginActivity.this)) {
                if (isInputValid()) {
                    // The button stays disabled until a task reports failure; on success the
                    // activity finishes without re-enabling it.
                    btnLogin.setEnabled(false);
                    // Exact, case-sensitive match, so any other resource value, including "Yes",
                    // takes the direct LoginBackground path.
                    if (isAmazon.equals("yes")) {
                        new LoginBackgroundAmazon().execute();
                    } else {
                        new LoginBackground().execute();
                    }
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                InfogeonUtil.showCustomToast(LoginActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Reads the "user" object of the login response. For "uid" or "picture" it returns that field
     * as text. For "roles" it returns "true" if any role value equals Company Admin, ignoring
     * case; for example {"3":"authenticated user","7":"company admin"} yields "true". Any other
     * name, a non-object response or a missing key gives an empty string, and a JSONException is
     * also reported as non-fatal.
     */
    public String getUserId(String result, String role) {
        JSONObject jObject, jRole;
        String message = "";
        try {
            Object json = new JSONTokener(result).nextValue();
            if (json instanceof JSONObject) {
                jObject = new JSONObject(result);
                jObject = jObject.getJSONObject("user");
                if (role.equalsIgnoreCase("uid")) {
                    message = jObject.getString(role);
                } else if (role.equalsIgnoreCase("picture")) {
                    message = jObject.getString(role);
                } else if (role.equalsIgnoreCase("roles")) {
                    jRole = jObject.getJSONObject(role);
                    Iterator<String> keys = jRole.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (jRole.getString(key).equalsIgnoreCase("Company Admin")) {
                                message = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                    .currentThread().getName(), e))
                    .setFatal(false).build());
        }
        return message;
    }

    /**
     * Matches Group Admin with the same parsing as the roles branch of getUserId; role names the
     * object under "user" to scan, and LoginBackground passes "roles".
     */
    public String isUserGroupAdmin(String result, String role) {
        JSONObject jObject, jRole;
        String message = "";
        try {
            Object json = new JSONTokener(result).nextValue();
            if (json instanceof JSONObject) {
                jObject = new JSONObject(result);
                jObject = jObject.getJSONObject("user");
                jRole = jObject.getJSONObject(role);
                Iterator<String> keys = jRole.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (jRole.getString(key).equalsIgnoreCase("Group Admin")) {
                            message = "true";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                    .currentThread().getName(), e))
                    .setFatal(false).build());
        }
        return message;
    }

    private Boolean isInputValid() {
        Boolean isValid = true;
        userName = txtEmail.getText().toString().trim();
        passWord = txtPwd.getText().toString().trim();

        Boolean email_empty = userName.isEmpty();
        Boolean password_empty = passWord.isEmpty();
        if (email_empty && password_empty) {
            txtEmail.setError("Please enter a email address");
            txtPwd.setError("Please enter your Password");
            txtEmail.requestFocus();
            isValid = false;
        } else if (userName.isEmpty()) {
            txtEmail.setError("Please enter a email address");
            txtEmail.requestFocus();
            isValid = false;
        } else if (userName.length() <= 4) {
            txtEmail.setError("Please enter valid email address");
            txtEmail.requestFocus();
            isValid = false;
        } else if (passWord.isEmpty()) {
            txtPwd.setError("Please enter your Password");
            txtPwd.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    /**
     * First step when isAmazon is "yes": checks the credentials against a separate auth endpoint,
     * sending the md5-transformed password, and starts LoginBackground only after a positive
     * answer.
     */
    private class LoginBackgroundAmazon extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String message = "";
            try {
                String finalPas = md5(passWord);
                String  completedUrl = "https://auth.example/api/auth-api";
                message = WebServiceUtil.callWebserviceLoginUser(userName, finalPas, completedUrl);
                // responseMessageCode is a static value set by the call just made, so it must be
                // read right away, before another web service call replaces it.
                status =  WebServiceUtil.responseMessageCode;
                System.out.println("kre login>>>"+message);
                // A non-200 answer falls through and still returns the body; onPostExecute decides
                // by status, not by the text.
                if (status.equalsIgnoreCase("200")) {
                    return message;
                }
            } catch (Exception ex) {
                message = ex.getMessage();
                ex.printStackTrace();
                appTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                        .currentThread().getName(), ex))
                        .setFatal(false).build());
            }
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println(status);
            try {
                // The HTTP code is checked first and only a 200 body is parsed; the local status
                // declared inside shadows the field and holds the JSON status, where "1" means the
                // credentials were accepted.
                if (status.equalsIgnoreCase("200")) {
                    JSONObject jObject;
                    jObject = new JSONObject(result);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");
                    if (status.equals("1")) {
                        // The button stays disabled and the spinner visible while the second task
                        // runs; LoginBackground's onPostExecute hides the spinner and re-enables
                        // the button on failure.
                        new LoginBackground().execute();
                    }else {
                        progressBar.setVisibility(View.GONE);
                        btnLogin.setEnabled(true);
                        InfogeonUtil.showCustomToast(LoginActivity.this, message, "Error");
                    }

                } else {
                    progressBar.setVisibility(View.GONE);
                    btnLogin.setEnabled(true);
                    InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                progressBar.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");
            }
        }
    }

    /**
     * Performs the session login, stores the results in preferences and returns the HTTP response
     * code rather than the body, or an empty string when processing after a 200 fails.
     */
    private class LoginBackground extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "", uid, sessid, session_name, token, complete_cookie, responseCode;
            String fullUrl = "https://apps.company.example/infocapture/" + compnay_login_url;
            String  completed_reset_url = "https://apps.company.example/infocapture/" + amazon_login_url;

            // With isAmazon "yes" only the user name is sent, to the reset_login_url endpoint,
            // after LoginBackgroundAmazon has already accepted the password; otherwise the plain
            // password goes to login_url.
            if (isAmazon.equals("yes")) {
                result = WebServiceUtil.callWebserviceAmazonLoginUser(userName, completed_reset_url);
            } else {
                result = WebServiceUtil.callWebserviceLoginUser(userName, passWord, fullUrl);
            }
            responseCode = WebServiceUtil.responseMessageCode;
            System.out.println("login status" + responseCode);
            System.out.println("login response received");

            if (responseCode.equalsIgnoreCase("200")) {
                System.out.println("login success");
                session_name = JSONUtil.parseJSONResponse(result, "session_name");
                sessid = JSONUtil.parseJSONResponse(result, "sessid");
                token = JSONUtil.parseJSONResponse(result, "token");
                // Built as name=value: a session_name of SESS1 and a sessid of abc give SESS1=abc,
                // which is stored and sent with the later calls.
                complete_cookie = session_name + "=" + sessid;
                uid = getUserId(result, "uid");
                picture = getUserId(result, "picture");
                // For roles getUserId returns only "true" or "", so a non-empty result means a
                // Company Admin role was found; the Group Admin check works the same way.
                String role = getUserId(result, "roles");
                String group_admin = isUserGroupAdmin(result, "roles");
                Boolean is_company_admin = false;
                Boolean is_group_admin = false;
                if (!role.isEmpty()) {
                    is_company_admin = true;
                }
                if (!group_admin.isEmpty()) {
                    is_group_admin = true;
                }
                System.out.println("Group admin>>"+is_group_admin);
                System.out.println("compamy admin>>"+is_company_admin);
                // These flags are committed at once, before the uid check below, so they persist
                // even if the rest of the processing fails.
                editSharedPreferences.putBoolean("is_company_admin", is_company_admin).commit();
                editSharedPreferences.putBoolean("is_group_admin", is_group_admin).commit();
                try {
                    // Fails for a non-numeric uid
                    Integer.parseInt(uid);
                    String registration_id = sharedPreferences.getString(PROPERTY_REG_ID, "");
                    // Without a stored registration id the push registration call is skipped and
                    // login continues.
                    if (!registration_id.isEmpty()) {
                        System.out.println("I have registration Id" + registration_id);
                        WebServiceUtil.callWebServicesTopushNotification(complete_cookie, token, "https://apps.company.example/infocapture/", registration_id);
                    } else {
                        System.out.println("I don't have registration Id");
                        System.out.println("I don't have registration Id");
                    }

                    fullUrl = "https://apps.company.example/infocapture/get_firebase_token/";
                    String firebase_response = WebServiceUtil.callWebServicesToGetFirebaseToken(complete_cookie, token, fullUrl, uid);
                    // Reads the code set by the Firebase token call; on any other code a
                    // previously stored firebase_token, if any, is left as it was.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        JSONArray jsonArray = new JSONArray(firebase_response);
                        // The reply is a JSON array and its first element is taken as the token;
                        // an empty array throws and aborts the rest of the block.
                        String firebase_token = jsonArray.getString(0);
                        editSharedPreferences.putString("firebase_token", firebase_token);
                    }
                    editSharedPreferences.putString("token", token);
                    editSharedPreferences.putString("uid", uid);
                    editSharedPreferences.putString("Cookie", complete_cookie);
                    editSharedPreferences.putBoolean("already_login", true);
                    editSharedPreferences.putString("username", userName);
                    // A single commit saves the Firebase token and the session fields together;
                    // already_login true marks a stored session, and any saved password entry is
                    // removed.
                    editSharedPreferences.remove("password");
                    editSharedPreferences.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                            .currentThread().getName(), ex))
                            .setFatal(false).build());
                    // Any failure in this block, such as an empty or non-numeric uid or a
                    // malformed Firebase reply, turns the result into an empty code, which
                    // onPostExecute reports as a network error.
                    responseCode = "";
                }
            }

            return responseCode;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is hidden for every outcome; the button is re-enabled only on the
            // failure paths.
            progressBar.setVisibility(View.GONE);
            Thread t;
            if (result.equalsIgnoreCase("200")) {
                Boolean is_grp_admin, is_company_admin;
                is_company_admin = sharedPreferences.getBoolean("is_company_admin", false);
                is_grp_admin = sharedPreferences.getBoolean("is_group_admin", false);
                // Navigation runs on a new thread; it reads picture, set by doInBackground, and
                // is_first_time, which defaults to true when it was never written.
                t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String app_type = getResources().getString(R.string.isGarmevoApp);
                            // A first-time user whose picture came back as the text "null", in any
                            // case, goes to ProfilePictureUpdate; everyone else goes to
                            // HomePageActivity, and both paths finish this activity.
                            if (sharedPreferences.getBoolean("is_first_time", true) && picture.equalsIgnoreCase("null")) {
                                Intent i = new Intent(LoginActivity.this, ProfilePictureUpdate.class);
                                startActivity(i);
                                finish();
                            } else {
                                Intent i = new Intent(LoginActivity.this, HomePageActivity.class);
                                startActivity(i);
                                finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            tracker.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                                    .currentThread().getName(), ex))
                                    .setFatal(false).build());
                        }
                    }
                });
                t.start();
            }else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("203")) {
                btnLogin.setEnabled(true);
                InfogeonUtil.showCustomToast(LoginActivity.this, "Invalid email or password.", "Error");
            } else {
                btnLogin.setEnabled(true);
                InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");
            }
        }
    }
}
