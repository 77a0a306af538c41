/*
 * Drives the account screens under Robolectric against servers started once for the class, acting
 * through clicks and typed text. It checks toasts, field errors, started intents, activity results
 * and saved preferences. Each test makes fresh e-mail addresses and phone numbers from
 * System.nanoTime, so accounts registered by earlier tests or runs do not clash. Replies reach the
 * main thread asynchronously, so tests wait on conditions with TestSupport.until instead of
 * asserting at once. Two tests swap ApiClient for a client that fails with 500 and restore it in a
 * finally block, so the tests that follow see the working server.
 */
package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.dev.lank.activity.FbLoginActivity;
import com.dev.lank.activity.ForgotPasswordActivity;
import com.dev.lank.activity.GoogleLoginActivity;
import com.dev.lank.activity.HomeActivity;
import com.dev.lank.activity.LoginActivity;
import com.dev.lank.activity.OtpActivity;
import com.dev.lank.activity.RegisterActivity;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.util.SharedPreferenceUtility;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-up with the Authy code, log-in by e-mail, Google and Facebook, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Runs once before any test in the class, and every test relies on these servers being up.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    /**
     * Keeps the last 8 digits of System.nanoTime. For example, 1234567890123 becomes 67890123, so
     * each call is very likely a phone number the server has not seen.
     */
    private static String phone() {
        String n = String.valueOf(System.nanoTime());
        return n.substring(n.length() - 8);
    }

    private static String email(String who) {
        return who + System.nanoTime() + "@mail.example";
    }

    /**
     * Returns null when the field shows no error, otherwise the error text, so it can be compared
     * directly with a string resource.
     */
    private static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Compares the class name of the intent's component. An intent without a component would throw
     * a NullPointerException here.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newUserSignsUpWithAuthyCodeThenLogsInByEmail() throws Exception {
        String email = email("reg");
        // TestSupport.signUp must end on HomeActivity, after which the login flag, the name and
        // the +965 dial code are all saved.
        assertOpens(HomeActivity.class, TestSupport.signUp("Rana Saleh", email, "secret1", 0, phone()));
        assertTrue(SharedPreferenceUtility.getInstance().get("is_login", false));
        assertEquals("Rana Saleh", SharedPreferenceUtility.getInstance().get("username", ""));
        assertEquals("+965", SharedPreferenceUtility.getInstance().get("USERPHONE_CODE", ""));

        LoginActivity login = TestSupport.logIn(email, "secret1");
        assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());
        assertOpens(HomeActivity.class, TestSupport.nextStarted(login));

        // A wrong password may only show a toast; no screen may start. An unknown address gets its
        // own message.
        login = TestSupport.logIn(email, "secret2");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        TestSupport.logIn(email("nobody"), "secret1");
        assertEquals("No account uses this e-mail.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromDrawerSignUpAndLoginGoBackInsteadOfOpeningHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_login));
        // The login screen is built from the intent the drawer started, so it receives whatever
        // extras the drawer put there.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, TestSupport.nextStarted(home)).setup().get();
        login.findViewById(R.id.signUp).performClick();
        Intent toRegister = TestSupport.nextStarted(login);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        String email = email("drawer");
        String phone = phone();
        TestSupport.fillSignUp(register, "Dana Adel", email, "pw123", "pw123", phone, true);
        Intent toOtp = TestSupport.nextStarted(register);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        // The code for this phone arrives asynchronously, so the test polls until it is known
        // before typing it.
        TestSupport.until(() -> codeOf(phone) != null);
        ((EditText) otp.findViewById(R.id.pinView)).setText(codeOf(phone));
        otp.findViewById(R.id.submit).performClick();
        TestSupport.until(otp::isFinishing);
        // Reached this way, the OTP screen must close with RESULT_OK and start nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertNull(shadowOf(otp).getNextStartedActivity());
        // Robolectric does not deliver results by itself, so each result is passed down by hand:
        // OTP to register, then register's own result code to login. Each of these screens must
        // then be finishing.
        shadowOf(register).receiveResult(toOtp, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());

        login = TestSupport.logIn(email, "pw123");
        assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());
        // A later login in this same flow also finishes without starting any screen.
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpChecksShowTheirMessagesAndTakenEmailIsRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each fill breaks one rule in turn: a blank name, an e-mail without @, mismatched
        // passwords, then unchecked terms. Each result is checked immediately, with no wait.
        TestSupport.fillSignUp(register, " ", "a@b.example", "pw1", "pw1", "5550101", true);
        assertEquals(register.getString(R.string.name_error_message), error(register, R.id.etName));
        TestSupport.fillSignUp(register, "Ali", "ali.mail.example", "pw1", "pw1", "5550101", true);
        assertEquals(register.getString(R.string.email_format_message), error(register, R.id.etEmail));
        TestSupport.fillSignUp(register, "Ali", "ali@mail.example", "pw1", "pw2", "5550101", true);
        assertEquals(register.getString(R.string.password_not_match_message), error(register, R.id.etRePassword));
        TestSupport.fillSignUp(register, "Ali", "ali@mail.example", "pw1", "pw1", "5550101", false);
        assertEquals(register.getString(R.string.terms), ShadowToast.getTextOfLatestToast());
        // None of the refused fills may start the OTP screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefusedResendOffersCallAndMailAndMailSignUpOpensLogin() throws Exception {
        String email = email("otp");
        String phone = phone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestSupport.fillSignUp(register, "Omar Ali", email, "pw123", "pw123", phone, true);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, TestSupport.nextStarted(register)).setup().get();
        TestSupport.until(() -> codeOf(phone) != null);
        String first = codeOf(phone);
        View call = otp.findViewById(R.id.reciveCall);
        View mail = otp.findViewById(R.id.verifyByMail);
        // The mail option stays hidden until a resend is asked for.
        assertEquals(View.GONE, mail.getVisibility());

        ((EditText) otp.findViewById(R.id.pinView)).setText(first.equals("0000") ? "0001" : "0000");
        otp.findViewById(R.id.submit).performClick();
        // The newest dialog right after submit is taken as the checking dialog, and the wait ends
        // once it stops showing.
        Dialog checking = ShadowDialog.getLatestDialog();
        TestSupport.until(() -> !checking.isShowing());
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(otp.isFinishing());

        // Resend must reveal both the call and the mail options.
        otp.findViewById(R.id.resndCode).performClick();
        assertEquals(View.VISIBLE, call.getVisibility());
        assertEquals(View.VISIBLE, mail.getVisibility());
        // Choosing mail must open the login screen and toast that registration is complete.
        mail.performClick();
        assertOpens(LoginActivity.class, TestSupport.nextStarted(otp));
        assertEquals("Registration complete. Welcome!", ShadowToast.getTextOfLatestToast());

        // A second sign-up with the same e-mail must be refused with the server's message.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestSupport.fillSignUp(register, "Omar Ali", email, "pw123", "pw123", phone, true);
        TestSupport.until(() -> "This e-mail is already registered.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInAnsweredWithAnErrorStatusShowsTheServerError() throws Exception {
        // Puts a client that fails with 500 in place of ApiClient's; the finally block restores it
        // even when an assertion fails.
        TestSupport.failingClient(ApiClient.class, 500);
        try {
            LoginActivity login = TestSupport.logIn(email("down"), "secret1");
            assertEquals(login.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    @Test
    public void signUpWhoseLogInIsAnsweredWithAnErrorStatusShowsTheServerError() throws Exception {
        String phone = phone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestSupport.fillSignUp(register, "Lina Fares", email("down"), "pw123", "pw123", phone, true);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, TestSupport.nextStarted(register)).setup().get();
        TestSupport.until(() -> codeOf(phone) != null);
        ((EditText) otp.findViewById(R.id.pinView)).setText(codeOf(phone));
        otp.findViewById(R.id.submit).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        // The code is right and the registration goes out; its reply waits, one task at a time,
        // until the log-in that follows it will meet an error status.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ends when the newest dialog is no longer the checking one or after 10000 ms, whichever
        // comes first, sleeping 5 ms between checks. It runs a task only when the looper is busy.
        for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog() == checking && System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
        }
        // The failing client goes in only after the loop, so the registration call has already
        // used the working server.
        TestSupport.failingClient(ApiClient.class, 500);
        try {
            TestSupport.until(() -> otp.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(otp.isFinishing());
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    /**
     * Wraps any exception unchecked so the lookup can be called inside the lambdas given to until.
     */
    private static String codeOf(String phone) {
        try {
            return TestSupport.authyCode(phone);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void forgotPasswordChecksEmailAndShowsServerAnswer() throws Exception {
        String email = email("forgot");
        TestSupport.signUp("Huda Nasser", email, "pw123", 0, phone());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnForgotPass).performClick();
        Intent intent = TestSupport.nextStarted(login);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        EditText field = forgot.findViewById(R.id.etEmail);
        View submit = forgot.findViewById(R.id.btnSubmit);
        // An empty field must be refused on screen before anything is sent.
        submit.performClick();
        assertEquals(forgot.getString(R.string.email_error_message), error(forgot, R.id.etEmail));
        field.setText("huda.mail.example");
        submit.performClick();
        assertEquals(forgot.getString(R.string.email_format_message), error(forgot, R.id.etEmail));

        // An unknown address leaves the screen open; a known one closes it.
        field.setText(email("nobody"));
        submit.performClick();
        TestSupport.until(() -> "No account uses this e-mail.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());
        field.setText(email);
        submit.performClick();
        TestSupport.until(() -> "A new password has been sent to your e-mail.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forgot.isFinishing());
        // The old password now fails because the server has sent a new one.
        TestSupport.logIn(email, "pw123");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleAccountFromSdkLogsInThroughStandIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnGoogle).performClick();
        Intent intent = TestSupport.nextStarted(login);
        GoogleLoginActivity google = Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup().get();
        Intent signIn = TestSupport.nextStarted(google);
        String email = email("gm");
        // Builds the account with GoogleSignInAccount.zaa from a JSON string. Its expiry is the
        // current time in seconds plus 3600, one hour ahead.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "1097").put("email", email).put("displayName", "Gina Mars")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new org.json.JSONArray().put("email")).put("obfuscatedIdentifier", "g1").toString());
        // The account goes back under the googleSignInAccount extra. GoogleLoginActivity must then
        // finish, and the login screen must start HomeActivity.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertTrue(google.isFinishing());
        assertOpens(HomeActivity.class, TestSupport.nextStarted(login));
        assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Gina Mars", SharedPreferenceUtility.getInstance().get("username", ""));
        assertEquals(email, SharedPreferenceUtility.getInstance().get("user_email", ""));
    }

    @Test
    public void facebookUserFromGraphLogsInAndOneWithoutEmailIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnFacebook).performClick();
        assertOpens(FbLoginActivity.class, TestSupport.nextStarted(login));
        JSONObject me = new JSONObject().put("id", "10215").put("first_name", "Fadi").put("last_name", "Karam")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1:8088/fb.jpg")));
        // Counting toasts first lets the wait detect a new toast even if its text matches an older
        // one.
        int toasts = ShadowToast.shownToastCount();
        login.onGetFBAccountDetail(me);
        TestSupport.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("The sign-in did not share an e-mail address.", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferenceUtility.getInstance().get("is_login", false));

        String email = email("fb");
        // put adds email to the same JSONObject and returns it, so the second call sees the same
        // user now with an address.
        login.onGetFBAccountDetail(me.put("email", email));
        assertOpens(HomeActivity.class, TestSupport.nextStarted(login));
        assertTrue(SharedPreferenceUtility.getInstance().get("is_login", false));
        assertEquals("Fadi Karam", SharedPreferenceUtility.getInstance().get("username", ""));
        assertEquals(email, SharedPreferenceUtility.getInstance().get("user_email", ""));
    }
}
