/*
 * Builds the car search form: pickup and drop country and area spinners filled by four
 * asynchronous API calls, a date range picked in a separate activity, start and end times from a
 * time picker dialog, and a driver age field. The chosen values collect in the start and end
 * Calendars and in the public static fetch* strings, written mainly by onTimeSet and setDateNew.
 * onSearchClick validates those strings, and fetchCarListing converts their digits and passes them
 * in a Bundle to CarListingFragment. isFirstClicked decides whether the next time update targets
 * the start or the end, so it is set before onTimeSet runs or a picker opens. On first creation
 * both times default to 18:00 today, or to the first half hour at or after now if that has passed,
 * and the day tiles show "-" until a range comes back.
 */
package com.dev.lank.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dev.lank.R;
import com.dev.lank.activity.RangeSelectorActivity;
import com.dev.lank.model.CountryResponseModel;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives time picks through onTimeSet and every registered view click through onClick; both
 * listeners are this fragment instance itself rather than separate objects.
 */
public class SearchFragment extends BaseFragment implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {
    private static final String TAG = "SearchFragment";
    /**
     * Request code for RangeSelectorActivity; onActivityResult reads the START and END extras only
     * for results carrying this code.
     */
    private static final int REQ_CODE_SELECT_DATE_RANGE = 574;
    Switch mSwitchSameLocation;
    private CheckBox cbDriverAge;
    EditText mEtDriverAge;
    Spinner mEtDropLocationCountry, mEtDropLocationArea, mEtPickLocationArea, mEtPickLocationCountry;
    LinearLayout mEtDropLocation, mLayoutStartDate, mLayoutEndDate, mLayoutStartDate1, mLayoutEndDate1;
    /**
     * mLanguageType is "ar" or "en" and is sent with every country and area request; StartTimeText
     * and EndTimeText keep the time labels so onViewCreated can put them back when the view is
     * rebuilt.
     */
    String mLanguageType, StartTimeText, EndTimeText;
    TextView mTvStartTime, mTvEndTime, mTvFirstDate, mTvSecondDate, mTvFirstDayMonth, mTvSecondDayMonth;
    private Button mButtonSearch;
    /**
     * Request codes for the place autocomplete screen; onActivityResult only logs the place or
     * status returned under them.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE_PICK = 1, PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP = 2;
    Calendar myCalendar;
    boolean isArabic;
    /**
     * Static, so the values outlive this fragment instance and are shared by every instance.
     * onTimeSet, setDateNew, setCurrentDateAndTime and the spinner listeners write them,
     * onSearchClick checks them, and fetchCarListing sends them on. Dates are yyyy/MM/dd and times
     * hh:mm a.
     */
    public static String fetchStartDate, fetchCountry,fetchEndDate, fetchPickAreaId, fetchStartTime, fetchEndTime, fetchDriverAge, fetchDropAreaId;
    private ImageView imgAr, imgEn;
    public View viewLine;
    /**
     * Copies of the last values written by setDateNew and onTimeSet; setCurrentDateAndTime copies
     * them back into the fetch* fields. returnOnlyStartDate and returnOnlyEndDate hold the
     * day-number text of the two date tiles.
     */
    String returnStartDate, returnEndDate, returnStartTime, returnEndTime, returnOnlyStartDate, returnOnlyEndDate;
    Date stTime;
    /**
     * start and end each get their date (year, month, day) from the range picker and their time
     * (hour, minute, second) from the time picker, and each half can be written separately; no
     * code here sets them back to null.
     */
    private Calendar start;
    private Calendar end;
    private LinearLayout layout_from, layout_to;
    /**
     * True means the next onTimeSet call writes the start time, false means the end time; onClick
     * and the default-time setup set it right before the picker opens or onTimeSet is called.
     */
    boolean isFirstClicked = true;
    /**
     * Parallel lists: the *List entries hold the ids and the *NameList entries hold the spinner
     * labels at the same index. The Drop lists mirror the pickup lists for the drop spinners.
     */
    ArrayList<CountryResponseModel> CountryList = new ArrayList<>();
    ArrayList<String> CountryNameList = new ArrayList<>();
    ArrayList<CountryResponseModel> AreaList = new ArrayList<>();
    ArrayList<String> AreaNameList = new ArrayList<>();
    ArrayList<CountryResponseModel> CountryListDrop = new ArrayList<>();
    ArrayList<String> CountryNameListDrop = new ArrayList<>();
    ArrayList<CountryResponseModel> AreaListDrop = new ArrayList<>();
    ArrayList<String> AreaNameListDrop = new ArrayList<>();
    /**
     * Becomes true only once a date range comes back from RangeSelectorActivity; until then the
     * day tiles show "-", search is refused and a start time picked in the dialog is copied to the
     * end time.
     */
    boolean isDateSelected = false;
    /**
     * Set the first time the user picks an end time in the dialog; from then on, picking a start
     * time no longer overwrites the end time.
     */
    boolean isEndTimeSelectedManually = false;


    public SearchFragment() {
        // Required empty public constructor
    }


    /**
     * Wires the activity's toolbar and drawer, picks the language, binds the views (which also
     * starts the spinner requests) and seeds the start and end times before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // The toolbar, divider and drawer belong to the hosting activity, so they are looked up
        // through getActivity() and not in the inflated view.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        viewLine = getActivity().findViewById(R.id.line);
        imgAr = view.findViewById(R.id.img_ar);
        imgEn = view.findViewById(R.id.img_en);

        toolbar.setTitle(getString(R.string.search));
        toolbar.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        // initialize calenderinstance
        myCalendar = Calendar.getInstance();
        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the drawer to the toolbar's navigation button; syncState makes its icon
        // match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Stored flag with a default of false, so English is used until the preference is set.
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        setHasOptionsMenu(true);

        // These calls leave the toolbar and divider visible and the drawer unlocked, replacing the
        // hidden and locked state set a few lines above.
        toolbar.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.VISIBLE);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // mLanguageType must be set before initializeViews, because that method starts the four
        // requests that send it. Only the image matching the language stays visible.
        if (isArabic) {
            mLanguageType = "ar";
            imgAr.setVisibility(View.VISIBLE);
            imgEn.setVisibility(View.GONE);        }
        else {
            mLanguageType = "en";
            imgAr.setVisibility(View.GONE);
            imgEn.setVisibility(View.VISIBLE);        }
        // Binds every view and starts the country and area requests, so the switch and text views
        // used below are non-null only after this call.
        initializeViews(view);


        // Checked shows the drop-location block and unchecked hides it; nothing else in this class
        // reads the switch.
        mSwitchSameLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtDropLocation.setVisibility(View.VISIBLE);
                } else {
                    mEtDropLocation.setVisibility(View.GONE);
                }

            }
        });
        // Reset so the first onTimeSet call below writes the start time.
        isFirstClicked = true;

        // Default reference for the start: today at 18:00:00. Seconds are zeroed so the half-hour
        // steps below land on exact boundaries.
        Calendar refCal = Calendar.getInstance();
        refCal.set(Calendar.HOUR_OF_DAY, 18);//00 - 23
        refCal.set(Calendar.MINUTE, 0);// 0
        refCal.set(Calendar.SECOND, 0);// 0

        Calendar calCurrent = Calendar.getInstance();//Calendar.getInstance make object of current DateTime

        // A non-null start means this instance already ran this setup or got a user pick, for
        // example after returning from the listing screen through the back stack. Only the start
        // time is re-applied; the end label comes back from EndTimeText in onViewCreated.
        if (start != null) {
            onTimeSet(null, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
        } else if (refCal.getTimeInMillis() < calCurrent.getTimeInMillis()) {
            do
                //set nearest 30 minute broundry and check again
                jumpToNextComplete30Minute(refCal);
            while (refCal.getTimeInMillis() < calCurrent.getTimeInMillis());

            // start time, then the same value for the end time
            onTimeSet(null, refCal.get(Calendar.HOUR_OF_DAY), refCal.get(Calendar.MINUTE), refCal.get(Calendar.SECOND));
            // A null dialog marks these as programmatic calls, so onTimeSet neither copies the
            // start to the end nor sets isEndTimeSelectedManually. Flipping the flag makes the
            // second call write the same time into end, and restoring it keeps start as the
            // default target.
            isFirstClicked = false;
            onTimeSet(null, refCal.get(Calendar.HOUR_OF_DAY), refCal.get(Calendar.MINUTE), refCal.get(Calendar.SECOND));
            isFirstClicked = true;
        } else {
            // start time, then the same value for the end time
            onTimeSet(null, refCal.get(Calendar.HOUR_OF_DAY), refCal.get(Calendar.MINUTE), refCal.get(Calendar.SECOND));
            // Same two-step seeding when 18:00 is still ahead, so both times start at 18:00, shown
            // as 06:00 PM.
            isFirstClicked = false;
            onTimeSet(null, refCal.get(Calendar.HOUR_OF_DAY), refCal.get(Calendar.MINUTE), refCal.get(Calendar.SECOND));
            isFirstClicked = true;
        }


        // Runs with isFirstClicked true, so it only copies the return* values into the fetch*
        // fields. On first creation returnStartDate is still null here; the date strings are
        // filled by setDateNew in onViewCreated.
        setCurrentDateAndTime();
        return view;
    }

    /**
     * Runs after onCreateView returns. Because onTimeSet has already created start and end,
     * setDateNew runs here on every creation and writes the yyyy/MM/dd fetch dates; with no range
     * chosen, the day tiles still show "-".
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (start != null && end != null)
            setDateNew();

        // Puts back the labels kept from an earlier view of this instance; on first creation
        // onTimeSet has just written them.
        if (StartTimeText != null) {
            mTvStartTime.setText(StartTimeText);
        }
        if (EndTimeText != null) {
            mTvEndTime.setText(EndTimeText);
        }
        Utills.setMandatorySign(mEtDriverAge);

    }

    /**
     * Moves the calendar to the next half-hour boundary after its current minute: 18:10 becomes
     * 18:30, and 18:30 or 18:45 becomes 19:00. Seconds are left as they are. At 23:30 or later the
     * hour add carries into the next day at 00:00, so the loop in onCreateView always moves
     * forward and ends.
     */
    private void jumpToNextComplete30Minute(Calendar calendar) {
        int minutes = calendar.get(Calendar.MINUTE);//0 -59
        if (minutes < 30) {
            calendar.set(Calendar.MINUTE, 30);
        } else if (minutes >= 30) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
        }
    }

    /**
     * Fills the two date tiles from today's date. Depending on isFirstClicked, it either copies
     * the return* values into the fetch* fields or rebuilds them from the current date and time.
     * The day number shows "-" until a range is selected.
     */
    private void setCurrentDateAndTime() {
        if (!isDateSelected){
            mTvFirstDate.setText("-");
        }else {
            // Today's day of month, shown only once a range exists.
            mTvFirstDate.setText(String.valueOf(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
        }
        // Weekday in capitals, two spaces, a bar, two spaces, then the short month name, all from
        // today's date in the default locale; setDateNew builds the same label with one space on
        // each side of the bar.
        mTvFirstDayMonth.setText(String.valueOf(new SimpleDateFormat("EEE").format(Calendar.getInstance().getTime())).toUpperCase() + "  |  "+new SimpleDateFormat("MMM").format(Calendar.getInstance().getTime()));
        if (!isDateSelected){
            mTvSecondDate.setText("-");
        }else {
            mTvSecondDate.setText(String.valueOf(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
        }
        mTvSecondDayMonth.setText(String.valueOf(new SimpleDateFormat("EEE").format(Calendar.getInstance().getTime())).toUpperCase() + "  |  " +new SimpleDateFormat("MMM").format(Calendar.getInstance().getTime()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        // isFirstClicked is true when onCreateView calls this method, so the fetch fields take the
        // return* values.
        if (isFirstClicked) {
            fetchStartDate = returnStartDate;
            fetchEndDate = returnEndDate;
            fetchStartTime = returnStartTime;
            fetchEndTime = returnEndTime;
        } else {
            // Puts back the day numbers that setDateNew captured from the tiles.
            mTvFirstDate.setText("" + returnOnlyStartDate);
            mTvSecondDate.setText("" + returnOnlyEndDate);

            // Builds today's date as year/month/day. Calendar.MONTH is zero-based, hence the +1,
            // and the month is not zero-padded (3, not 03), which the lenient yyyy/MM/dd parser in
            // onSearchClick still reads.
            fetchStartDate = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "/" +
                    String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" +
                    new SimpleDateFormat("dd").format(Calendar.getInstance().getTime());
            fetchEndDate = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "/" +
                    String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" +
                    new SimpleDateFormat("dd").format(Calendar.getInstance().getTime());

            // Both times become the current clock time in hh:mm a, formatted with the default
            // locale.
            fetchStartTime = String.valueOf(dateFormat.format(Calendar.getInstance().getTime()));
            fetchEndTime = String.valueOf(dateFormat.format(Calendar.getInstance().getTime()));
        }
    }

    /**
     * Binds the form views, registers this fragment as the click handler, starts the four spinner
     * requests and sets the initial enabled states. The selection listeners are registered after
     * the requests start, which is still in time because the Retrofit callbacks run later on the
     * main thread.
     */
    private void initializeViews(View view) {


        mSwitchSameLocation = view.findViewById(R.id.switch_return_same_location);
        cbDriverAge = view.findViewById(R.id.switch_drvier_age);
        mEtPickLocationCountry = view.findViewById(R.id.et_pick_location_country);
        mEtDropLocationArea = view.findViewById(R.id.et_drop_location_area);
        mEtDropLocationCountry = view.findViewById(R.id.et_drop_location_country);
        mEtPickLocationArea = view.findViewById(R.id.et_pick_location_area);
        mEtDropLocation = view.findViewById(R.id.et_drop_location);
        mEtDriverAge = view.findViewById(R.id.et_driver_age);
        mLayoutStartDate = view.findViewById(R.id.layout_start_date);
        mLayoutEndDate = view.findViewById(R.id.layout_end_date);
        mTvStartTime = view.findViewById(R.id.tv_start_time);
        mTvEndTime = view.findViewById(R.id.tv_end_time);
        mTvFirstDate = view.findViewById(R.id.tv_first_date);
        mTvFirstDayMonth = view.findViewById(R.id.tv_first_day_month);
        mTvSecondDate = view.findViewById(R.id.tv_second_date);
        mTvSecondDayMonth = view.findViewById(R.id.tv_second_day_month);
        mButtonSearch = view.findViewById(R.id.btn_search);
        mLayoutStartDate1 = view.findViewById(R.id.layout_from);
        mLayoutEndDate1 = view.findViewById(R.id.layout_to);

        // All of these clicks go through onClick, which switches on the view id. mEtDropLocation
        // has no case there, so clicking it only hides the keyboard after the connection check.
        mEtDropLocation.setOnClickListener(this);
        mLayoutStartDate.setOnClickListener(this);
        mLayoutEndDate.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mButtonSearch.setOnClickListener(this);

        // Four independent enqueued calls. Each callback fills its own pair of lists and its own
        // spinner, so they may finish in any order.
        fetchPickupCountry();
        fetchPickupArea();
        fetchDropupCountry();
        fetchDropupArea();

        mTvStartTime.setEnabled(true);
        mTvEndTime.setEnabled(true);
        // The second end-date block stays disabled, with a different background, until setDateNew
        // enables it once a range is chosen.
        mLayoutStartDate1.setEnabled(true);
        mLayoutEndDate1.setEnabled(false);
        mLayoutStartDate.setEnabled(true);
        mLayoutEndDate.setEnabled(true);
        mLayoutEndDate1.setBackgroundColor(Color.parseColor("#772878BD"));
        // Prompt text shown when a spinner opens as a dialog; it is set in English here whatever
        // mLanguageType is.
        mEtPickLocationCountry.setPrompt("Select Country");
        mEtPickLocationArea.setPrompt("Select Area");
        mEtDropLocationCountry.setPrompt("Select Country");
        mEtDropLocationArea.setPrompt("Select Area");

        // The listener position indexes CountryList, which is kept in step with CountryNameList (the adapter
        // data). Both lists must be cleared and filled together.
        mEtPickLocationCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fetchCountry = String.valueOf(CountryList.get(position).getCountryId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // fetchPickAreaId takes the id of the area at the selected index, which relies on AreaList
        // and AreaNameList being filled in the same order. A spinner reports its initial selection
        // after an adapter is set, so the first entry's id is stored without a user pick.
        mEtPickLocationArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fetchPickAreaId = String.valueOf(AreaList.get(position).getCountryId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Same lookup for the drop area spinner through AreaListDrop; fetchDropAreaId stays null
        // until this spinner has an adapter and a selection.
        mEtDropLocationArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fetchDropAreaId = String.valueOf(AreaListDrop.get(position).getCountryId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads pickup areas in mLanguageType and fills AreaList and AreaNameList in matching order. If
     * the list comes back empty, the spinner keeps its old adapter.
     */
    private void fetchPickupArea() {
        // isAdded guards each UI and resource call in this request, since the fragment may be
        // detached by the time a callback runs.
        if (isAdded()) {
            showProgress();
        }
        // Creates the Retrofit service from the shared client and asks for areas in the current
        // language.
        final Call<CountryResponseModel> call = ApiClient.getClient().create(ApiInterface.class).
                getArea(mLanguageType);
        call.enqueue(new Callback<CountryResponseModel>() {
            @Override
            public void onResponse(Call<CountryResponseModel> call, Response<CountryResponseModel> response) {
                try {
                    // The whole callback sits in a catch-all that logs to Crashlytics, so a
                    // failure here only loses this area list.
                    if (isAdded()) {
                        dismissProgress();
                    }
                    if (response.body() == null) {
                        if (isAdded()) {
                            ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Only status 200 together with dataflow 1 counts as data; anything else
                        // shows the server's message.
                        int status = response.body().getStatus();
                        int dataflow = response.body().getDataFlow();
                        String message = response.body().getMessage();

                        if (status == 200 && dataflow == 1) {

                            try {
                                // Both lists are cleared together so the spinner index and the id
                                // index stay aligned.
                                AreaNameList.clear();
                                AreaList.clear();

                                JsonObject object = response.body().getResponse();
                                // The Gson JsonObject is turned into text and parsed again as an
                                // org.json JSONObject. A missing "area" array throws
                                // JSONException, which leaves both lists empty.
                                JsonElement element = new JsonParser().parse(String.valueOf(object));
                                JSONObject json = new JSONObject(String.valueOf(element));
                                JSONArray arr = json.getJSONArray("area");
                                for (int i = 0; i < arr.length(); i++) {
                                    CountryResponseModel cm = new CountryResponseModel();

                                    JSONObject obj = arr.getJSONObject(i);
                                    // optInt gives 0 and optString gives "" when a key is missing,
                                    // so a malformed entry still adds one row to both lists and
                                    // keeps them aligned.
                                    cm.setCountryId(obj.optInt("id"));
                                    String value = obj.optString("value");
                                    cm.setCountryName(value);
                                    AreaList.add(cm);
                                    AreaNameList.add(value);

                                }
                                if (AreaList.size() > 0) {
                                    // The adapter holds AreaNameList itself; setting it triggers
                                    // the spinner's initial selection, which fills
                                    // fetchPickAreaId.
                                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, AreaNameList);
                                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    mEtPickLocationArea.setAdapter(adapter1);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Non-success status: the server's own message is shown as the toast.
                            if (isAdded()) {
                                ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onFailure(Call<CountryResponseModel> call, Throwable t) {
                // Network or conversion failure: the progress is hidden and the generic server
                // error is shown, but only while the fragment is attached.
                if (isAdded()) {
                    dismissProgress();
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Loads countries into CountryList and CountryNameList for the pickup country spinner. This callback has
     * no outer catch, so an exception outside the JSON block is not caught here.
     */
    private void fetchPickupCountry() {
        if (isAdded()) {
            showProgress();
        }
        final Call<CountryResponseModel> call = ApiClient.getClient().create(ApiInterface.class).
                getCountry(mLanguageType);
        call.enqueue(new Callback<CountryResponseModel>() {
            @Override
            public void onResponse(Call<CountryResponseModel> call, Response<CountryResponseModel> response) {
                if (isAdded()) {
                    dismissProgress();
                }
                // Everything after this line touches resources or getActivity(), so a detached
                // fragment drops the response here.
                if (!isAdded()) return;
                if (response.body() == null) {
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {
                    int status = response.body().getStatus();
                    int dataflow = response.body().getDataFlow();
                    String message = response.body().getMessage();

                    // Same success rule as the area requests.
                    if (status == 200 && dataflow == 1) {

                        try {
                            CountryList.clear();
                            CountryNameList.clear();


                            // Same conversion path as fetchPickupArea, reading the "country"
                            // array; a JSONException leaves the country lists empty and the
                            // spinner on its previous adapter.
                            JsonObject object = response.body().getResponse();
                            JsonElement element = new JsonParser().parse(String.valueOf(object));
                            JSONObject json = new JSONObject(String.valueOf(element));
                            JSONArray arr = json.getJSONArray("country");
                            for (int i = 0; i < arr.length(); i++) {
                                CountryResponseModel cm = new CountryResponseModel();

                                JSONObject obj = arr.getJSONObject(i);
                                // The id goes into CountryList at the same index as its label in
                                // CountryNameList; the selection listener depends on that.
                                cm.setCountryId(obj.optInt("id"));
                                String value = obj.optString("value");
                                cm.setCountryName(value);
                                CountryList.add(cm);
                                CountryNameList.add(value);

                            }
                            if (CountryList.size() > 0) {
                                // Setting the adapter makes the spinner select its first entry, so
                                // fetchCountry is filled without a user pick.
                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, CountryNameList);
                                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mEtPickLocationCountry.setAdapter(adapter1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Reached only while the fragment is attached, because of the early return
                        // above.
                        ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }


            }

            @Override
            public void onFailure(Call<CountryResponseModel> call, Throwable t) {
                if (isAdded()) {
                    dismissProgress();
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Same as fetchPickupArea, but fills AreaListDrop and AreaNameListDrop for the drop area spinner.
     */
    private void fetchDropupArea() {
        if (isAdded()) {
            showProgress();
        }
        // Same area request as fetchPickupArea; the result goes into the separate drop lists, so
        // each area spinner holds its own copy.
        final Call<CountryResponseModel> call = ApiClient.getClient().create(ApiInterface.class).
                getArea(mLanguageType);
        call.enqueue(new Callback<CountryResponseModel>() {
            @Override
            public void onResponse(Call<CountryResponseModel> call, Response<CountryResponseModel> response) {
                try {
                    if (isAdded()) {
                        dismissProgress();
                    }
                    if (response.body() == null) {
                        if (isAdded()) {
                            ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        int status = response.body().getStatus();
                        String message = response.body().getMessage();
                        int dataflow = response.body().getDataFlow();

                        // Same success rule; otherwise the server message is shown.
                        if (status == 200 && dataflow == 1) {
                            try {
                                AreaListDrop.clear();
                                AreaNameListDrop.clear();

                                JsonObject object = response.body().getResponse();
                                JsonElement element = new JsonParser().parse(String.valueOf(object));
                                JSONObject json = new JSONObject(String.valueOf(element));
                                JSONArray arr = json.getJSONArray("area");
                                for (int i = 0; i < arr.length(); i++) {
                                    CountryResponseModel cm = new CountryResponseModel();

                                    JSONObject obj = arr.getJSONObject(i);
                                    cm.setCountryId(obj.optInt("id"));
                                    String value = obj.optString("value");
                                    cm.setCountryName(value);
                                    AreaListDrop.add(cm);
                                    AreaNameListDrop.add(value);

                                }
                                // An adapter is set only when the response had rows; the drop area
                                // listener then stores the first id.
                                if (AreaListDrop.size() > 0) {
                                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, AreaNameListDrop);
                                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    mEtDropLocationArea.setAdapter(adapter1);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (isAdded()) {
                                ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onFailure(Call<CountryResponseModel> call, Throwable t) {
                if (isAdded()) {
                    dismissProgress();
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same as fetchPickupCountry, but fills CountryListDrop and CountryNameListDrop. No selection listener
     * reads this spinner.
     */
    private void fetchDropupCountry() {
        if (isAdded()) {
            showProgress();
        }
        final Call<CountryResponseModel> call = ApiClient.getClient().create(ApiInterface.class).
                getCountry(mLanguageType);
        call.enqueue(new Callback<CountryResponseModel>() {
            @Override
            public void onResponse(Call<CountryResponseModel> call, Response<CountryResponseModel> response) {
                // Unlike fetchPickupCountry there is no early return here; each UI call is guarded
                // by its own isAdded check.
                if (isAdded()) {
                    dismissProgress();
                }
                if (response.body() == null) {
                    if (isAdded()) {
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int status = response.body().getStatus();
                    String message = response.body().getMessage();
                    int dataflow = response.body().getDataFlow();

                    if (status == 200 && dataflow == 1) {
                        // This catch takes any Exception, not only JSONException, and reports it
                        // to Crashlytics.
                        try {
                            CountryListDrop.clear();
                            CountryNameListDrop.clear();

                            JsonObject object = response.body().getResponse();
                            JsonElement element = new JsonParser().parse(String.valueOf(object));
                            JSONObject json = new JSONObject(String.valueOf(element));
                            JSONArray arr = json.getJSONArray("country");
                            for (int i = 0; i < arr.length(); i++) {
                                CountryResponseModel cm = new CountryResponseModel();

                                JSONObject obj = arr.getJSONObject(i);
                                cm.setCountryId(obj.optInt("id"));
                                String value = obj.optString("value");
                                cm.setCountryName(value);
                                CountryListDrop.add(cm);
                                CountryNameListDrop.add(value);

                            }
                            if (CountryListDrop.size() > 0) {
                                // Building the adapter needs getActivity(), so it only happens
                                // while the fragment is attached.
                                if (isAdded()) {
                                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, CountryNameListDrop);
                                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    mEtDropLocationCountry.setAdapter(adapter1);

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }

                    } else {
                        if (isAdded()) {
                            ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<CountryResponseModel> call, Throwable t) {
                if (isAdded()) {
                    dismissProgress();
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Every click first hides the keyboard and needs a connection, including the date and time
     * pickers; without a connection only the no-internet toast appears.
     */
    @Override
    public void onClick(View view) {
        Utills.hideKeyboard(getActivity());
        if (Utills.isConnectingToInternet(getActivity())) {
            switch (view.getId()) {
                case R.id.btn_search:
                    onSearchClick();
                    break;
                // isFirstClicked must be set before the dialog opens, because onTimeSet reads it
                // when the chosen time arrives to decide between start and end.
                case R.id.tv_start_time:
                    isFirstClicked = true;
                    showTimePicker(false);
                    break;
                case R.id.tv_end_time:
                    isFirstClicked = false;
                    showTimePicker(true);
                    break;
                // Both date layouts open the same range picker, which returns start and end
                // together; the flag set here does not change what onActivityResult writes.
                case R.id.layout_start_date:
                    isFirstClicked = true;
                    showCalender();
                    break;
                case R.id.layout_end_date:
                    isFirstClicked = false;
                    showCalender();
                    break;

                default:
                    break;
            }
        } else {
            ToastShow(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Checks the collected values in order. All must be present with a range chosen, the start
     * date must not be after the end date, and on a single day the end time must not be before the
     * start. Then a driver age is required before fetchCarListing takes over. Any missing value
     * goes to firstSearchValidation instead.
     */
    private void onSearchClick() {
        Utills.hideKeyboard(getActivity());
        // Locale.US parses ASCII digits and English AM/PM markers; onTimeSet and setDateNew write
        // these strings with Locale.ENGLISH to match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        Date startDate;
        Date endDate;
        Date endTime;
        try {
            if (fetchStartDate != null && fetchEndDate != null && fetchStartTime != null
                    && fetchEndTime != null && isDateSelected) {
                startDate = dateFormat.parse(fetchStartDate);
                endDate = dateFormat.parse(fetchEndDate);
                // timeFormat parses only a time of day, so stTime and endTime fall on 1 Jan 1970.
                // That makes stTime.after(calendar.getTime()) compare them against the current
                // full date and time.
                stTime = timeFormat.parse(fetchStartTime);
                endTime = timeFormat.parse(fetchEndTime);
                Calendar calendar = Calendar.getInstance();
                // yyyy/MM/dd parsing sets no time of day, so both dates sit at midnight and equals
                // is true exactly when the two days match.
                if (startDate.after(endDate)) {
                    ToastShow(getActivity(), "" + getResources().getString(R.string.date_validation), Toast.LENGTH_SHORT).show();
                } else if (startDate.equals(endDate)) {
                    // An end time before the start time shows its message and stops the search.
                    if (stTime.after(endTime)) {
                        // Example: start 10:00 AM with end 09:30 AM on the same date lands here;
                        // equal times pass, because after is strict.
                        ToastShow(getActivity(), "" + getResources().getString(R.string.time_validation), Toast.LENGTH_SHORT).show();
                    } else if (startDate.equals(endDate) && stTime.after(calendar.getTime())) {
                        ToastShow(getActivity(), "" + getResources().getString(R.string.time_validation), Toast.LENGTH_SHORT).show();
                    } else {
                        if (mEtDriverAge.getText().toString().trim().equalsIgnoreCase("")) {
                            ToastShow(getActivity(), getResources().getString(R.string.enter_driver_age), Toast.LENGTH_SHORT).show();
                        } else {
                            fetchCarListing();
                        }
                    }
                } else {
                    // Different dates with the start day first: times are not compared, so an end
                    // time earlier in the day than the start time is accepted on a later day.
                    if (mEtDriverAge.getText().toString().trim().equalsIgnoreCase("")) {
                        ToastShow(getActivity(), getResources().getString(R.string.enter_driver_age), Toast.LENGTH_SHORT).show();
                    } else {
                        fetchCarListing();
                    }
                }
            } else {
                // Reached when any value is missing or no range was chosen; firstSearchValidation
                // shows the matching message.
                firstSearchValidation(fetchStartDate,fetchEndDate,fetchStartTime,fetchEndTime);
            }

        } catch (ParseException e) {
            // A string that does not fit its pattern ends the search with only a stack trace and
            // no toast.
            e.printStackTrace();
        }

    }

    /**
     * Maps each char in the U+0660 to U+0669 and U+06F0 to U+06F9 digit ranges to the ASCII digit
     * of the same value and copies every other char unchanged, so length and separators stay the
     * same. Example: U+0663 minus (0x0660 - '0') gives '3'. A null input throws
     * NullPointerException on length().
     */
    private static String arabicToDecimal_startDate(String arabicStartDate) {
        char[] chars = new char[arabicStartDate.length()];
        for (int i = 0; i < arabicStartDate.length(); i++) {
            char ch = arabicStartDate.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Same digit mapping as arabicToDecimal_startDate, applied to the end date string.
     */
    private static String arabicToDecimal_endDate(String arabicEndDate) {
        char[] chars = new char[arabicEndDate.length()];
        for (int i = 0; i < arabicEndDate.length(); i++) {
            char ch = arabicEndDate.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Same digit mapping, applied to the start time string; letters such as AM or PM pass through
     * unchanged.
     */
    private static String arabicToDecimal_startTime(String arabicStartTime) {
        char[] chars = new char[arabicStartTime.length()];
        for (int i = 0; i < arabicStartTime.length(); i++) {
            char ch = arabicStartTime.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Same digit mapping, applied to the end time string.
     */
    private static String arabicToDecimal_endTime(String arabicEndTime) {
        char[] chars = new char[arabicEndTime.length()];
        for (int i = 0; i < arabicEndTime.length(); i++) {
            char ch = arabicEndTime.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Converts the four date and time strings to ASCII digits, reads the driver age, and passes
     * all values in a Bundle to a new CarListingFragment that replaces this one in R.id.container.
     */
    private void fetchCarListing() {
        try {
            // The converted strings are written back into the static fields, so they stay in ASCII
            // digits for later searches too.
            fetchStartDate = arabicToDecimal_startDate(fetchStartDate);
            fetchEndDate = arabicToDecimal_endDate(fetchEndDate);
            fetchStartTime = arabicToDecimal_startTime(fetchStartTime);
            fetchEndTime = arabicToDecimal_endTime(fetchEndTime);
            fetchDriverAge = mEtDriverAge.getText().toString().trim();
            if (fetchDropAreaId != (null)) {
                fetchDropAreaId = fetchDropAreaId;
            }

            CarListingFragment fragment = new CarListingFragment();
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            // These are the Bundle keys the listing screen receives; fetchCountry, fetchPickAreaId
            // and fetchDropAreaId can still be null if their spinner never got data.
            bundle.putString("startdate", fetchStartDate);
            bundle.putString("enddate", fetchEndDate);
            bundle.putString("starttime", fetchStartTime);
            bundle.putString("endtime", fetchEndTime);
            bundle.putString("age", fetchDriverAge);
            bundle.putString("country", fetchCountry);
            bundle.putString("areapick", fetchPickAreaId);
            bundle.putString("droparea", fetchDropAreaId);
            fragment.setArguments(bundle);


            transaction.replace(R.id.container, fragment,
                    fragment.getClass().getName());
            // Added to the back stack under the class name, so Back returns here; this instance
            // keeps start and end, which onCreateView then re-applies.
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        } catch (NullPointerException e) {
            // Catches a null date or time string reaching the digit conversion; the search is then
            // dropped with only a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Opens the full-screen place autocomplete screen, whose result comes back to onActivityResult
     * under the given request code. If Play services is missing or needs repair, the screen is not
     * opened.
     */
    private void showPlacePicker(int request) {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(getActivity());
            startActivityForResult(intent, request);
        } catch (GooglePlayServicesRepairableException e) {

        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the time dialog for the start or the end, chosen by isFirstClicked. Both dialogs
     * preselect the next half hour, allow only whole and half hours, and may set a minimum time as
     * worked out in each branch.
     */
    private void showTimePicker(boolean isEndTime) {
        if (isFirstClicked) {
            Calendar calendar = Calendar.getInstance();
            // Initial hour and minute: past :30 the dialog opens on the next hour at :00,
            // otherwise on :30 of this hour. Example: 14:45 gives 15:00; 14:20 and 14:30 both give
            // 14:30.
            TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                    (calendar.get(Calendar.MINUTE) > 30) ? calendar.get(Calendar.HOUR_OF_DAY) + 1 : calendar.get(Calendar.HOUR_OF_DAY)
                    , ((calendar.get(Calendar.MINUTE) > 30) ? 0 : 30)
                    , false);
            tpd.setVersion(TimePickerDialog.Version.VERSION_1);
            // Hour step 1 and minute step 30, so only :00 and :30 can be picked.
            tpd.setTimeInterval(1, 30);

            // Start picker: the current time is the minimum when there is no start yet or when the
            // start date is today; a start on another day gets no minimum.
            if (start != null) {
                if (Utills.isSameDay(start, calendar)) {
                    tpd.setMinTime(new Timepoint(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));

                }
            } else {
                tpd.setMinTime(new Timepoint(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));

            }


            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Log.d("TimePicker", "Dialog was cancelled");
                }
            });
            // Shown through the activity's framework FragmentManager; the chosen time comes back
            // through onTimeSet on this fragment.
            tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
        } else {
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                    (calendar.get(Calendar.MINUTE) > 30) ? calendar.get(Calendar.HOUR_OF_DAY) + 1 : calendar.get(Calendar.HOUR_OF_DAY)
                    , ((calendar.get(Calendar.MINUTE) > 30) ? 0 : 30)
                    , false);
            tpd.setVersion(TimePickerDialog.Version.VERSION_1);
            tpd.setTimeInterval(1, 30);

            // End picker minimum: the current time when nothing is set yet. With only a start, it
            // is the start time when the start is today and still ahead, or already past. With
            // only an end, it is the current time when that end is today or already past. With
            // both, it is the start time when they share a day or the end is not after the start.
            if (start == null && end == null) {
                tpd.setMinTime(new Timepoint(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
            } else if (start != null && end == null) {
                if (start.after(calendar)) {
                    if (Utills.isSameDay(start, calendar))
                        tpd.setMinTime(new Timepoint(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND)));

                } else {
                    tpd.setMinTime(new Timepoint(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND)));
                }

            } else if (end != null && start == null) {
                if (end.after(calendar)) {
                    if (Utills.isSameDay(end, calendar))
                        tpd.setMinTime(new Timepoint(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));

                } else {
                    tpd.setMinTime(new Timepoint(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
                }

            } else if (start != null && end != null) {
                if (end.after(start)) {
                    if (Utills.isSameDay(start, end)) {
                        tpd.setMinTime(new Timepoint(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND)));

                    }

                } else {
                    tpd.setMinTime(new Timepoint(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND)));

                }

            }


            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Log.d("TimePicker", "Dialog was cancelled");
                }
            });
            tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
        }
    }


    /**
     * Opens RangeSelectorActivity for a start and an end date. Once a range exists, the current
     * start and end are passed as START and END millis; otherwise no extras are sent.
     */
    private void showCalender() {
        if (isDateSelected) {
            startActivityForResult(new Intent(getActivity(), RangeSelectorActivity.class)
                    .putExtra("START", start != null ? start.getTimeInMillis() : 0L)
                    .putExtra("END", end != null ? end.getTimeInMillis() : 0L), REQ_CODE_SELECT_DATE_RANGE);
        } else {
            startActivityForResult(new Intent(getActivity(), RangeSelectorActivity.class), REQ_CODE_SELECT_DATE_RANGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A date range is accepted whenever both extras are present under this request code; the
        // result code is not checked.
        if (requestCode == REQ_CODE_SELECT_DATE_RANGE && data != null && data.hasExtra("START") && data.hasExtra("END")) {
            Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

            /*Start Date*/
            {
                // Only year, month and day are copied from the returned millis, so the hour and
                // minute already set by onTimeSet survive. Example: a start at 06:00 PM plus a day
                // picked three days ahead gives that day at 06:00 PM.
                if (start == null)
                    start = Calendar.getInstance();

                Calendar start_ = Calendar.getInstance();
                start_.setTimeInMillis(data.getLongExtra("START", 0L));
                start.set(Calendar.YEAR, start_.get(Calendar.YEAR));
                start.set(Calendar.MONTH, start_.get(Calendar.MONTH));
                start.set(Calendar.DAY_OF_MONTH, start_.get(Calendar.DAY_OF_MONTH));
            }

            /*EndDate*/
            {
                if (end == null)
                    end = Calendar.getInstance();

                Calendar end_ = Calendar.getInstance();
                end_.setTimeInMillis(data.getLongExtra("END", 0L));
                end.set(Calendar.YEAR, end_.get(Calendar.YEAR));
                end.set(Calendar.MONTH, end_.get(Calendar.MONTH));
                end.set(Calendar.DAY_OF_MONTH, end_.get(Calendar.DAY_OF_MONTH));
            }
            // The range is marked as chosen before setDateNew runs, so it shows real day numbers
            // and enables the end-date blocks.
            isDateSelected = true;
            setDateNew();

        }

        // Place autocomplete results are only logged; no search field changes.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.e("SearchFragment", "Place: " + place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("SearchFragment", status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("SearchFragment", "Place: i");
            }
        }
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.e("SearchFragment", "Place: " + place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("SearchFragment", status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("SearchFragment", "Place: i");
            }
        }
    }

    /**
     * Shows the start and end dates on the tiles and writes fetchStartDate and fetchEndDate as
     * yyyy/MM/dd. It needs start and end to be non-null, which onViewCreated checks and
     * onActivityResult ensures.
     */
    private void setDateNew() {
        if (!isDateSelected) {
            mTvFirstDate.setText("-");

        } else {
            mTvFirstDate.setText(String.valueOf(new SimpleDateFormat("dd").format(start.getTime())));

        }
        // Weekday in capitals and short month name with one space on each side of the bar, taken
        // from start even while the day number shows "-".
        mTvFirstDayMonth.setText(String.valueOf(new SimpleDateFormat("EEE").format(start.getTime())).toUpperCase() + " | " + new SimpleDateFormat("MMM").format(start.getTime()));

        // Captures the tile text, "-" or the day number, for setCurrentDateAndTime to reuse.
        returnOnlyStartDate = mTvFirstDate.getText().toString();

        if (isDateSelected) {
            mLayoutEndDate1.setEnabled(true);
            mLayoutEndDate1.setBackgroundColor(Color.parseColor("#2878BD"));
            mLayoutEndDate.setEnabled(true);
            mLayoutEndDate.setBackgroundColor(Color.parseColor("#2878BD"));
            mTvEndTime.setEnabled(true);
        }
        // Locale.ENGLISH keeps ASCII digits, matching the Locale.US parser in onSearchClick; the
        // tiles above use the default locale.
        fetchStartDate = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(start.getTime());
        returnStartDate = fetchStartDate;

        if (!isDateSelected) {
            mTvSecondDate.setText("-");
        } else {
            mTvSecondDate.setText(String.valueOf(new SimpleDateFormat("dd").format(end.getTime())));
        }
        mTvSecondDayMonth.setText(String.valueOf(new SimpleDateFormat("EEE").format(end.getTime())).toUpperCase() + " | " + new SimpleDateFormat("MMM").format(end.getTime()));
        returnOnlyEndDate = mTvSecondDate.getText().toString();

        fetchEndDate = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(end.getTime());
        returnEndDate = fetchEndDate;
    }

    /**
     * True only when both calendars are non-null and share year, month and day; the time of day is
     * ignored.
     */
    private boolean isSameDate(Calendar selectedCal, Calendar calendar) {
        return selectedCal != null && calendar != null
                && selectedCal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                && selectedCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && selectedCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    /**
     * Handles both dialog picks (view non-null) and programmatic calls (view null). It writes the
     * time into start or end according to isFirstClicked and updates the label, the kept label
     * text and the English fetch time.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Log.e("SearchFragment", "onDateSet: " + hourOfDay + " " + minute + " " + second + " ");
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateFormatEnglish = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        // A Date for now with the picked hour, minute and second, used only for formatting; for
        // example 18, 0, 0 formats as 06:00 PM.
        Date date = new Date();
        date.setHours(hourOfDay);
        date.setMinutes(minute);
        date.setSeconds(second);

        if (isFirstClicked) {
            // start may be created here before any date is chosen, so it keeps today's date until
            // a range comes back.
            if (start == null) {
                start = Calendar.getInstance();
            }
            start.set(Calendar.HOUR_OF_DAY, hourOfDay);
            start.set(Calendar.MINUTE, minute);
            start.set(Calendar.SECOND, second);
            // The label uses the default locale while fetchStartTime uses English, so the search
            // always parses ASCII digits and AM/PM.
            mTvStartTime.setText(getString(R.string.time) + dateFormat.format(date));
            StartTimeText = mTvStartTime.getText().toString();
            fetchStartTime = "" + dateFormatEnglish.format(date);
            returnStartTime=fetchStartTime;
            // A start picked in the dialog also becomes the end time while the user has not picked
            // an end: always when no range is chosen, and with a range only when start and end
            // fall on different days. The nested call passes a null view, so it does not set
            // isEndTimeSelectedManually, and the flag is restored afterwards.
            if (view != null && !isEndTimeSelectedManually) {
                if (!isDateSelected) {
                    isFirstClicked = false;
                    onTimeSet(null, hourOfDay, minute, second);
                    isFirstClicked = true;
                } else {
                    if (!isSameDate(start, end)) {
                        isFirstClicked = false;
                        onTimeSet(null, hourOfDay, minute, second);
                        isFirstClicked = true;
                    }
                }
            }
        } else {
            if (end == null) {
                end = Calendar.getInstance();
            }
            end.set(Calendar.HOUR_OF_DAY, hourOfDay);
            end.set(Calendar.MINUTE, minute);
            end.set(Calendar.SECOND, second);

            mTvEndTime.setText(getString(R.string.time) + dateFormat.format(date));
            EndTimeText = mTvEndTime.getText().toString();
            fetchEndTime = "" + dateFormatEnglish.format(date);
            returnEndTime = fetchEndTime;
            // Only a dialog pick counts as manual; the end updates made from onCreateView and from
            // the start branch leave the flag alone.
            if (view != null) {
                isEndTimeSelectedManually = true;
            }
        }


    }

    /**
     * Hides every item already in the menu passed in, so this screen shows no options.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * Swaps each ASCII digit of the number for its Arabic-Indic counterpart, keeping a minus sign;
     * for example 25 becomes the Arabic-Indic digits for 2 and 5.
     */
    public String convertToArabic(int value) {
        return ("" + value).replaceAll("1", "١").replaceAll("2", "٢")
                .replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5", "٥")
                .replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨")
                .replaceAll("9", "٩").replaceAll("0", "٠");
    }

    public String convertToEnglish(int value) {
        return ("" + value).replaceAll("١", "1").replaceAll("٢", "2").replaceAll("٣", "3")
                .replaceAll("٤", "4").replaceAll("٥", "5").replaceAll("٦", "6")
                .replaceAll("٧", "7").replaceAll("٨", "8").replaceAll("٩", "9")
                .replaceAll("٠", "0");
    }

    /**
     * Picks the first missing value in this order: from date (also used when no range is chosen),
     * from time, to date, to time. It shows that message as a toast and returns it. onSearchClick
     * calls it only when one of these conditions holds, so the message is never null there.
     */
    private String firstSearchValidation(String fetchStartDate, String fetchEndDate, String fetchStartTime, String fetchEndTime){
        String error = null;
        if (fetchStartDate == null || !isDateSelected) {
            error = getString(R.string.from_date_validation);
        } else if (fetchStartTime == null) {
            error = getString(R.string.from_time_validation);
        } else if (fetchEndDate == null) {
            error = getString(R.string.to_date_validation);
        } else if (fetchEndTime == null) {
            error = getString(R.string.to_time_validation);
        }

        ToastShow(getActivity(),error,Toast.LENGTH_SHORT).show();

        return error;
    }
}
