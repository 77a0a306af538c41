/*
 * Drives HomeActivity's drawer entries for Contact us, About us, Search and the language switch
 * against the servers TestSupport starts. open() builds the activity into controller, which every
 * test calls first, and home(), current() and drawer() all read it. send() fills and submits the
 * contact form. Contact messages are checked against the servers' log file, and failures come from
 * swapping ApiClient's client and putting it back afterwards. The language tests read the search
 * screen, the drawer, the server's country list and a sent message's toast in each language.
 */
package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dev.lank.activity.HomeActivity;
import com.dev.lank.fragment.AboutUsFragment;
import com.dev.lank.fragment.ContactUsFragment;
import com.dev.lank.fragment.SearchFragment;
import com.dev.lank.rest.ApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Contact us, About us, and the drawer's switch between English and Arabic. */
@RunWith(RobolectricTestRunner.class)
public class ContactAboutLanguageTest {
    private ActivityController<HomeActivity> controller;

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void contactUsMessageIsKeptByServerAndScreenGoesBack() throws Exception {
        open();
        drawer(R.id.nav_contact);
        TestSupport.until(() -> current() instanceof ContactUsFragment);
        // A new address per run lets the log check below find this run's message and no earlier
        // one.
        String email = "c" + System.nanoTime() + "@example.com";
        send("Sara Ali", email, "Do you rent vans?");
        TestSupport.until(() -> current() instanceof SearchFragment);
        assertEquals("Thank you, your message has been sent.", ShadowToast.getTextOfLatestToast());
        String log = new String(Files.readAllBytes(new File(System.getProperty("lank.stub.log", "target/stub-servers.log")).toPath()), StandardCharsets.UTF_8);
        // The message must appear in the servers' log with its sender's address.
        assertTrue(log.contains("CONTACT MESSAGE " + email + ": Do you rent vans?"));
    }

    @Test
    public void contactUsChecksNameAndEmailBeforeSending() {
        open();
        drawer(R.id.nav_contact);
        TestSupport.until(() -> current() instanceof ContactUsFragment);
        // A name of only a space counts as empty.
        send(" ", "a@example.com", "Hi");
        assertEquals("Enter Name", ((EditText) home().findViewById(R.id.et_contact_name)).getError().toString());
        send("Sara", " ", "Hi");
        assertEquals("Enter Email", ((EditText) home().findViewById(R.id.et_contact_email)).getError().toString());
        send("Sara", "sara@example", "Hi");
        assertEquals(home().getString(R.string.email_format_message), ((EditText) home().findViewById(R.id.et_contact_email)).getError().toString());
        TestSupport.until(() -> true);
        // With no toast and Contact us still shown, none of the three forms was sent.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof ContactUsFragment);
    }

    @Test
    public void contactUsShowsAServerErrorAndOutlivesTheUserLeaving() throws Exception {
        open();
        try {
            // 500 is a server error, 0 a call that never connects, and 200 the real server, whose
            // calls are only counted.
            for (int status : new int[]{500, 0, 200}) {
                drawer(R.id.nav_contact);
                TestSupport.until(() -> current() instanceof ContactUsFragment);
                AtomicInteger ran = status == 200 ? TestSupport.countingClient(ApiClient.class, home().getString(R.string.base_url))
                        : TestSupport.failingClient(ApiClient.class, status);
                send("Sara Ali", "sara@example.com", "Do you rent vans?");
                // Restored right after the tap: the call already under way keeps the swapped
                // client, and later calls use the real one.
                TestSupport.restoreClient(ApiClient.class);
                // Only the 500 case waits for its reply while the screen is still up; it must show
                // the server error and stay.
                if (status == 500) {
                    TestSupport.until(() -> ran.get() > 0);
                    assertEquals(home().getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
                    assertTrue(current() instanceof ContactUsFragment);
                }
                // The other two cases leave first, so their replies, failed or successful, arrive
                // after the screen is gone; the wait below makes sure they arrive.
                home().getSupportFragmentManager().popBackStackImmediate();
                TestSupport.until(() -> ran.get() > 0);
            }
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    @Test
    public void drawersSearchFromContactAndAboutShowsTheSearchScreenWithItsLists() {
        open();
        for (int entry : new int[]{R.id.nav_contact, R.id.nav_about}) {
            drawer(entry);
            drawer(R.id.nav_search);
            TestSupport.until(() -> current() instanceof SearchFragment && current().getView() != null);
            // The lists come in, and so would any reply to a search screen that has gone.
            long end = System.currentTimeMillis() + 1500;
            TestSupport.until(() -> System.currentTimeMillis() > end
                    && ((Spinner) home().findViewById(R.id.et_pick_location_area)).getAdapter() != null);
            // Exactly one fragment remains, so search replaced contact or about rather than
            // stacking on it.
            assertEquals(1, home().getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void aboutUsLoadsItsPageInTheAppLanguage() {
        open();
        // English is the default language, so the page path ends in en.
        assertTrue(about().endsWith("/AboutUs/en"));
        // Back to the search screen, whose countries switchLanguage waits for.
        home().getSupportFragmentManager().popBackStackImmediate();
        switchLanguage();
        TestSupport.until(() -> true);
        // After the switch, the same page is requested in Arabic.
        assertTrue(about().endsWith("/AboutUs/ar"));
    }

    @Test
    public void languageSwitchShowsArabicAndSwitchingBackRestoresEnglish() {
        open();
        switchLanguage();
        TestSupport.until(() -> home().findViewById(R.id.btn_search) != null);
        check("بحث", "اتصل بنا", "الكويت", "شكراً لك، تم إرسال رسالتك.");
        // The second switch returns every one of these to English.
        switchLanguage();
        TestSupport.until(() -> home().findViewById(R.id.btn_search) != null);
        check("Search", "Contact us", "Kuwait", "Thank you, your message has been sent.");
    }

    /** The search screen, the drawer, the server's lists and a server message, in one language. */
    private void check(String search, String contact, String country, String sent) {
        assertEquals(search, ((Button) home().findViewById(R.id.btn_search)).getText().toString());
        NavigationView nav = home().findViewById(R.id.nav_view);
        assertEquals(contact, nav.getMenu().findItem(R.id.nav_contact).getTitle().toString());
        Spinner countries = home().findViewById(R.id.et_pick_location_country);
        TestSupport.until(() -> countries.getAdapter() != null);
        // The first country comes from the server's list, so it follows the app language too.
        assertEquals(country, countries.getAdapter().getItem(0));
        drawer(R.id.nav_contact);
        TestSupport.until(() -> current() instanceof ContactUsFragment);
        send("Omar", "o" + System.nanoTime() + "@example.com", "Hello");
        // A successful send returns to the search screen.
        TestSupport.until(() -> current() instanceof SearchFragment);
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
    }

    private String about() {
        drawer(R.id.nav_about);
        TestSupport.until(() -> current() instanceof AboutUsFragment);
        return shadowOf((WebView) home().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // tests look them up.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private HomeActivity home() {
        return controller.get();
    }

    private void drawer(int id) {
        NavigationView nav = home().findViewById(R.id.nav_view);
        home().onNavigationItemSelected(nav.getMenu().findItem(id));
        TestSupport.until(() -> true);
    }

    /** Switches once the search screen's countries are in, as its country reply needs the screen. */
    private void switchLanguage() {
        TestSupport.until(() -> ((Spinner) home().findViewById(R.id.et_pick_location_country)).getAdapter() != null);
        drawer(R.id.nav_language);
    }

    private void send(String name, String email, String message) {
        ((EditText) home().findViewById(R.id.et_contact_name)).setText(name);
        ((EditText) home().findViewById(R.id.et_contact_email)).setText(email);
        ((EditText) home().findViewById(R.id.et_contact_message)).setText(message);
        home().findViewById(R.id.btn_contact_send).performClick();
    }

    private Fragment current() {
        return home().getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
