/*
 * Drives the login screens under Robolectric against StandInServer and checks what each flow
 * leaves behind: the next screen started, the session and role flags in preferences, field errors
 * and toasts. The helpers only build a screen and fill or tap it, so each test decides what to set
 * before the tap and what to check after. The flows covered are password login, the isAmazon
 * route, mobile and email OTP, password reset, the policy page and the first-time picture screen.
 * Each is also tested for refusals by field rules, by the server and by a lost network.
 */
package garmevo.infogeonlib.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;

public class LoginJobsTest extends StandInTest {

    /**
     * Builds a LoginActivity through its full lifecycle and fills both fields without tapping
     * login, so a caller can still change the activity, such as its isAmazon field, before
     * submitting.
     */
    private LoginActivity passwordLogin(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        return activity;
    }

    /**
     * Picks the country by its phone code on the picker before typing the number, then taps
     * get_otp. The result is the intent of the screen started next, or null when the request was
     * refused and nothing was started.
     */
    private Intent requestMobileOtp(int countryCode, String number) throws Exception {
        LoginMobileNumberActivity activity = Robolectric.buildActivity(LoginMobileNumberActivity.class).setup().get();
        ((CountryCodePicker) activity.findViewById(R.id.spinner1)).setCountryForPhoneCode(countryCode);
        type(activity, R.id.etmobileNo, number);
        tap(activity, R.id.get_otp);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Types one character per box in order, so a five-character code such as 12345 leaves the
     * sixth box empty, and a code longer than six characters would run past the boxes array. The
     * login tap follows even for a short code, which is how the short-code refusal is reached.
     */
    private LoginOTPActivity enterOtp(Intent intent, String otp) {
        LoginOTPActivity activity = Robolectric.buildActivity(LoginOTPActivity.class, intent).setup().get();
        int[] boxes = {R.id.opt1Et, R.id.opt2Et, R.id.opt3Et, R.id.opt4Et, R.id.opt5Et, R.id.opt6Et};
        for (int i = 0; i < otp.length(); i++) {
            type(activity, boxes[i], otp.substring(i, i + 1));
        }
        tap(activity, R.id.get_login);
        return activity;
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensTheFirstTimePictureScreen() throws Exception {
        // Stored before login so the flow has a push id to register; the last assertion finds it
        // on StandInServer under the new uid 101.
        prefs().edit().putString("registration_id", "push-anna").commit();
        LoginActivity activity = passwordLogin("anna@company.example", "secret-anna");
        tap(activity, R.id.get_login);

        // A first login without a picture on file lands on the picture screen rather than the home
        // page.
        assertEquals(ProfilePictureUpdate.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals("101", prefs().getString("uid", ""));
        assertTrue(prefs().getString("Cookie", "").startsWith("SESS"));
        assertFalse(prefs().getString("token", "").isEmpty());
        assertFalse(prefs().getString("firebase_token", "").isEmpty());
        assertTrue(prefs().getBoolean("already_login", false));
        assertEquals("anna@company.example", prefs().getString("username", ""));
        // The password is checked but must not be kept on the device; only the user name is
        // stored.
        assertFalse(prefs().contains("password"));
        // User 101 is flagged company admin only, and the next test's user 102 gets the opposite
        // pair, so each flag is set per user and not by default.
        assertTrue(prefs().getBoolean("is_company_admin", false));
        assertFalse(prefs().getBoolean("is_group_admin", true));
        assertEquals("push-anna", StandInServer.pushIds.get("101"));
    }

    @Test
    public void authServiceLoginChecksThePasswordThenLogsInByUsername() throws Exception {
        LoginActivity activity = passwordLogin("ben@company.example", "secret-ben");
        // Setting the private isAmazon field to "yes" by reflection sends the tap through the
        // auth-service route named in the test instead of the plain password login.
        ReflectionHelpers.setField(activity, "isAmazon", "yes");
        tap(activity, R.id.get_login);

        // A picture is on file, so the first-time screen is skipped.
        assertEquals(HomePageActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals("102", prefs().getString("uid", ""));
        assertTrue(prefs().getBoolean("is_group_admin", false));
        assertFalse(prefs().getBoolean("is_company_admin", true));

        // A wrong password on the same route must start no screen and leave the login button
        // enabled, so the user can try again.
        LoginActivity refused = passwordLogin("ben@company.example", "wrong");
        ReflectionHelpers.setField(refused, "isAmazon", "yes");
        tap(refused, R.id.get_login);
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(refused.findViewById(R.id.get_login).isEnabled());
    }

    @Test
    public void passwordLoginRefusesBadFieldsAWrongPasswordAndNoNetwork() throws Exception {
        // Both empty fields are reported at once, each with its own error.
        LoginActivity activity = passwordLogin("", "");
        tap(activity, R.id.get_login);
        assertEquals("Please enter a email address", ((EditText) activity.findViewById(R.id.email)).getError().toString());
        assertEquals("Please enter your Password", ((EditText) activity.findViewById(R.id.password)).getError().toString());

        // The malformed address a@b gets its own error text, distinct from the empty-field one.
        activity = passwordLogin("a@b", "x");
        tap(activity, R.id.get_login);
        assertEquals("Please enter valid email address", ((EditText) activity.findViewById(R.id.email)).getError().toString());

        activity = passwordLogin("anna@company.example", "");
        tap(activity, R.id.get_login);
        assertEquals("Please enter your Password", ((EditText) activity.findViewById(R.id.password)).getError().toString());

        // Well-formed fields with a wrong password are refused by toast and already_login stays
        // unset, so a failed attempt never marks the user logged in.
        activity = passwordLogin("anna@company.example", "wrong");
        tap(activity, R.id.get_login);
        assertTrue(toast().endsWith("Invalid email or password."));
        assertFalse(prefs().getBoolean("already_login", false));

        // Removing the active network makes the connection check fail, so even the correct
        // credentials are refused.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        activity = passwordLogin("anna@company.example", "secret-anna");
        tap(activity, R.id.get_login);
        assertTrue(toast().startsWith("No internet"));
    }

    @Test
    public void mobileOtpLoginSignsInWithTheOtpSent() throws Exception {
        // Code 91 with this ten-digit number is the registered pair; the OTP screen receives the
        // bare number, without the code, as mobile_no.
        Intent otpScreen = requestMobileOtp(91, "9876543210");
        assertEquals(LoginOTPActivity.class.getName(), otpScreen.getComponent().getClassName());
        assertEquals("9876543210", otpScreen.getStringExtra("mobile_no"));

        // Clearing is_first_time first makes the successful login go straight to the home page
        // instead of the picture screen.
        prefs().edit().putBoolean("is_first_time", false).commit();
        // StandInServer.otps keeps the code issued for each number or address, so the test can
        // enter the right one.
        LoginOTPActivity activity = enterOtp(otpScreen, StandInServer.otps.get("9876543210"));
        assertEquals(HomePageActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals("101", prefs().getString("uid", ""));
        // For OTP login the stored user name is the mobile number itself.
        assertEquals("9876543210", prefs().getString("username", ""));
        assertTrue(prefs().getBoolean("already_login", false));
    }

    @Test
    public void mobileOtpRulesRefuseShortNumbersUnknownNumbersAndWrongOtps() throws Exception {
        // Six digits are refused before any screen starts.
        assertNull(requestMobileOtp(91, "987654"));
        assertTrue(toast().endsWith("Please enter a valid mobile number."));

        // The same ten digits under code 44 are refused as unregistered, so the country code is
        // part of the lookup.
        assertNull(requestMobileOtp(44, "9876543210"));
        assertTrue(toast().endsWith("This mobile number is not registered."));

        Intent otpScreen = requestMobileOtp(91, "9876543210");
        // With only five digits entered, the OTP screen refuses the code as invalid.
        LoginOTPActivity activity = enterOtp(otpScreen, "12345");
        assertTrue(toast().endsWith("Please enter a valid OTP"));

        // Picks a code sure to differ from the issued one: 000000, or 111111 when 000000 is the
        // issued code.
        String otp = StandInServer.otps.get("9876543210");
        activity = enterOtp(otpScreen, otp.equals("000000") ? "111111" : "000000");
        assertTrue(toast().endsWith("Invalid OTP or mobile number."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otpLoginWhoseSessionCannotBeStoredStaysOnTheScreen() throws Exception {
        // The stand-in answers 200 for this user, but with a uid that is not numeric.
        Intent otpScreen = requestMobileOtp(44, "7700900123");
        LoginOTPActivity activity = enterOtp(otpScreen, StandInServer.otps.get("7700900123"));
        assertTrue(toast().endsWith("Network error occurred in Application. Please try again."));
        // A login whose session cannot be stored leaves the user on the OTP screen with
        // already_login unset.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().getBoolean("already_login", false));
    }

    @Test
    public void otpRequestsReportALostConnection() throws Exception {
        // With StandInServer stopped, every request fails to connect, which the screens report as
        // a network error.
        StandInServer.stop();
        assertNull(requestMobileOtp(91, "9876543210"));
        assertTrue(toast().endsWith("Network error occurred in Application. Please try again."));

        LoginWithEmailActivity activity = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        type(activity, R.id.etEmail, "ben@company.example");
        tap(activity, R.id.get_otp);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Two toasts in all, one for the mobile request and one for the email request, and neither
        // request starts a screen.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void emailOtpLoginSignsInWithTheOtpMailed() throws Exception {
        LoginWithEmailActivity activity = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        type(activity, R.id.etEmail, "ben@company.example");
        tap(activity, R.id.get_otp);
        Intent otpScreen = shadowOf(activity).getNextStartedActivity();
        // The email route hands the OTP screen the address as email_id and sets fromEmail.
        assertEquals("ben@company.example", otpScreen.getStringExtra("email_id"));
        assertTrue(otpScreen.getBooleanExtra("fromEmail", false));

        LoginOTPActivity otp = enterOtp(otpScreen, StandInServer.otps.get("ben@company.example"));
        assertEquals(HomePageActivity.class.getName(), nextScreen(otp).getComponent().getClassName());
        // Here the stored user name is the email address.
        assertEquals("ben@company.example", prefs().getString("username", ""));
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        // An empty intent is enough, since the policy link needs no login data.
        LoginOTPActivity activity = Robolectric.buildActivity(LoginOTPActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.privacyTv).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The privacy link starts a screen whose url extra holds the policy address;
        // PrivacyandTerms, built from that same intent, loads it into its WebView.
        assertEquals("https://apps.company.example/privacy_policy", page.getStringExtra("url"));

        PrivacyandTerms terms = Robolectric.buildActivity(PrivacyandTerms.class, page).setup().get();
        assertEquals("https://apps.company.example/privacy_policy",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void passwordResetShowsTheServersAnswerAndRefusesAnEmptyField() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reset link on the login screen is the way in, so its intent is reused to build
        // ForgotPassword.
        login.findViewById(R.id.reset_password).performClick();
        Intent reset = shadowOf(login).getNextStartedActivity();
        ForgotPassword activity = Robolectric.buildActivity(ForgotPassword.class, reset).setup().get();

        tap(activity, R.id.send);
        assertEquals("Please enter a email address", ((EditText) activity.findViewById(R.id.email)).getError().toString());

        // The toast repeats the address given, showing that the server's answer text is displayed
        // as received.
        type(activity, R.id.email, "anna@company.example");
        tap(activity, R.id.send);
        assertTrue(toast().endsWith("Further instructions have been sent to anna@company.example."));
    }

    @Test
    public void firstTimePictureScreenGoesOnHome() {
        ProfilePictureUpdate activity = Robolectric.buildActivity(ProfilePictureUpdate.class).setup().get();
        // Continue goes home and clears is_first_time, so later logins skip this screen.
        activity.findViewById(R.id.continueTv).performClick();
        assertEquals(HomePageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean("is_first_time", true));
    }
}
