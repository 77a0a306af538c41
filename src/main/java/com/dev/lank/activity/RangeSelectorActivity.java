/*
 * Lets the user pick a date range on a calendar that runs from today to one year ahead, and
 * returns the first and last picked dates to the caller. onCreate can restore an earlier range
 * from START and END extras given in epoch milliseconds. The date listener uses the shared
 * lastSelectedDate field to join two separate single taps into one range. After each change,
 * setPickupDeliveryDate writes the first date to pickupDate and the last date to deliveryDate and
 * sets their backgrounds. finishResult sends the range back under the same two extra keys.
 */
package com.dev.lank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.util.LanguageContextWrapper;
import com.savvi.rangedatepicker.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RangeSelectorActivity extends BaseActivity {

    private static final String TAG = "RangeSelectorActivity";
    private CalendarPickerView calendarView;


    /**
     * Shows the last selected date; pickupDate below shows the first, and both show the same date
     * when only one date is selected.
     */
    private TextView deliveryDate;
    private TextView pickupDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range_selector);
        calendarView = findViewById(R.id.calendar_view);
        deliveryDate =  findViewById(R.id.deliveryDate);
        pickupDate =  findViewById(R.id.pickupDate);
        // The calendar window is today through the same day next year, so dates outside it cannot
        // be selected or restored.
        Calendar nextYear = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        // The today preselection made here is cleared further down in onCreate, so the only dates
        // left selected are the ones restored from extras.
        calendarView.init(now.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(new Date());

        calendarView
                .setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {

                        // Builds a day-of-month list only for the debug log; it does not change
                        // the selection.
                        List<Date> dateList = calendarView.getSelectedDates();
                        String dateStr = "";
                        for(Date da : dateList){
                            dateStr = dateStr + " " + da.getDate();
                        }
                        Log.d(TAG, "onDateSelected: "+ dateStr);

                        if(lastSelectedDate == null) {
                            Log.d(TAG, "onDateSelected: lastSelectedDate null");
                        }else{
                            Log.d(TAG, "onDateSelected: lastSelectedDate "+lastSelectedDate.getDate());
                        }
                        // A single selected date after a previous pick: rebuild the range from both dates
                        if(dateList != null && dateList.size() == 1) {
                            // Example: an earlier tap on the 5th is stored and the list now holds
                            // only the 12th; the selection is cleared, the 12th and then the 5th
                            // are selected again, and the anchor is reset so the next lone tap
                            // starts a new pair.
                            if (lastSelectedDate != null) {
                                calendarView.clearSelectedDates();
                                calendarView.selectDateNoScroll(dateList.get(0));
                                calendarView.selectDateNoScroll(lastSelectedDate);
                                lastSelectedDate = null;
                            } else {

                                // First lone tap: remember it as the anchor for the next tap.
                                lastSelectedDate = dateList.get(0);
                            }
                        }

                        // Labels are updated from the list as it stands now, before the pass below
                        // adjusts it.
                        setPickupDeliveryDate();

                        // Re-read the list, because the rebuild above may have changed it.
                        dateList = calendarView.getSelectedDates();
                        dateStr = "";
                        for(Date da : dateList){
                            dateStr = dateStr + " " + da.getDate();
                        }
                        Log.d(TAG, "onDateSelected: New "+ dateStr);

                        if(dateList != null) {
                            // One date is still selected: clear the picker and select just that
                            // date again, leaving any anchor in place.
                            if (dateList.size() == 1) {
                                    calendarView.clearSelectedDates();
                                    calendarView.selectDateNoScroll(dateList.get(0));

                            } else if (dateList.size() > 1) {
                                // Once a real range exists, drop the anchor so the next lone tap
                                // counts as a new first pick.
                                lastSelectedDate = null;
                            }

                        }

                        dateStr = "";
                        for(Date da : dateList){
                            dateStr = dateStr + " " + da.getDate();
                        }
                        Log.d(TAG, "onDateSelected: New New "+ dateStr);

                        if(lastSelectedDate == null) {
                            Log.d(TAG, "onDateSelected: lastSelectedDate New null");
                        }else{
                            Log.d(TAG, "onDateSelected: lastSelectedDate New "+lastSelectedDate.getDate());
                        }
                    }

                    // Unselecting has no effect on the labels or the anchor.
                    @Override
                    public void onDateUnselected(Date date) {

                    }
                });

        // The selcetDate view confirms the choice; finishResult does nothing while no date is
        // selected.
        findViewById(R.id.selcetDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishResult();
            }
        });

        // Clears the today preselection from init before any restore.
        calendarView.clearSelectedDates();
        if (getIntent() != null && getIntent().hasExtra("START") && getIntent().hasExtra("END")) {
            // Extras are epoch milliseconds; a missing or zero value reads as 0.
            long StartTime = getIntent().getLongExtra("START", 0);
            long EndTime = getIntent().getLongExtra("END", 0);
            Log.d(TAG, "onCreate: onDateSelected: " + StartTime + " " + EndTime);

            // A start with no usable end becomes a one-day range, e.g. START=1000 and END=0 gives
            // END=1000.
            if(StartTime > 0 && EndTime <= 0){
                EndTime = StartTime;
            }
            // If the start is not positive, nothing is selected and the labels keep their layout
            // text.
            if (StartTime > 0 && EndTime > 0) {
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();

                // A range picked on an earlier day may start before today, outside the calendar
                // window; it is restored from today.
                startDate.setTimeInMillis(Math.max(StartTime, now.getTimeInMillis()));
                endDate.setTimeInMillis(Math.max(EndTime, now.getTimeInMillis()));
                calendarView.clearSelectedDates();
                calendarView.selectDateNoScroll(startDate.getTime());

                // Compares only the calendar day, e.g. 09:00 and 18:00 on the same day count as
                // one date. In that case only the start is selected, and it is stored as the
                // anchor so that the next tap forms a range with it.
                if (startDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR) &&
                        startDate.get(Calendar.MONTH) == endDate.get(Calendar.MONTH) &&
                        startDate.get(Calendar.DATE) == endDate.get(Calendar.DATE)) {
                    Log.d(TAG, "======= onDateSelected: " + StartTime + " " + EndTime);
                    lastSelectedDate = startDate.getTime();
                } else {
                    // Different days: select the end too, giving a two-ended selection.
                    calendarView.selectDateNoScroll(endDate.getTime());
                }
                calendarView.scrollToDate(startDate.getTime());
            }
        }else{
            calendarView.clearSelectedDates();
        }
        // Sets the labels and backgrounds once for the restored or empty state.
        setPickupDeliveryDate();
    }

    /**
     * Anchor for a first lone tap, shared by the restore in onCreate and the listener; null means
     * no pick is waiting for a partner.
     */
    private Date lastSelectedDate;

    /**
     * START is the first selected date and END is the last, in milliseconds, so the caller can
     * pass them straight back in to restore the range. With no selection it returns without
     * setting a result.
     */
    public void finishResult() {
        List<Date> selectedDatess = calendarView.getSelectedDates();
        if(selectedDatess == null || selectedDatess.size() <= 0) {
            return;
        }
        if (selectedDatess.size() >= 1) {
            Intent intent = new Intent();
            intent.putExtra("START", selectedDatess.get(0).getTime());
            intent.putExtra("END", selectedDatess.get(selectedDatess.size() - 1).getTime());
            setResult(RESULT_OK, intent);
            finish();
        }else{
            Toast.makeText(this, "Please Select a Dates ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dates are formatted as "EEE dd MMM" in the default locale, e.g. "Mon 05 Mar". With no dates,
     * pickup's parent gets bg2 and delivery's gets bg1. With one date these swap, and with more
     * both get bg1. The text is left unchanged when the list is empty. Both label parents must be
     * LinearLayouts, or the casts throw.
     */
    private void setPickupDeliveryDate() {
        List<Date> selectedDatess = calendarView.getSelectedDates();
        if(selectedDatess != null && selectedDatess.size() > 0) {
            pickupDate.setText(new SimpleDateFormat("EEE dd MMM").format(selectedDatess.get(0)));
            deliveryDate.setText(new SimpleDateFormat("EEE dd MMM").format(selectedDatess.get(selectedDatess.size() - 1)));
        }
        if(selectedDatess == null || selectedDatess.size() == 0) {

            ((LinearLayout) pickupDate.getParent()).setBackgroundResource(R.drawable.bg2);
            ((LinearLayout) deliveryDate.getParent()).setBackgroundResource(R.drawable.bg1);


        }else  if(selectedDatess.size() == 1) {

            ((LinearLayout) pickupDate.getParent()).setBackgroundResource(R.drawable.bg1);
            ((LinearLayout) deliveryDate.getParent()).setBackgroundResource(R.drawable.bg2);


        }else{

            ((LinearLayout) pickupDate.getParent()).setBackgroundResource(R.drawable.bg1);
            ((LinearLayout) deliveryDate.getParent()).setBackgroundResource(R.drawable.bg1);

        }
    }

    /**
     * Wraps the base context through LanguageContextWrapper before the activity uses it for
     * resources.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageContextWrapper.wrap(base));
    }

}
