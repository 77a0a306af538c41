/*
 * Runs the bookings area of the home screen end to end against the servers TestSupport starts.
 * Most booking tests first register a fresh user and book car 1 through the API. They then open
 * the drawer's bookings entry and read the Recent, Completed and Cancelled pages of the pager.
 * Other tests cover the review form, the notifications list, the offline and server-error paths,
 * the picture fallback of the four list adapters, and the push service posting a system
 * notification. Helpers lay a list out at a fixed size to read its first row, and the api field
 * keeps the client from the last bookWithNewUser call for direct calls later in the same test.
 */
package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dev.lank.activity.HomeActivity;
import com.dev.lank.adapters.BookingCancelledAdapter;
import com.dev.lank.adapters.BookingCompletedAdapter;
import com.dev.lank.adapters.BookingRecentAdapter;
import com.dev.lank.adapters.NotificationAdapter;
import com.dev.lank.fragment.BookingCancelledFragment;
import com.dev.lank.fragment.BookingCompletedFragment;
import com.dev.lank.fragment.BookingPagerFragment;
import com.dev.lank.fragment.BookingRecentFragment;
import com.dev.lank.fragment.NotificationFragment;
import com.dev.lank.fragment.ReviewFragment;
import com.dev.lank.model.CompleteBookingResponse;
import com.dev.lank.model.NotoficationResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.FCMCallbackService;
import com.dev.lank.util.SharedPreferenceUtility;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

/** My bookings (recent, completed, cancelled), reviews, notifications and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {
    /**
     * Name of car 1 as the server returns it; booking rows and notification texts are compared
     * against it.
     */
    private static final String CAR = "Toyota Yaris";
    /**
     * Set by bookWithNewUser. Tests that cancel through the API directly reuse it, so they must
     * call bookWithNewUser first.
     */
    private ApiInterface api;
    /**
     * Filled by bookWithNewUser with the new user's id and address; the booking and driver calls
     * read them there.
     */
    private int userId;
    private String email;

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the class, so every test below talks to the same servers.
        TestSupport.startServers();
    }

    @Test
    public void recentBookingCancelsAndThenListsUnderCancelledChosenBeforeItsPageExists() throws Exception {
        // With when = 1 the booking lies thousands of days ahead, so it counts as recent and can
        // still be cancelled. booking[1] and booking[2] are its start and end dates as yyyy/MM/dd.
        String[] booking = bookWithNewUser(1);
        HomeActivity activity = openBookings(Robolectric.buildActivity(HomeActivity.class).setup().get());
        BookingPagerFragment pager = (BookingPagerFragment) shown(activity);
        TabLayout tabs = pager.getView().findViewById(R.id.tabs);
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Completed", tabs.getTabAt(1).getText());
        assertEquals("Cancelled", tabs.getTabAt(2).getText());
        RecyclerView recent = list(pager, BookingRecentFragment.class);
        // Each test books with a new user, so the list must hold exactly the one booking just
        // made.
        TestSupport.until(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 1);
        View row = row(recent);
        assertEquals(CAR, text(row, R.id.item_name));
        // The start field holds more than the date, so only its ending is compared with the booked
        // start.
        assertTrue(text(row, R.id.tvStart).endsWith(booking[1]));
        assertEquals("Cancel booking", text(row, R.id.tv_cancel_booking_cancel));

        row.findViewById(R.id.tv_cancel_booking_cancel).performClick();
        // The toast shows that the cancel reply arrived, and only after it does the same row read
        // Cancelled.
        TestSupport.until(() -> "Your booking has been cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cancelled", text(row(recent), R.id.tv_cancel_booking_cancel));

        // The Cancelled page is made only now: its visible hint comes before its onCreateView.
        tabs.getTabAt(2).select();
        // list returns null until the Cancelled page's view exists, so the test waits before it
        // reads that page.
        TestSupport.until(() -> list(pager, BookingCancelledFragment.class) != null);
        RecyclerView cancelled = list(pager, BookingCancelledFragment.class);
        TestSupport.until(() -> cancelled.getAdapter() != null && cancelled.getAdapter().getItemCount() == 1);
        assertEquals(CAR, text(row(cancelled), R.id.item_name));
        // The end field ends with the booked end date, two days after the start.
        assertTrue(text(row(cancelled), R.id.tvEnd).endsWith(booking[2]));
    }

    @Test
    public void bookingUnderWayOffersCancelAndTheServersRefusalKeepsIt() throws Exception {
        // With when = 0 the trip runs today from midnight to 11:30 PM, so it is under way and the
        // server refuses the cancel.
        bookWithNewUser(0);
        HomeActivity activity = openBookings(Robolectric.buildActivity(HomeActivity.class).setup().get());
        RecyclerView recent = list((BookingPagerFragment) shown(activity), BookingRecentFragment.class);
        TestSupport.until(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 1);
        assertEquals("Cancel booking", text(row(recent), R.id.tv_cancel_booking_cancel));
        row(recent).findViewById(R.id.tv_cancel_booking_cancel).performClick();
        TestSupport.until(() -> "This booking has already started and cannot be cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cancel booking", text(row(recent), R.id.tv_cancel_booking_cancel));
        // An error status from the server shows the error message and keeps it too.
        AtomicInteger ran = TestSupport.failingClient(ApiClient.class, 500);
        try {
            row(recent).findViewById(R.id.tv_cancel_booking_cancel).performClick();
            TestSupport.until(() -> ran.get() > 0);
        } finally {
            // The client is restored in finally, so a failed wait cannot leave the tests after it
            // talking to the failing client.
            TestSupport.restoreClient(ApiClient.class);
        }
        // After the 500 the toast shows the app's server_error text, and the row still offers the
        // cancel.
        assertEquals(activity.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel booking", text(row(recent), R.id.tv_cancel_booking_cancel));
        // Opened again, the list from the server still holds it.
        openBookings(activity);
        // openBookings puts a new pager in place. The wait therefore asks for a list other than
        // the old one, since the old list would already show one row.
        TestSupport.until(() -> {
            RecyclerView again = list((BookingPagerFragment) shown(activity), BookingRecentFragment.class);
            return again != null && again != recent && again.getAdapter() != null && again.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void completedBookingTakesOneReviewNeedingRatingAndCommentThenShowsReviewed() throws Exception {
        // With when = -1 the booking lies in the past, so it lists under Completed with a review
        // button.
        bookWithNewUser(-1);
        HomeActivity activity = openBookings(Robolectric.buildActivity(HomeActivity.class).setup().get());
        RecyclerView completed = completedList(activity);
        assertEquals("Add review", text(row(completed), R.id.tvReview));
        row(completed).findViewById(R.id.tvReview).performClick();
        TestSupport.until(() -> shown(activity) instanceof ReviewFragment);

        View review = shown(activity).getView();
        EditText comment = review.findViewById(R.id.etReviewComment);
        RatingBar rating = review.findViewById(R.id.rBar);
        View submit = review.findViewById(R.id.btnReviewSubmit);
        comment.setText("Clean car, friendly staff");
        submit.performClick();
        // A comment without a rating is refused before anything is sent.
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        comment.setText("  ");
        rating.setRating(4);
        // The toast record is cleared so the next assertion cannot pass on the toast from the
        // first attempt.
        ShadowToast.reset();
        submit.performClick();
        // A comment of only spaces gets the same message even with a rating, so both a rating and
        // a real comment are needed.
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        comment.setText("Clean car, friendly staff");
        submit.performClick();
        TestSupport.until(() -> "Thank you for your review.".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.until(() -> shown(activity) instanceof BookingPagerFragment);
        // Submitting also starts HomeActivity anew. That intent builds the second home screen
        // below, which sees the saved review.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = openBookings(Robolectric.buildActivity(HomeActivity.class, next).setup().get());
        RecyclerView again = completedList(home);
        assertEquals("Reviewed", text(row(again), R.id.tvReview));
        // Tapping Reviewed opens no second review form: once the main looper has run, the pager is
        // still shown.
        row(again).findViewById(R.id.tvReview).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof BookingPagerFragment);
    }

    @Test
    public void notificationsListTheBookingEventsAndATapOpensTheBookings() throws Exception {
        String[] booking = bookWithNewUser(1);
        // The booking is cancelled through the API, so the user has a confirmation and then a
        // cancel notice, two in all.
        assertEquals(200, json(api.sendCancelCarBooking(Integer.parseInt(booking[0]), Integer.parseInt(booking[0]), "", "en")).getInt("status"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Item 0 of the toolbar menu opens the notifications.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0));
        TestSupport.until(() -> shown(activity) instanceof NotificationFragment);
        RecyclerView list = shown(activity).getView().findViewById(R.id.list);
        TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The newest notice comes first: row 0 is the cancel and row 1 the confirmation.
        assertEquals("Booking #" + booking[0] + ": " + CAR + " has been cancelled.", text(row(list), R.id.notification_description));
        assertEquals("Booking #" + booking[0] + ": " + CAR + " from " + booking[1] + " to " + booking[2] + " is confirmed.",
                text(list.getChildAt(1), R.id.notification_description));
        // A tap on a notice leads to the bookings pager.
        row(list).performClick();
        TestSupport.until(() -> shown(activity) instanceof BookingPagerFragment);
    }

    @Test
    public void notificationsOfflineShowTheNoInternetMessage() throws Exception {
        bookWithNewUser(1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection, so it shows the message without
        // sending a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0));
        TestSupport.until(() -> shown(activity) instanceof NotificationFragment);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The list is left without an adapter because nothing was fetched.
        assertNull(((RecyclerView) shown(activity).getView().findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void rowsRecycledForAnItemWithoutPictureShowTheLayoutsPicture() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each JSON text is finished per model below. The first carries a Car_Image link and the
        // second carries none, so item 1 has no picture.
        String picture = "{\"Car_Image\":\"http://127.0.0.1:8088/images/car/1.png\",";
        ArrayList<CompleteBookingResponse> bookings = new ArrayList<>();
        ArrayList<NotoficationResponse> notices = new ArrayList<>();
        for (String item : new String[]{picture, "{"}) {
            bookings.add(new Gson().fromJson(item + "\"review_status\":\"1\",\"cancel_status\":1}", CompleteBookingResponse.class));
            notices.add(new Gson().fromJson(item + "\"Customer_Name\":\"Mona\"}", NotoficationResponse.class));
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // The four adapters are built directly over the two-item lists, and only their binding of
        // the image view is exercised.
        RecyclerView.Adapter[] adapters = {new BookingRecentAdapter(activity, bookings, null, manager),
                new BookingCompletedAdapter(activity, bookings, null, manager),
                new BookingCancelledAdapter(activity, bookings, null, manager), new NotificationAdapter(activity, notices, manager)};
        for (RecyclerView.Adapter adapter : adapters) {
            // The notification adapter falls back to ic_notification and the three booking
            // adapters fall back to ic_car_placeholder.
            int placeholder = adapter instanceof NotificationAdapter ? R.drawable.ic_notification : R.drawable.ic_car_placeholder;
            // A FrameLayout serves as the parent for inflation, with view type 0.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            ImageView image = holder.itemView.findViewById(R.id.image);
            adapter.onBindViewHolder(holder, 0);
            // Picasso hands its pictures over in batches after 200 ms of the (paused) clock.
            TestSupport.until(() -> {
                // Each check moves the paused clock 50 ms so Picasso can deliver the downloaded
                // picture in place of the placeholder.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != placeholder;
            });
            // Rebinding the same holder to the item without a picture must bring back the
            // placeholder rather than keep the recycled picture.
            adapter.onBindViewHolder(holder, 1);
            assertEquals(placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void cancelledPageShowsAServerErrorAndOutlivesTheUserLeaving() throws Exception {
        String[] booking = bookWithNewUser(1);
        // The booking is cancelled first so the Cancelled page has a row to fetch.
        assertEquals(200, json(api.sendCancelCarBooking(Integer.parseInt(booking[0]), Integer.parseInt(booking[0]), "", "en")).getInt("status"));
        HomeActivity activity = openBookings(Robolectric.buildActivity(HomeActivity.class).setup().get());
        TabLayout tabs = shown(activity).getView().findViewById(R.id.tabs);
        try {
            // The failing client is set before the tab is selected, so the page's first request
            // meets the 500.
            AtomicInteger ran = TestSupport.failingClient(ApiClient.class, 500);
            tabs.getTabAt(2).select();
            TestSupport.until(() -> ran.get() > 0);
            assertEquals(activity.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
            // Going back to Recent first lets a second selection of Cancelled send a new request,
            // this time to a client given 0 in place of a status. The test passes if nothing
            // throws.
            tabs.getTabAt(0).select();
            TestSupport.leaveBeforeTheReply(activity, TestSupport.failingClient(ApiClient.class, 0), () -> tabs.getTabAt(2).select());
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    @Test
    public void reviewOutlivesTheUserLeavingWhileItIsSent() throws Exception {
        bookWithNewUser(-1);
        HomeActivity activity = openBookings(Robolectric.buildActivity(HomeActivity.class).setup().get());
        try {
            // Each round opens the review form anew from the Completed list and submits it with a
            // different failing client.
            for (int status : new int[]{500, 0}) {
                row(completedList(activity)).findViewById(R.id.tvReview).performClick();
                TestSupport.until(() -> shown(activity) instanceof ReviewFragment);
                View review = shown(activity).getView();
                ((EditText) review.findViewById(R.id.etReviewComment)).setText("Clean car");
                ((RatingBar) review.findViewById(R.id.rBar)).setRating(4);
                TestSupport.leaveBeforeTheReply(activity, TestSupport.failingClient(ApiClient.class, status),
                        () -> review.findViewById(R.id.btnReviewSubmit).performClick());
            }
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    @Test
    public void notificationsShowAServerErrorAndOutliveTheUserLeaving() throws Exception {
        // Only the login flag is saved and no user is registered, since every request here goes to
        // a failing client.
        SharedPreferenceUtility.getInstance().save("is_login", true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        try {
            // An error status with the screen shown, then an error status and a failure after the user left.
            for (int i = 0; i < 3; i++) {
                // Rounds 0 and 1 answer 500, and round 2 answers 0.
                AtomicInteger ran = TestSupport.failingClient(ApiClient.class, i < 2 ? 500 : 0);
                activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0));
                // Running the pending transactions sends the fragment's request now, while the
                // failing client is in place. The real client is restored right after.
                activity.getSupportFragmentManager().executePendingTransactions();
                TestSupport.restoreClient(ApiClient.class);
                if (i > 0) {
                    // From round 1 on, the notifications fragment is popped before the reply is
                    // handled, so the reply arrives with the screen gone.
                    activity.getSupportFragmentManager().popBackStackImmediate();
                }
                TestSupport.until(() -> ran.get() > 0);
                if (i == 0) {
                    // Only round 0 still has the screen up, so only that round checks the error
                    // toast.
                    assertEquals(activity.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    @Test
    public void dataMessagePostsANotificationThatOpensHome() {
        // The intent carries only title and body extras, and startCommand hands it to the service
        // as a delivered message.
        Intent message = new Intent(RuntimeEnvironment.getApplication(), FCMCallbackService.class)
                .putExtra("title", "Booking confirmed").putExtra("body", "Your Toyota Yaris is ready.");
        Robolectric.buildService(FCMCallbackService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted, with the message's title and body as its texts.
        assertEquals(1, posted.size());
        assertEquals("Booking confirmed", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your Toyota Yaris is ready.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, and that
        // intent must open HomeActivity.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Registers and logs in a new user as the app does and saves what LoginActivity saves; then
     * books car 1 (Kuwait City, 8 a day) for two days in the past (when -1) or in the future (1),
     * or today from midnight to 11:30 PM (0, a trip under way), with the calls and fields of
     * BookFragment, MainDriverDetail and FinalPreviewFragment. Returns id, start, end.
     */
    private String[] bookWithNewUser(int when) throws Exception {
        api = ApiClient.getClient().create(ApiInterface.class);
        // nanoTime makes the address and device token differ on each call, so registration does
        // not meet an earlier user.
        email = "mb" + System.nanoTime() + "@example.com";
        String token = "device-" + System.nanoTime();
        // dataflow 1 marks success in these replies.
        assertEquals(1, json(api.getRegister("Mona Saleh", email, "secret12", "55512345", "android", token, "en", "0", "965")).getInt("dataflow"));
        JSONObject user = json(api.getLogin(email, "secret12", token, "android", "en")).getJSONObject("response");
        userId = user.getInt("userid");
        // These values are saved before any activity is built, so a HomeActivity built afterwards
        // sees this user as logged in.
        SharedPreferenceUtility.getInstance().save("is_login", true);
        SharedPreferenceUtility.getInstance().save("user_id", userId);
        SharedPreferenceUtility.getInstance().save("username", user.getString("username"));
        SharedPreferenceUtility.getInstance().save("user_email", email);

        // The offset runs from 1000 to 40999 days, which keeps bookings of different runs apart
        // for the same car. For example, when = 1 with days = 1500 starts 1500 days from today,
        // while when = 0 always starts today.
        int days = 1000 + new Random().nextInt(40000);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        LocalDate start = LocalDate.now().plusDays(when * days);
        String from = start.format(format);
        // With when = 0 the booking ends the same day; otherwise it ends two days after its start.
        String to = start.plusDays(when == 0 ? 0 : 2).format(format);
        String pickUp = when == 0 ? "12:00 AM" : "10:00 AM";
        String dropOff = when == 0 ? "11:30 PM" : "10:00 AM";
        // The first argument is the price: 8 for the one-day trip and 16 for the two-day ones, at
        // 8 a day.
        JSONObject booked = json(api.getCarBooking(when == 0 ? "8" : "16", "", "0", "0", "0", "0", "0", "1", "1", "1", "1", from, to,
                pickUp, dropOff, String.valueOf(userId), "1", "en", "", "", "", ""));
        // If dataflow is not 1, the reply's message becomes the assertion's failure text.
        assertEquals(booked.optString("message"), 1, booked.getInt("dataflow"));
        JSONObject model = booked.getJSONObject("response");
        // The booking id comes back as Variable4 and is passed to both the driver call and the
        // final call.
        String id = model.getString("Variable4");
        JSONObject driver = json(api.getDriverDetail("Mona Saleh", email, "55512345", "30", "P1234567", "L7654321", id, "2801234567", "en", "1", userId));
        assertEquals(driver.optString("message"), 1, driver.getInt("dataflow"));
        // The final call reuses the customer, car, user, company and amount from the booking
        // reply.
        JSONObject confirmed = json(api.finalBooking("1", model.getString("customer_id"), id, model.getString("car_id"), model.getString("username"),
                model.getString("companyname"), from, to, pickUp, dropOff, "1", model.getString("amount"), "en"));
        assertEquals(confirmed.optString("message"), 1, confirmed.getInt("dataflow"));
        return new String[]{id, from, to};
    }

    /**
     * execute runs the call on this thread. Replies declared as a raw ResponseBody are read as
     * text, and typed replies are turned back into JSON through Gson, so both reach the tests as a
     * JSONObject.
     */
    private static JSONObject json(Call<?> call) throws Exception {
        Object body = call.execute().body();
        return new JSONObject(body instanceof okhttp3.ResponseBody ? ((okhttp3.ResponseBody) body).string() : new com.google.gson.Gson().toJson(body));
    }

    /**
     * Selects the drawer's bookings entry directly and waits until the pager sits in the container
     * with its view made.
     */
    private static HomeActivity openBookings(HomeActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_bookings));
        TestSupport.until(() -> shown(activity) instanceof BookingPagerFragment && shown(activity).getView() != null);
        return activity;
    }

    /**
     * Switches to the Completed tab, then waits first for that page's view and then for its single
     * row.
     */
    private static RecyclerView completedList(HomeActivity activity) {
        BookingPagerFragment pager = (BookingPagerFragment) shown(activity);
        ((TabLayout) pager.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        TestSupport.until(() -> list(pager, BookingCompletedFragment.class) != null);
        RecyclerView completed = list(pager, BookingCompletedFragment.class);
        TestSupport.until(() -> completed.getAdapter() != null && completed.getAdapter().getItemCount() == 1);
        return completed;
    }

    /**
     * Returns the fragment now in the main container, or null if there is none.
     */
    private static Fragment shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Searches the pager's child fragments for a page of the given class whose view exists. It
     * returns null while there is none, and the callers' waits depend on that.
     */
    private static RecyclerView list(BookingPagerFragment pager, Class<?> page) {
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    /** Lays the list out as the screen would and gives its first row. */
    private static View row(RecyclerView list) {
        // RecyclerView makes no child rows until it is measured and laid out. 1080 by 4000 pixels
        // is tall enough for the two rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
