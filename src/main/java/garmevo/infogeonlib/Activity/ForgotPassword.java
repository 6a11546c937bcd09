/*
 * Lets a user ask for a password reset by email. The send button checks the field and the
 * connection, then starts ResetPassword, which posts the address off the main thread and shows the
 * server's message back on the main thread. From the start of a request until its onPostExecute
 * runs, the button stays disabled and the progress bar stays visible.
 */
package garmevo.infogeonlib.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import org.json.JSONObject;

/**
 * Asks the server to send a password reset to the email address, and shows its answer.
 */
public class ForgotPassword extends AppCompatActivity {
    EditText txtEmail;
    TextView btnSend;
    ProgressBar progressBar;
    /**
     * Set by the click handler before the task starts and read by doInBackground, so each request
     * sends the address as it was when the button was pressed.
     */
    String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        txtEmail = (EditText) findViewById(R.id.email);
        btnSend = (TextView) findViewById(R.id.send);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so an entry of only spaces counts as empty and is rejected
                // with the field error.
                email = txtEmail.getText().toString().trim();
                if (email.isEmpty()) {
                    txtEmail.setError("Please enter a email address");
                    txtEmail.requestFocus();
                } else if (InfogeonUtil.isOnline(ForgotPassword.this)) {
                    // Disabling the button keeps a second request from starting while one is in
                    // flight; onPostExecute enables it again.
                    btnSend.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    new ResetPassword().execute();
                } else {
                    InfogeonUtil.showCustomToast(ForgotPassword.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });
    }

    private class ResetPassword extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The body is {"name": email}, sent with no cookie or token.
                return WebServiceUtil.postJson("https://apps.company.example/infocapture/user/request_new_password",
                        new JSONObject().put("name", email), null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The empty string goes on to onPostExecute like any other reply.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            btnSend.setEnabled(true);
            String message = JSONUtil.parseJSONResponse(result, "message");
            // A reply with no message, which includes the empty string from a failed request,
            // shows a generic network error. Otherwise the toast title comes from the status code
            // WebServiceUtil recorded for this call, where "200" gives Success.
            if (message.isEmpty()) {
                InfogeonUtil.showCustomToast(ForgotPassword.this, "Network error occurred in Application. Please try again.", "Failed");
            } else {
                InfogeonUtil.showCustomToast(ForgotPassword.this, message,
                        WebServiceUtil.responseMessageCode.equals("200") ? "Success" : "Failed");
            }
        }
    }
}
