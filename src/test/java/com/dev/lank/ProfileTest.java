/*
 * Drives the profile screen of HomeActivity against the servers TestSupport starts. Users are
 * signed up through TestSupport, the drawer's Profile entry is opened, and fields are typed,
 * validated and saved. Saved values are then checked in SharedPreferenceUtility and again after a
 * fresh login. The picture tests write real PNG files and files that are not pictures, and feed
 * them back as gallery or camera results. Other tests change the password, swap in failing clients
 * for server errors and for replies that come after the user left, and check that a guest is sent
 * to LoginActivity.
 */
package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.lank.activity.HomeActivity;
import com.dev.lank.activity.LoginActivity;
import com.dev.lank.fragment.ChangePasswordFragment;
import com.dev.lank.fragment.ProfileFragment;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** The profile from the stand-in, its edit with a gallery picture (decoded for real), and the password change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    /**
     * nanoTime keeps each address different, so a sign-up does not meet an existing account.
     */
    private static String email(String who) {
        return who + System.nanoTime() + "@mail.example";
    }

    private static String phone() {
        // The last eight digits of nanoTime give a phone number that changes from call to call.
        String n = String.valueOf(System.nanoTime());
        return n.substring(n.length() - 8);
    }

    /** Opens the drawer's Profile entry on a new HomeActivity, or on home, and waits until the stand-in's user is shown. */
    private static HomeActivity openProfile() {
        return openProfile(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    private static HomeActivity openProfile(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_profile));
        // The first-name field fills only when the profile reply arrives, so its text marks that
        // the server answered.
        TestSupport.until(() -> shown(home) instanceof ProfileFragment && !text(home, R.id.etFirstName).isEmpty());
        return home;
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a missing error into the text null, so each assertion must match a real
     * message.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /**
     * Each check moves the paused clock 50 ms. It is true once the drawer's picture is a bitmap of
     * the given width, such as 6 for the test image.
     */
    private static boolean drawerPicture(int width) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return HomeActivity.mImgProfile.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) HomeActivity.mImgProfile.getDrawable()).getBitmap().getWidth() == width;
    }

    /** Opens the password change from the profile and fills it in: pw123 to newpw2. */
    private static void fillPasswordChange(HomeActivity home) {
        home.findViewById(R.id.tv_reset_password).performClick();
        // Waiting for ChangePasswordFragment ensures its fields exist before they are typed into.
        TestSupport.until(() -> shown(home) instanceof ChangePasswordFragment);
        type(home, R.id.etOldPassword, "pw123");
        type(home, R.id.etNewPassword, "newpw2");
        type(home, R.id.etReNewPassword, "newpw2");
    }

    private static void waitToast(String text) {
        TestSupport.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userSeesProfileFromServerAndSavesEditsWithGalleryPicture() throws Exception {
        String email = email("prof");
        TestSupport.signUp("Sara Haddad", email, "pw123", 1, phone());
        HomeActivity home = openProfile();
        assertEquals("Sara Haddad", text(home, R.id.etName));
        assertEquals("Haddad", text(home, R.id.etLastName));
        assertEquals(email, text(home, R.id.etEmail));
        // The code the user signed up with, after the phone code list has laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("+974", text(home, R.id.phoneCode));

        type(home, R.id.etName, "");
        home.findViewById(R.id.btnUpdate).performClick();
        // An empty name is marked with the fill_field error before any request is sent.
        assertEquals(home.getString(R.string.fill_field), error(home, R.id.etName));
        type(home, R.id.etName, "Sara H");
        type(home, R.id.etLocation, "Salmiya, Block 5");
        type(home, R.id.etCity, "Kuwait");
        type(home, R.id.etEmail, "sara.mail.example");
        home.findViewById(R.id.btnUpdate).performClick();
        // An address without an @ fails the email check and marks the field.
        assertEquals(home.getString(R.string.email_validation), error(home, R.id.etEmail));
        type(home, R.id.etEmail, email);
        home.findViewById(R.id.btnUpdate).performClick();
        waitToast("Profile updated.");
        // A save also stores the phone code under USERPHONE_CODE.
        assertEquals("+974", SharedPreferenceUtility.getInstance().get("USERPHONE_CODE", ""));

        String newPhone = phone();
        type(home, R.id.etDriverPhone, newPhone);
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(2);
        // Item 2 of the code spinner is +961, and the field follows the selection once the looper
        // has run.
        TestSupport.until(() -> text(home, R.id.phoneCode).equals("+961"));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A real 6 by 4 PNG, so it decodes and the drawer later shows a bitmap 6 pixels wide.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The first tap asks for the permissions; once they are granted the photo dialog opens.
        home.findViewById(R.id.iv_edit_profile_icon).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A zero-filled result array reports every permission as granted, since PERMISSION_GRANTED
        // is 0.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Two seconds of the clock let the delayed photo dialog open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the photo dialog picks from the gallery and starts an ACTION_PICK request for
        // a result.
        shadowOf(items).performItemClick(1);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picture file's URI comes back as the gallery's answer to that request.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The record is cleared so the wait below sees this save's toast and not the earlier one.
        ShadowToast.reset();
        home.findViewById(R.id.btnUpdate).performClick();
        waitToast("Profile updated.");
        // Picasso hands its pictures over in batches after 200 ms of the (paused) clock.
        TestSupport.until(() -> drawerPicture(6));
        // The image path stored after the update must survive the fresh login below.
        String image = SharedPreferenceUtility.getInstance().get("user_image", "");
        assertEquals("Sara H", SharedPreferenceUtility.getInstance().get("username", ""));

        // Clearing the app's preferences logs the user out, so the values read next come from the
        // server after logIn.
        RuntimeEnvironment.getApplication().getSharedPreferences("lank_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        TestSupport.logIn(email, "pw123");
        HomeActivity again = openProfile();
        // A second of clock time lets the phone code list lay out before the code is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Sara H", text(again, R.id.etName));
        assertEquals("Salmiya, Block 5", text(again, R.id.etLocation));
        assertEquals("Kuwait", text(again, R.id.etCity));
        assertEquals(newPhone, text(again, R.id.etDriverPhone));
        assertEquals("+961", text(again, R.id.phoneCode));
        assertEquals(image, SharedPreferenceUtility.getInstance().get("user_image", ""));
    }

    @Test
    public void picturesThatDoNotDecodeAreDroppedAndTheProfileStillSaves() throws Exception {
        TestSupport.signUp("Rami Nasser", email("pic"), "pw123", 0, phone());
        HomeActivity home = openProfile();
        type(home, R.id.etLocation, "Hawalli");
        type(home, R.id.etCity, "Kuwait");
        // A gallery file and a captured file that are no pictures, and a camera result that comes
        // to a profile screen made anew: none is sent as the user's picture.
        File notes = new File(home.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        ((ProfileFragment) shown(home)).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        home.findViewById(R.id.btnUpdate).performClick();
        waitToast("Profile updated.");
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo dialog comes two seconds after the tap, when the user may have left.
        home.findViewById(R.id.iv_edit_profile_icon).performClick();
        // Popping the profile right after the tap leaves the delayed dialog to come due with no
        // profile shown.
        home.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        openProfile(home);
        home.findViewById(R.id.iv_edit_profile_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Item 0 is the camera, whose intent names an output file through EXTRA_OUTPUT.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Text is written into that output file so the captured result does not decode.
        Files.write(new File(output.getPath()).toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // A new fragment that is not attached gets a camera result with no data, and the call must
        // not throw.
        new ProfileFragment().onActivityResult(1, Activity.RESULT_OK, null);
        home.findViewById(R.id.btnUpdate).performClick();
        waitToast("Profile updated.");
        // No picture was accepted, so the stored user image stays empty.
        assertEquals("", SharedPreferenceUtility.getInstance().get("user_image", ""));
    }

    @Test
    public void userChangesPasswordAndLogsInWithTheNewOne() throws Exception {
        String email = email("pass");
        TestSupport.signUp("Nour Aziz", email, "oldpw1", 0, phone());
        HomeActivity home = openProfile();
        home.findViewById(R.id.tv_reset_password).performClick();
        TestSupport.until(() -> shown(home) instanceof ChangePasswordFragment);
        // An empty submit marks the old-password field with enter_old_password.
        home.findViewById(R.id.btnResetSubmit).performClick();
        assertEquals(home.getString(R.string.enter_old_password), error(home, R.id.etOldPassword));
        type(home, R.id.etOldPassword, "wrong1");
        type(home, R.id.etNewPassword, "newpw2");
        type(home, R.id.etReNewPassword, "newpw2");
        home.findViewById(R.id.btnResetSubmit).performClick();
        waitToast("The old password is wrong.");
        // A wrong old password keeps the change form open.
        assertTrue(shown(home) instanceof ChangePasswordFragment);
        type(home, R.id.etOldPassword, "oldpw1");
        home.findViewById(R.id.btnResetSubmit).performClick();
        waitToast("Password changed.");
        // After a successful change the screen goes back to the profile.
        TestSupport.until(() -> shown(home) instanceof ProfileFragment);

        TestSupport.logIn(email, "oldpw1");
        // The old password no longer logs in.
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        LoginActivity login = TestSupport.logIn(email, "newpw2");
        assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());
        // A successful login starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void profileAndPasswordShowAServerErrorAndOutliveTheUserLeaving() throws Exception {
        TestSupport.signUp("Lina Fares", email("gone"), "pw123", 0, phone());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        try {
            for (int status : new int[]{500, 0}) {
                // The profile's own request, then its update, answered after the user has left.
                TestSupport.leaveBeforeTheReply(home, TestSupport.failingClient(ApiClient.class, status), () -> {
                    home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_profile));
                    home.getSupportFragmentManager().executePendingTransactions();
                });
                // Each round reopens the profile with the real client, so the form holds data
                // before the update is sent.
                openProfile(home);
                type(home, R.id.etLocation, "Salmiya");
                type(home, R.id.etCity, "Kuwait");
                TestSupport.leaveBeforeTheReply(home, TestSupport.failingClient(ApiClient.class, status),
                        () -> home.findViewById(R.id.btnUpdate).performClick());
            }
            openProfile(home);
            fillPasswordChange(home);
            // The 500 comes while the form is still shown: the error toast appears and the form
            // stays open.
            AtomicInteger refused = TestSupport.failingClient(ApiClient.class, 500);
            home.findViewById(R.id.btnResetSubmit).performClick();
            TestSupport.until(() -> refused.get() > 0);
            assertEquals(home.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
            assertTrue(shown(home) instanceof ChangePasswordFragment);
            TestSupport.leaveBeforeTheReply(home, TestSupport.failingClient(ApiClient.class, 0),
                    () -> home.findViewById(R.id.btnResetSubmit).performClick());
            // The stand-in changes the password after the user has left.
            fillPasswordChange(home);
            // The counting client is pointed at the app's base_url, so this request reaches the
            // running server and changes the password while the screen is gone.
            TestSupport.leaveBeforeTheReply(home, TestSupport.countingClient(ApiClient.class, home.getString(R.string.base_url)),
                    () -> home.findViewById(R.id.btnResetSubmit).performClick());
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    @Test
    public void guestIsSentToLoginFromProfileAndPasswordChange() {
        // Nothing logs in here, so the home screen runs as a guest.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_profile));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The password form is put in place directly, because a guest is sent away from the
        // profile before reaching it.
        Utills.replaceFragment(new ChangePasswordFragment(), home.getSupportFragmentManager());
        TestSupport.until(() -> shown(home) instanceof ChangePasswordFragment);
        home.findViewById(R.id.btnResetSubmit).performClick();
        // Submitting the form as a guest also starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
