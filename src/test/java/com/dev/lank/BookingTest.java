/*
 * Runs the booking flow end to end under Robolectric against the servers TestSupport starts. logIn
 * registers and signs in a fresh user, and openCar lists a search's cars and taps one to reach the
 * booking screen. driver fills the driver-details activity that booking opens, and preview hands
 * its result back to reach the final preview. assertRecent then checks the server's record on the
 * Recent bookings page. The home field holds the HomeActivity that openCar or showPreview last
 * built, and every helper that reads screens goes through it, so one of those two must run first.
 */
package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.lank.activity.HomeActivity;
import com.dev.lank.activity.LoginActivity;
import com.dev.lank.activity.MainDriverDetail;
import com.dev.lank.activity.PaymentDetailActivity;
import com.dev.lank.fragment.BookFragment;
import com.dev.lank.fragment.BookingPagerFragment;
import com.dev.lank.fragment.CarListingFragment;
import com.dev.lank.fragment.FinalPreviewFragment;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/** A car from the list booked with extras, the driver's details and the preview, by cash or card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookingTest {
    /**
     * Matches the dates the test passes to the search and expects back on the preview and on the
     * Recent bookings rows.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /**
     * Picks booking days at random, so separate runs seldom book the same car for the same days.
     */
    private static final Random RANDOM = new Random();
    /**
     * Set by openCar and showPreview; shown(), preview(), driver() and assertRecent read screens
     * and started activities through it.
     */
    private HomeActivity home;

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void userBooksTwoExtrasWithoutQuantitiesByCashAndTheBookingIsHeld() throws Exception {
        logIn();
        // Pearl Car Rental takes cash for a pick-up within 720 hours, and no card. From day 4 on,
        // the booking keeps clear of SearchTest's searches of the next three days.
        LocalDate day = LocalDate.now().plusDays(4 + RANDOM.nextInt(23));
        // nextInt(23) gives 0 to 22, so pick-up is 4 to 26 days ahead, at most 26 × 24 + 10 = 634
        // hours, inside the cash window.
        String start = day.format(DAY);
        String end = day.plusDays(3).format(DAY);
        // Kia Carnival, 25 a day: 10:00 AM to 06:30 PM three days later is 4 days.
        View book = openCar("1", start, end, "Kia Carnival");
        assertEquals("25", text(book, R.id.tv_item_price));
        assertEquals("Pearl Car Rental", text(book, R.id.tv_name));
        assertEquals("Colour: Grey", text(book, R.id.tv_petrol));
        assertEquals("Seats: 8", text(book, R.id.tv_seats));
        assertEquals("Minimum driver age : 23", text(book, R.id.tv_cash_hour));
        assertEquals(View.GONE, book.findViewById(R.id.rb_card).getVisibility());
        // 4 days × 25 = 100.
        assertEquals("100 KWD", text(book, R.id.tv_book_total));
        // GPS (3) and booster (2) ticked with no quantities typed count one each.
        extra(book, R.id.et_gps_price, R.id.cb_gps_price, "");
        extra(book, R.id.et_child_booster_price, R.id.cb_child_booster_seat, "");
        // 100 + 3 + 2 = 105.
        assertEquals("105 KWD", text(book, R.id.tv_book_total));
        // Cash is chosen before previewing, because Book with no payment method only shows a
        // toast, as the missing-inputs test checks.
        book.findViewById(R.id.rb_cash).performClick();

        View preview = preview(book);
        assertEquals("Kia Carnival", text(preview, R.id.carNameFinal));
        assertEquals("105 KWD", text(preview, R.id.priceFinal));
        assertEquals(start + " 10:00 AM", text(preview, R.id.startDate));
        assertEquals(end + " 06:30 PM", text(preview, R.id.endDate));
        preview.findViewById(R.id.btn_book).performClick();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_book) != null);
        Dialog confirmed = ShadowDialog.getLatestDialog();
        // Clears earlier starts, so the next started activity read below is the one the
        // confirmation button causes.
        shadowOf(home).clearNextStartedActivities();
        confirmed.findViewById(R.id.btn_book).performClick();
        // Confirming a cash booking leads back to HomeActivity, with no payment page.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        assertRecent("Kia Carnival", start, end, "105");
    }

    @Test
    public void userBooksTwoExtrasByCardAndThePaymentPageOpens() throws Exception {
        logIn();
        // 400 to 2399 days ahead, far beyond the 720-hour cash window, so only card payment is
        // offered.
        LocalDate day = LocalDate.now().plusDays(400 + RANDOM.nextInt(2000));
        String start = day.format(DAY);
        String end = day.plusDays(2).format(DAY);
        // Toyota Land Cruiser, Kuwait City, 35 a day: 3 days; far ahead, so no cash.
        View book = openCar("1", start, end, "Toyota Land Cruiser");
        // From 10:00 AM to 06:30 PM two days later is two days and eight and a half hours, counted
        // as 3 days as in the cash test: 3 × 35 = 105.
        assertEquals("105 KWD", text(book, R.id.tv_book_total));
        assertEquals(View.GONE, book.findViewById(R.id.rb_cash).getVisibility());
        // GPS 2 x 2, extra driver 1 x 20
        extra(book, R.id.et_gps_price, R.id.cb_gps_price, "2");
        extra(book, R.id.et_driver_price, R.id.cb_driver_price, "1");
        // 105 + 4 + 20 = 129.
        assertEquals("129 KWD", text(book, R.id.tv_book_total));
        book.findViewById(R.id.rb_card).performClick();

        View preview = preview(book);
        assertEquals("129 KWD", text(preview, R.id.priceFinal));
        // Cleared so the intent read below is the one the preview's Book button starts.
        shadowOf(home).clearNextStartedActivities();
        preview.findViewById(R.id.btn_book).performClick();
        TestSupport.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent payment = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentDetailActivity.class.getName(), payment.getComponent().getClassName());
        // Robolectric only records the start, so the payment activity is built here from that same
        // intent.
        PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class, payment).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wv_payment_card_details)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8089/pay/" + payment.getStringExtra("token"), url);
        try (InputStream in = new URL(url).openStream()) {
            // The \\A delimiter makes Scanner return the whole page as one token, and the page
            // must show the same 129 as the screens.
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("Amount: 129"));
        }

        assertRecent("Toyota Land Cruiser", start, end, "129");
    }

    @Test
    public void guestIsSentToLogIn() {
        // No logIn here, so booking has no signed-in user and must stop at the prompt.
        LocalDate day = LocalDate.now().plusDays(400 + RANDOM.nextInt(2000));
        View book = openCar("1", day.format(DAY), day.plusDays(1).format(DAY), "Hyundai Elantra");
        book.findViewById(R.id.rb_card).performClick();
        book.findViewById(R.id.btn_book).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Login or Signup to continue booking", shadowOf(dialog).getMessage().toString());
        // Cleared so the next started activity is the one the prompt's positive button starts.
        shadowOf(home).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingInputsAndUnderAgeDriverShowTheirMessagesAndBookNothing() throws Exception {
        logIn();
        LocalDate day = LocalDate.now().plusDays(400 + RANDOM.nextInt(2000));
        View book = openCar("1", day.format(DAY), day.plusDays(1).format(DAY), "Toyota Land Cruiser");
        shadowOf(home).clearNextStartedActivities();
        // No payment method chosen yet, so the tap shows only the toast.
        book.findViewById(R.id.btn_book).performClick();
        assertEquals("Please choose a payment method", ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.rb_card).performClick();
        book.findViewById(R.id.tv_airport).performClick();
        // Two days at 35 make 70, and the airport option adds 7.
        assertEquals("77 KWD", text(book, R.id.tv_book_total));
        book.findViewById(R.id.btn_book).performClick();
        assertEquals("Please enter the airport name", ShadowToast.getTextOfLatestToast());
        // Tapping airport again turns it off, as the next total shows: delivery alone gives 70 + 5
        // = 75, not 82.
        book.findViewById(R.id.tv_airport).performClick();
        book.findViewById(R.id.tv_delivery).performClick();
        assertEquals("75 KWD", text(book, R.id.tv_book_total));
        book.findViewById(R.id.btn_book).performClick();
        assertEquals("Please enter the delivery address", ShadowToast.getTextOfLatestToast());
        TestSupport.until(() -> true);
        // None of the three refused taps may have started the driver-details activity.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        ((EditText) book.findViewById(R.id.et_book_delivery_address)).setText("Block 3, Street 12");
        // With the address filled, Book opens driver details; 24 is below the minimum of 25 the
        // toast states.
        MainDriverDetail driver = driver(book, "24");
        assertEquals("The driver's age must be at least 25", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) driver.findViewById(R.id.etDriverAge)).setText("n/a");
        driver.findViewById(R.id.btnContinue).performClick();
        assertEquals("The driver's age must be at least 25", ShadowToast.getTextOfLatestToast());
        TestSupport.until(() -> true);
        // The activity stays open after both refusals, so no result reaches the booking screen.
        assertFalse(driver.isFinishing());

        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_bookings));
        // The fresh user's bookings page is empty, so none of the refused attempts was booked.
        TestSupport.until(() -> "No bookings to show.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheCarBeforeTheBookingFailsCrashesNothing() throws Exception {
        logIn();
        LocalDate day = LocalDate.now().plusDays(400 + RANDOM.nextInt(2000));
        View book = openCar("1", day.format(DAY), day.plusDays(1).format(DAY), "Toyota Land Cruiser");
        book.findViewById(R.id.rb_card).performClick();
        // One callback: the failed booking call alone.
        leaveBeforeTheFailure(book, 1);
        // Going back lands on the car list the booking screen was opened from.
        assertTrue(shown() instanceof CarListingFragment);
    }

    @Test
    public void leavingThePreviewBeforeTheBookingFailsCrashesNothing() throws Exception {
        Bundle args = previewArgs("06:30 PM");
        args.putString("ps", "1");
        // The search screen shown again below asks for its four lists as well.
        leaveBeforeTheFailure(showPreview(args), 5);
    }

    @Test
    public void arabicPreviewShowsATimeItCannotReadAsItCame() {
        SharedPreferenceUtility.getInstance().save("is_arabic", true);
        View preview = showPreview(previewArgs(""));
        // The empty start time is shown after a space just as it came, leaving a trailing space,
        // while the readable end time is kept whole.
        assertEquals("2031/05/04 ", text(preview, R.id.startDate));
        assertEquals("2031/05/06 06:30 PM", text(preview, R.id.endDate));
    }

    /** Arguments as BookFragment hands them to the preview, with this start time. */
    private static Bundle previewArgs(String startTime) {
        Bundle args = new Bundle();
        args.putString("carname", "Kia Carnival");
        args.putString("totalprice", "75 KWD");
        args.putString("startdate", "2031/05/04");
        args.putString("starttime", startTime);
        args.putString("enddate", "2031/05/06");
        args.putString("endtime", "06:30 PM");
        args.putString("booking_response", "{}");
        return args;
    }

    /**
     * Builds a fresh HomeActivity and puts the preview straight into its container, skipping
     * search, booking and driver details, then returns the preview's view once it exists.
     */
    private View showPreview(Bundle args) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FinalPreviewFragment preview = new FinalPreviewFragment();
        preview.setArguments(args);
        Utills.replaceFragment(preview, home.getSupportFragmentManager());
        TestSupport.until(() -> preview.getView() != null);
        return preview.getView();
    }

    /** Taps Book with the backend unreachable and goes back at once, before the failure comes. */
    private void leaveBeforeTheFailure(View screen, int callbacks) throws Exception {
        // Status 0 is the unreachable case; ran is the count the wait below compares with
        // callbacks.
        AtomicInteger ran = TestSupport.failingClient(ApiClient.class, 0);
        try {
            screen.findViewById(R.id.btn_book).performClick();
            // Going back at once, before the failure arrives, leaves the failing reply to reach a
            // screen that is gone.
            home.getSupportFragmentManager().popBackStackImmediate();
            // Waits for the expected number of calls, so the failures land while this test is
            // still running.
            TestSupport.until(() -> ran.get() >= callbacks);
        } finally {
            // The finally block puts the original client back even when the click or the wait
            // throws, so later tests reach the servers again.
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    /** Registers a new user through the app's own call and logs in on LoginActivity. */
    private void logIn() throws Exception {
        // nanoTime makes each address new, so registration never meets an existing account and the
        // user starts with no bookings.
        String email = "driver" + System.nanoTime() + "@example.com";
        // The response body is closed as soon as the call returns, since only the account it
        // creates matters.
        ApiClient.getClient().create(ApiInterface.class)
                .getRegister("Sam Driver", email, "secret12", "55512345", "android", "test", "en", "1", "+965").execute().body().close();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        // Login counts as done once LoginActivity finishes.
        TestSupport.until(login::isFinishing);
    }

    /** Lists the cars of a search as SearchFragment asks for them and taps the named car. */
    private View openCar(String area, String start, String end, String car) {
        // A fresh HomeActivity for each call, so the list is the only screen stacked on the first
        // one.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("startdate", start);
        args.putString("enddate", end);
        args.putString("starttime", "10:00 AM");
        args.putString("endtime", "06:30 PM");
        args.putString("age", "25");
        args.putString("country", "1");
        // Pick-up and drop-off use the same area.
        args.putString("areapick", area);
        args.putString("droparea", area);
        CarListingFragment list = new CarListingFragment();
        list.setArguments(args);
        Utills.replaceFragment(list, home.getSupportFragmentManager());
        // Waits until the list has fetched at least one car.
        TestSupport.until(() -> list.getView() != null && ((RecyclerView) list.getView().findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        RecyclerView rows = list.getView().findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling first makes the RecyclerView bind a row for position i, since
            // findViewHolderForAdapterPosition returns null for rows not laid out.
            rows.scrollToPosition(i);
            TestSupport.until(() -> true);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (car.equals(text(row, R.id.item_name))) {
                row.performClick();
                break;
            }
        }
        // Tapping the row replaces the list with BookFragment, whose view must exist before its
        // fields are read.
        TestSupport.until(() -> shown() instanceof BookFragment && shown().getView() != null);
        View book = shown().getView();
        // Confirms the tap opened the car asked for.
        assertEquals(car, text(book, R.id.tv_item_name));
        return book;
    }

    private Fragment shown() {
        // The fragment now in the container, or null when none is there.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The quantity is typed before the box is ticked, the order the totals in the tests rely on.
     */
    private static void extra(View book, int quantity, int box, String count) {
        ((EditText) book.findViewById(quantity)).setText(count);
        book.findViewById(box).performClick();
    }

    /** Books on BookFragment and fills MainDriverDetail, which it opens, with the given age. */
    private MainDriverDetail driver(View book, String age) {
        book.findViewById(R.id.btn_book).performClick();
        // peek waits for Book's request for a result without taking it off the queue.
        TestSupport.until(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // Robolectric only records the start, so the activity is built here from that intent.
        MainDriverDetail driver = Robolectric.buildActivity(MainDriverDetail.class, request).setup().get();
        // The name is expected to be filled already from the account registered in logIn.
        assertEquals("Sam Driver", text(driver.getWindow().getDecorView(), R.id.etDriverName));
        ((EditText) driver.findViewById(R.id.etDriverAge)).setText(age);
        ((EditText) driver.findViewById(R.id.etDriverPassportno)).setText("P1234567");
        ((EditText) driver.findViewById(R.id.etDriverLicenseno)).setText("L7654321");
        driver.findViewById(R.id.cb_register_terms).performClick();
        driver.findViewById(R.id.btnContinue).performClick();
        return driver;
    }

    /** The driver's details sent, their RESULT_OK handed back, and the preview that follows. */
    private View preview(View book) {
        // Clears started activities so driver() finds this Book tap's request, not one from an
        // earlier screen.
        shadowOf(home).clearNextStartedActivities();
        MainDriverDetail driver = driver(book, "30");
        TestSupport.until(driver::isFinishing);
        assertEquals("Submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(driver).getResultCode());
        // Robolectric does not pass the result back by itself, so home is handed the request
        // intent, RESULT_OK and the data that MainDriverDetail set.
        shadowOf(home).receiveResult(driver.getIntent(), Activity.RESULT_OK, shadowOf(driver).getResultIntent());
        TestSupport.until(() -> shown() instanceof FinalPreviewFragment && shown().getView() != null);
        return shown().getView();
    }

    /** The Recent bookings page, loaded from the server, shows the booking as the screens did. */
    private void assertRecent(String car, String start, String end, String total) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_bookings));
        // Waits for the pager, its Recent page and at least one row loaded from the server.
        TestSupport.until(() -> shown() instanceof BookingPagerFragment && recent() != null && recent().getChildCount() > 0);
        // The user is new, so the only booking, at row 0, is the one just made.
        View row = recent().getChildAt(0);
        assertEquals(car, text(row, R.id.item_name));
        assertEquals("Trip start : 10:00 AM , " + start, text(row, R.id.tvStart));
        assertEquals("Trip end : 06:30 PM , " + end, text(row, R.id.tvEnd));
        assertEquals("Total - " + total + " KWD", text(row, R.id.tvPrice));
    }

    private RecyclerView recent() {
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            // Matches the child page by simple class name and needs its view, so this returns null
            // until the view exists, which the wait in assertRecent allows.
            if (page.getClass().getSimpleName().equals("BookingRecentFragment") && page.getView() != null) {
                return page.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Works for any TextView, EditText included, as the driver's name field shows.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
