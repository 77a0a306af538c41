/*
 * Robolectric tests drive HomeActivity's search screen through helpers that act as a user would.
 * open waits for the area spinners, pickRange runs RangeSelectorActivity and hands its result
 * back, pickTimes answers the time picker, and search picks an area, types an age and taps search.
 * Results are read off the car list by binding its rows one at a time, and the fragment in
 * R.id.container tells which screen is shown. Every wait goes through TestSupport.until, which
 * idles the paused main looper, and tests that swap ApiClient's Retrofit put it back in a finally
 * block so later tests reach the usual server.
 */
package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.lank.activity.HomeActivity;
import com.dev.lank.activity.RangeSelectorActivity;
import com.dev.lank.adapters.CarListingAdapter;
import com.dev.lank.fragment.BookFragment;
import com.dev.lank.fragment.CarListingFragment;
import com.dev.lank.fragment.FilterFragment;
import com.dev.lank.fragment.SearchFragment;
import com.dev.lank.model.CarListingResponseModel;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.util.CenteredToolbar;
import com.dev.lank.util.Utills;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;


/** Search from HomeActivity, the car list with its pages, the filter, and the search checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest {
    /**
     * Set by open, or by a test that builds HomeActivity itself; current, getString and every
     * helper except the static names, navigation and shows read it, so it must be set first.
     */
    private HomeActivity activity;

    /**
     * Runs once before the class's tests; startServers returns at once when something already
     * listens on its port, so the server process is shared rather than started again.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void searchWithRangeTimesAreaAndAgeListsCarsAndScrollingLoadsNextPage() {
        open();
        pickRange(1, 3);
        pickTimes(10, 14);
        search(0, "30");
        // Days one and three after today, 10:00 to 14:00, area 0 and age 30 must give exactly five
        // cars in the first reply.
        RecyclerView list = cars(5);
        assertTrue(shows(activity.findViewById(R.id.toolbar), getString(R.string.car_listing_title)));
        // The wait expects scrolling to the last of the five rows to bring in the next page,
        // taking the total from five to seven.
        list.scrollToPosition(4);
        TestSupport.until(() -> list.getAdapter().getItemCount() == 7);
        List<String> names = names(list);
        assertEquals("Toyota Yaris", names.get(0));
        assertTrue(names.contains("Toyota Land Cruiser") && names.contains("Suzuki Alto"));

        // names scrolled the list to its end, so row 0 may have been recycled; scrolling back and
        // waiting for its holder gives a row that can be clicked.
        list.scrollToPosition(0);
        TestSupport.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.until(() -> current() instanceof BookFragment);
    }

    @Test
    public void filterFromTheListNarrowsIt() {
        searchFiveCars();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Waiting for item 1 to be shown and item 0 hidden makes sure the list screen's menu is in
        // place before item 1 is triggered.
        TestSupport.until(() -> menu.getItem(1).isVisible() && !menu.getItem(0).isVisible());
        assertTrue(menu.performIdentifierAction(menu.getItem(1).getItemId(), 0));
        TestSupport.until(() -> current() instanceof FilterFragment);

        ExpandableListView categories = activity.findViewById(R.id.categories);
        categories.expandGroup(2);
        // Expanding is laid out only when the looper runs, so the wait for more than six children
        // ensures the child rows exist before one is looked up.
        TestSupport.until(() -> categories.getChildCount() > 6);
        // The packed (group 2, child 2) position becomes a flat list position; subtracting the
        // first visible position turns it into an index among the view's children.
        int position = categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2));
        View row = categories.getChildAt(position - categories.getFirstVisiblePosition());
        assertEquals(getString(R.string.premium), ((TextView) row.findViewById(R.id.list_item_text_child)).getText().toString());
        assertEquals(getString(R.string.premium), categories.getItemAtPosition(position).toString());
        categories.performItemClick(row, position, categories.getItemIdAtPosition(position));
        activity.findViewById(R.id.btnFilterApply).performClick();
        RecyclerView list = activity.findViewById(R.id.list);
        // The filtered list comes back asynchronously, so the test waits for a visible list with
        // an adapter before counting one car.
        TestSupport.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("[Mercedes-Benz E-Class]", names(list).toString());
    }

    @Test
    public void recycledRowShowsTheLogoOfACarThatHasOne() {
        open();
        ArrayList<CarListingResponseModel> cars = new ArrayList<>();
        // The first model has an empty logo and the second a URL, so one holder is bound first
        // without a logo and then with one.
        for (String logo : new String[]{"", "http://127.0.0.1:8088/images/company/1.png"}) {
            cars.add(new Gson().fromJson("{\"Company_Logo\":\"" + logo + "\"}", CarListingResponseModel.class));
        }
        CarListingAdapter adapter = new CarListingAdapter(activity, cars, null, activity.getSupportFragmentManager());
        // The FrameLayout serves only as the parent for inflating the row, with view type 0.
        CarListingAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.INVISIBLE, holder.mSuppilerImage.getVisibility());
        // Rebinding the same holder checks that the INVISIBLE left by the first bind is undone
        // when the next car has a logo.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.mSuppilerImage.getVisibility());
    }

    @Test
    public void resultsAndFilterShowABackArrowThatGoesBackAndSearchsIconOpensTheDrawer() {
        searchFiveCars();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // On the results screen the navigation icon must be a back arrow, not the drawer's
        // DrawerArrowDrawable.
        assertFalse(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        Menu menu = toolbar.getMenu();
        TestSupport.until(() -> menu.getItem(1).isVisible());
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        TestSupport.until(() -> current() instanceof FilterFragment);
        assertFalse(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        navigation(toolbar).performClick();
        TestSupport.until(() -> current() instanceof CarListingFragment);
        // The first back tap leaves the filter for the list and the second leaves the list for the
        // search screen, where the drawer icon returns.
        navigation(toolbar).performClick();
        TestSupport.until(() -> current() instanceof SearchFragment);
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        navigation(toolbar).performClick();
        // Robolectric draws nothing, so the drawer's slide is moved on by hand once it has run its time.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        TestSupport.until(() -> drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void searchChecksShowTheirMessagesAndAreaAndAgeDecideTheList() {
        open();
        // With no range picked, the search is refused with the from-date message and the screen
        // stays.
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(getString(R.string.from_date_validation), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof SearchFragment);

        // A one-day range from 15:00 to 11:00 ends before it starts, which gives the time message.
        pickRange(2, 2);
        pickTimes(15, 11);
        search(0, "30");
        assertEquals(getString(R.string.time_validation), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof SearchFragment);

        pickTimes(9, 11);
        // Area 1 with an empty age is refused before any request; ages 24 and 20 then decide
        // between one car and none.
        search(1, "");
        assertEquals(getString(R.string.enter_driver_age), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof SearchFragment);
        search(1, "24");
        assertEquals("[Chevrolet Tahoe]", names(cars(1)).toString());
        // The later searches pick no dates or times again, so they rely on the search screen
        // keeping them after coming back from the list.
        activity.getSupportFragmentManager().popBackStackImmediate();
        search(1, "20");
        // The empty reply arrives asynchronously, so the test waits for the literal toast text
        // instead of reading it at once.
        TestSupport.until(() -> "No cars are available for this search.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void countryAndAreaErrorStatusShowsTheServerError() throws Exception {
        // Every ApiClient call now gets status 500 with no body; the counter holds how many
        // callbacks have run on the main thread.
        AtomicInteger ran = TestSupport.failingClient(ApiClient.class, 500);
        try {
            activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Building the activity starts its requests, and the test waits for at least four
            // callbacks before it checks the toast.
            TestSupport.until(() -> ran.get() >= 4);
            assertEquals(getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
            assertTrue(current() instanceof SearchFragment);
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    @Test
    public void repliesThatComeAfterTheUserLeftASearchScreenAreDropped() throws Exception {
        open();
        // A failure, then the stand-in's replies, reach a search screen the user has left; the
        // screen shown again below it asks as well, so eight callbacks run each time.
        leaveASearch(TestSupport.failingClient(ApiClient.class, 0));
        // The app's own base_url keeps the usual replies while still counting them, so replies
        // that succeed are checked as well as failures.
        leaveASearch(TestSupport.countingClient(ApiClient.class, getString(R.string.base_url)));
        assertTrue(current() instanceof SearchFragment);
    }

    /**
     * Pushes a fresh SearchFragment and pops it at once, so its requests are answered after it has
     * left; the finally block restores ApiClient even when the wait times out.
     */
    private void leaveASearch(AtomicInteger ran) throws Exception {
        try {
            Utills.replaceFragment(new SearchFragment(), activity.getSupportFragmentManager());
            // Running the replacement now creates the new screen, and the pop that follows removes
            // it; callbacks are posted to the paused main looper, so none can run before the pop.
            activity.getSupportFragmentManager().executePendingTransactions();
            activity.getSupportFragmentManager().popBackStackImmediate();
            TestSupport.until(() -> ran.get() >= 8);
        } finally {
            TestSupport.restoreClient(ApiClient.class);
        }
    }

    @Test
    public void rangeSelectorShowsThePickedRangeAgainAndAThirdTapStartsOver() {
        open();
        pickRange(1, 3);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // pickRange(1, 3) started on tomorrow, so the first date shows tomorrow's day of the
        // month.
        assertEquals(new SimpleDateFormat("dd").format(day.getTime()), ((TextView) activity.findViewById(R.id.tv_first_date)).getText().toString());
        activity.findViewById(R.id.layout_end_date).performClick();
        // Tapping the end date opens the selector again, and its intent carries the range picked
        // before.
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        RangeSelectorActivity selector = Robolectric.buildActivity(RangeSelectorActivity.class, again).setup().get();
        assertEquals(new SimpleDateFormat("EEE dd MMM").format(day.getTime()), ((TextView) selector.findViewById(R.id.pickupDate)).getText().toString());
        day.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(new SimpleDateFormat("EEE dd MMM").format(day.getTime()), ((TextView) selector.findViewById(R.id.deliveryDate)).getText().toString());

        ListView days = selector.findViewById(R.id.calendar_view);
        // Positions 2 and 4 make a range and the third tap, 6, starts over; day then goes from
        // today plus 1, to plus 3, to plus 6, which is where START must fall.
        for (int position : new int[]{2, 4, 6}) {
            days.performItemClick(null, position, position);
        }
        selector.findViewById(R.id.selcetDate).performClick();
        Intent result = shadowOf(selector).getResultIntent();
        day.add(Calendar.DAY_OF_MONTH, 3);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(day.getTime()), new SimpleDateFormat("yyyyMMdd").format(new Date(result.getLongExtra("START", 0))));
        // Different defaults (0 and 1) stop missing extras from passing as equal, so START equals
        // END only when both are present and the range is a single day.
        assertEquals(result.getLongExtra("START", 0), result.getLongExtra("END", 1));
    }

    @Test
    public void toolbarShowsATitleFromItsLayoutAStyledTitleAndClearsIt() {
        open();
        // The attribute set gives the toolbar the title "LANK", yet the check expects the search
        // string to be shown among its children.
        CenteredToolbar declared = new CenteredToolbar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.title, "LANK").build());
        assertTrue(shows(declared, getString(R.string.search)));
        CenteredToolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title is a Spanned with bold text; shows compares toString, so the styling does not
        // stop the match.
        toolbar.setTitle(Html.fromHtml("<b>Kuwait City</b>"));
        assertTrue(shows(toolbar, "Kuwait City"));
        toolbar.setTitle(null);
        assertFalse(shows(toolbar, "Kuwait City"));
    }

    @Test
    public void rangePickedOnAnEarlierDayIsShownAgainFromToday() {
        Calendar day = Calendar.getInstance();
        String today = new SimpleDateFormat("EEE dd MMM").format(day.getTime());
        // Start is two days ago, and adding 4 makes the end two days after today.
        day.add(Calendar.DAY_OF_MONTH, -2);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 4);
        Intent again = new Intent().putExtra("START", start).putExtra("END", day.getTimeInMillis());
        RangeSelectorActivity selector = Robolectric.buildActivity(RangeSelectorActivity.class, again).setup().get();
        // The start, already past, is shown as today, while the end is shown unchanged.
        assertEquals(today, ((TextView) selector.findViewById(R.id.pickupDate)).getText().toString());
        assertEquals(new SimpleDateFormat("EEE dd MMM").format(day.getTime()), ((TextView) selector.findViewById(R.id.deliveryDate)).getText().toString());
    }

    private void open() {
        // setup runs create, start and resume; waiting for both spinners' adapters ensures the
        // search screen can be used before a test touches it.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Spinner area = activity.findViewById(R.id.et_pick_location_area);
        Spinner drop = activity.findViewById(R.id.et_drop_location_area);
        TestSupport.until(() -> area.getAdapter() != null && drop.getAdapter() != null);
    }

    /** Opens the range selector from the search screen, taps two days (positions from today) and hands the result back. */
    private void pickRange(int first, int last) {
        activity.findViewById(R.id.layout_start_date).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric does not launch started activities, so the test checks the target, builds
        // the selector from the captured intent, and passes its result back itself.
        assertEquals(RangeSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        RangeSelectorActivity selector = Robolectric.buildActivity(RangeSelectorActivity.class, started.intent).setup().get();
        ListView days = selector.findViewById(R.id.calendar_view);
        days.performItemClick(null, first, first);
        // Equal positions are tapped once, giving a one-day range, as in pickRange(2, 2).
        if (last != first) {
            days.performItemClick(null, last, last);
        }
        selector.findViewById(R.id.selcetDate).performClick();
        // isFinishing confirms the confirm button ended the selector, so its result intent is the
        // final one.
        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /** Taps each time label and answers the time picker as the dialog would. */
    private void pickTimes(int startHour, int endHour) {
        SearchFragment search = (SearchFragment) current();
        activity.findViewById(R.id.tv_start_time).performClick();
        // Each label is tapped first so the dialog exists; onTimeSet is then called by hand with
        // the hour, zero minutes and zero seconds.
        search.onTimeSet(picker(), startHour, 0, 0);
        activity.findViewById(R.id.tv_end_time).performClick();
        search.onTimeSet(picker(), endHour, 0, 0);
    }

    private TimePickerDialog picker() {
        // The dialog is a platform fragment, not a support one, so that manager's pending
        // transactions must run before the lookup by tag can find it.
        activity.getFragmentManager().executePendingTransactions();
        TimePickerDialog dialog = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        // The dialog is dismissed before its listener is called by hand, leaving no dialog open.
        dialog.dismiss();
        return dialog;
    }

    private void search(int area, String age) {
        Spinner areas = activity.findViewById(R.id.et_pick_location_area);
        TestSupport.until(() -> areas.getAdapter() != null);
        areas.setSelection(area);
        TestSupport.until(() -> areas.getSelectedItemPosition() == area);
        // AdapterView posts its selection callback, so idling here lets the search screen see the
        // new area before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_driver_age)).setText(age);
        activity.findViewById(R.id.btn_search).performClick();
        // A condition that is always true idles the looper once, running the work the click posted
        // without waiting for anything.
        TestSupport.until(() -> true);
    }

    /** Searches Kuwait City for days 1 to 2, 9:00 AM both, at age 40: five cars. */
    private void searchFiveCars() {
        open();
        pickRange(1, 2);
        pickTimes(9, 9);
        search(0, "40");
        cars(5);
    }

    private RecyclerView cars(int count) {
        TestSupport.until(() -> current() instanceof CarListingFragment);
        RecyclerView list = activity.findViewById(R.id.list);
        // Waiting for at least count and then asserting equality makes a larger page fail at once;
        // a smaller one times out after ten seconds.
        TestSupport.until(() -> list.getAdapter().getItemCount() >= count);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /** The car names of the list's rows, bound one by one. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows that are laid out have holders, so each row is scrolled into view and
            // waited for before its name is read.
            list.scrollToPosition(i);
            final int position = i;
            TestSupport.until(() -> list.findViewHolderForAdapterPosition(position) != null);
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    /** The toolbar's navigation button, which shows its navigation icon. */
    private static View navigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button is found by its drawable being the very icon the toolbar
            // reports; if no child matches, the test fails.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return child;
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Searches the view tree depth first and returns true as soon as any TextView's plain text
     * equals text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Fragment current() {
        // The screen a test checks is whichever fragment now sits in R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String getString(int id) {
        // Strings are read through the activity so they match the text shown; activity must be set
        // first.
        return activity.getString(id);
    }
}
