/*
 * Asks for a country code and mobile number and requests a login OTP for them. The Get OTP click
 * checks connectivity and a minimum length, disables itself and runs OTPLogin, which posts the
 * number through uploadMobileNumberDataToServer off the UI thread. The JSON reply's Status decides
 * the outcome: "200" opens LoginOTPActivity with the number, "500" shows the server's Message, and
 * anything else shows a network error. Two links switch to the password or email login screens and
 * finish this one.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginMobileNumberActivity extends AppCompatActivity {
    LinearLayout linearLayout;
    CustomFontTextView get_otp, login_passwordTV, login_emailTV;
    EditText etmobileNo;
    ProgressBar progressBar;
    /**
     * Shared between the click handler and OTPLogin: countryCode and mobile_no are set on each
     * click, and cmid is sent unchanged with every request.
     */
    String mobile_no = "", countryCode = "", responseMessage = "", cmid = "22";
    CountryCodePicker countryCodePicker;
    Tracker tracker;
    private static String token, cookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile_number);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        get_otp = (CustomFontTextView) findViewById(R.id.get_otp);
        login_passwordTV = (CustomFontTextView) findViewById(R.id.login_passwordTV);
        login_emailTV = (CustomFontTextView) findViewById(R.id.login_emailTV);
        etmobileNo = (EditText) findViewById(R.id.etmobileNo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Cookie and token come from the stored session data and are kept in static fields, so
        // they are shared by every instance of this activity.
        HashMap<String, String> dataMap = InfogeonUtil.getCookieToken(LoginMobileNumberActivity.this);
        cookie = dataMap.get("Cookie");
        token = dataMap.get("token");

        countryCodePicker = (CountryCodePicker) findViewById(R.id.spinner1);
        countryCodePicker.setTextSize(40);
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(
                GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        get_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured on the UI thread at click time, so OTPLogin sends the country that was
                // selected when the button was pressed.
                countryCode = countryCodePicker.getSelectedCountryCode();
                mobile_no = etmobileNo.getText().toString().trim();

                System.out.println("mobile no>>" + mobile_no);
                System.out.println("mobile no>>" + countryCode);

                if (InfogeonUtil.isOnline(LoginMobileNumberActivity.this)) {
                    // Only the length is checked: at least seven characters after trimming, so
                    // 123456 is rejected and 1234567 is accepted; non-digit characters are not
                    // filtered.
                    if (!mobile_no.isEmpty() && !mobile_no.equals("") && mobile_no.length() >= 7) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Disabling the button blocks a second request while one is running;
                        // onPostExecute re-enables it.
                        get_otp.setEnabled(false);
                        new OTPLogin().execute();
                    } else {
                        InfogeonUtil.showCustomToast(LoginMobileNumberActivity.this, "Please enter a valid mobile number.", "Error");
                    }
                } else {
                    InfogeonUtil.showCustomToast(LoginMobileNumberActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });

        login_passwordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginMobileNumberActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        login_emailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginMobileNumberActivity.this, LoginWithEmailActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Posts {"data":{"mobile_no","country_code","cmid"}} as JSON and returns the trimmed response
     * body. responseMessage is reset first, so a failure before the body is read returns an empty
     * string. A body that is not valid JSON is still returned, because the parse check at the end
     * throws only after the field is set.
     */
    private String uploadMobileNumberDataToServer(String mobile_no, String cmid, String country_code) {
        responseMessage = "";
        try {
            JSONObject jsonObject_main = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile_no", mobile_no);
            jsonObject.put("country_code", country_code);
            jsonObject.put("cmid", cmid);
            jsonObject_main.put("data", jsonObject);
            HttpClient client = new DefaultHttpClient();
            String api_endpoint = "https://apps.company.example/api_endpoint/info_get_otp/upload";
            HttpPost httpPost = new HttpPost(api_endpoint);
            StringEntity entity = new StringEntity(jsonObject_main.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(entity);
            HttpResponse response = client.execute(httpPost);
            responseMessage = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseMessage);
            response.getStatusLine().getStatusCode();
            new JSONObject(responseMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseMessage;
    }

    /**
     * Runs the OTP request off the UI thread and passes the raw body to onPostExecute, or an empty
     * string when the request failed.
     */
    private class OTPLogin extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String message = "";
            mobile_no = etmobileNo.getText().toString().trim();
            try {
                message = uploadMobileNumberDataToServer(mobile_no, cmid, countryCode);
            } catch (Exception ex) {
                ex.printStackTrace();
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                        .currentThread().getName(), ex))
                        .setFatal(false).build());
                message = "";
            }
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The UI is restored before parsing, so every outcome, including a parse failure,
                // leaves the button usable again.
                progressBar.setVisibility(View.GONE);
                get_otp.setEnabled(true);
                System.out.println("get otp>>>>>>>" + result);
                JSONObject jsonObject = new JSONObject(result);
                // Keys are case-sensitive: Status and Message must both be present, or the catch
                // shows the generic error toast.
                String status_code = jsonObject.getString("Status");
                String message = jsonObject.getString("Message");

                if (status_code.equals("200")) {
                    Intent intent = new Intent(LoginMobileNumberActivity.this, LoginOTPActivity.class);
                    intent.putExtra("mobile_no", mobile_no);
                    // LoginOTPActivity receives the trimmed number with fromEmail set to false,
                    // and this screen finishes so Back does not return to it.
                    intent.putExtra("fromEmail", false);
                    startActivity(intent);
                    finish();
                } else if (status_code.equals("500")) {
                    InfogeonUtil.showCustomToast(LoginMobileNumberActivity.this, message, "Failed");
                } else {
                    InfogeonUtil.showCustomToast(LoginMobileNumberActivity.this, "Network error occurred in Application. Please try again.", "Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                InfogeonUtil.showCustomToast(LoginMobileNumberActivity.this, "Network error occurred in Application. Please try again.", "Failed");
            }
        }
    }
}
