/*
 * Starts email login. The get-OTP button checks the connection and that the address is not empty,
 * then OTPLogin posts the address with cmid off the main thread. On a Status of "200" the user
 * moves to LoginOTPActivity with the address and a fromEmail flag. A "500" shows the server's
 * Message, and anything else, including an empty or unparsable reply, shows a network error. Two
 * links swap this screen for password login or mobile-number login.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import org.json.JSONObject;

/**
 * The email twin of LoginMobileNumberActivity: asks for an OTP sent to the email address.
 */
public class LoginWithEmailActivity extends AppCompatActivity {
    CustomFontTextView get_otp, login_passwordTV, login_mobileTV;
    EditText etEmail;
    ProgressBar progressBar;
    /**
     * email_id is refilled on each click and read by the background task; cmid is sent unchanged
     * with every request.
     */
    String email_id = "", cmid = "22";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_email);
        get_otp = (CustomFontTextView) findViewById(R.id.get_otp);
        login_passwordTV = (CustomFontTextView) findViewById(R.id.login_passwordTV);
        login_mobileTV = (CustomFontTextView) findViewById(R.id.login_mobileTV);
        etEmail = (EditText) findViewById(R.id.etEmail);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        get_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email_id = etEmail.getText().toString().trim();
                // The connection is checked before the address, so an offline user sees the
                // no-internet toast even when the field is empty.
                if (InfogeonUtil.isOnline(LoginWithEmailActivity.this)) {
                    if (!email_id.isEmpty()) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The button stays disabled until onPostExecute, so only one OTP request
                        // runs at a time.
                        get_otp.setEnabled(false);
                        new OTPLogin().execute();
                    } else {
                        InfogeonUtil.showCustomToast(LoginWithEmailActivity.this, "Please enter a valid email address.", "Error");
                    }
                } else {
                    InfogeonUtil.showCustomToast(LoginWithEmailActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });

        login_passwordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginWithEmailActivity.this, LoginActivity.class));
                // finish removes this screen, so pressing back from the password login does not
                // return here.
                finish();
            }
        });

        login_mobileTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginWithEmailActivity.this, LoginMobileNumberActivity.class));
                finish();
            }
        });
    }

    private class OTPLogin extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The body is {"data": {"email_id": ..., "cmid": ...}}, sent without cookie or
                // token.
                JSONObject data = new JSONObject().put("email_id", email_id).put("cmid", cmid);
                return WebServiceUtil.postJson("https://apps.company.example/api_endpoint/info_get_otp/upload",
                        new JSONObject().put("data", data), null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                // An empty reply makes new JSONObject throw in onPostExecute, and that path ends
                // in the network error toast.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            get_otp.setEnabled(true);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when Status is missing, and the catch turns that into the
                // network error toast.
                String status_code = jsonObject.getString("Status");
                if (status_code.equals("200")) {
                    Intent intent = new Intent(LoginWithEmailActivity.this, LoginOTPActivity.class);
                    intent.putExtra("email_id", email_id);
                    intent.putExtra("fromEmail", true);
                    startActivity(intent);
                    // finish drops this screen once the OTP screen has been started.
                    finish();
                } else if (status_code.equals("500")) {
                    // Message must also be present; if getString fails here, the catch shows the
                    // network error instead.
                    InfogeonUtil.showCustomToast(LoginWithEmailActivity.this, jsonObject.getString("Message"), "Failed");
                } else {
                    InfogeonUtil.showCustomToast(LoginWithEmailActivity.this, "Network error occurred in Application. Please try again.", "Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                InfogeonUtil.showCustomToast(LoginWithEmailActivity.this, "Network error occurred in Application. Please try again.", "Failed");
            }
        }
    }
}
