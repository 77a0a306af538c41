/*
 * Stand-in for the range date picker library (com.savvi.rangedatepicker.CalendarPickerView), used
 * because that library is not served here. A small working day picker: a scrollable list with one
 * row per day from init's first date to its last (both included). A tap on a row selects its day
 * as the selection mode says and tells the listener; selecting from code never tells it.
 * SINGLE: the tapped day alone. MULTIPLE: a tap adds the day, or removes it if it was selected.
 * RANGE: the first day alone; a second day selects every day between the two (both included);
 * a further day starts over with that day alone. Selected dates are midnight of their day.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE, MULTIPLE, RANGE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private static final int SELECTED_BACKGROUND = 0xFF1E88E5;

    private final List<Date> days = new ArrayList<>();
    private final TreeSet<Date> selectedDates = new TreeSet<>();
    private final DayAdapter adapter = new DayAdapter();
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Date day = days.get(position);
                boolean selected = select(day);
                if (listener != null) {
                    if (selected) {
                        listener.onDateSelected(day);
                    } else {
                        listener.onDateUnselected(day);
                    }
                }
            }
        });
    }

    /** Shows the days from minDate's day to maxDate's day, none selected, in SINGLE mode. */
    public FluentInitializer init(Date minDate, Date maxDate) {
        days.clear();
        selectedDates.clear();
        selectionMode = SelectionMode.SINGLE;
        Calendar day = startOfDay(minDate);
        Date last = startOfDay(maxDate).getTime();
        while (!day.getTime().after(last)) {
            days.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            return this;
        }

        /** Selects the date's day and scrolls to it. */
        public FluentInitializer withSelectedDate(Date date) {
            if (selectDateNoScroll(date)) {
                scrollToDate(date);
            }
            return this;
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Every selected day, in order. */
    public List<Date> getSelectedDates() {
        return new ArrayList<>(selectedDates);
    }

    public void clearSelectedDates() {
        selectedDates.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the date's day as a tap would, without scrolling and without telling the listener.
     * A day outside the shown days is not selected; the answer says whether it was.
     */
    public boolean selectDateNoScroll(Date date) {
        Date day = startOfDay(date).getTime();
        if (!days.contains(day)) {
            return false;
        }
        select(day);
        return true;
    }

    /** Scrolls the list so that the date's day is shown first. */
    public void scrollToDate(Date date) {
        int position = days.indexOf(startOfDay(date).getTime());
        if (position >= 0) {
            setSelection(position);
        }
    }

    /** Applies a pick of the day; the answer says whether the day is selected afterwards. */
    private boolean select(Date day) {
        boolean selected = true;
        switch (selectionMode) {
            case SINGLE:
                selectedDates.clear();
                selectedDates.add(day);
                break;
            case MULTIPLE:
                if (!selectedDates.remove(day)) {
                    selectedDates.add(day);
                } else {
                    selected = false;
                }
                break;
            case RANGE:
                if (selectedDates.size() == 1) {
                    int first = days.indexOf(selectedDates.first());
                    int second = days.indexOf(day);
                    selectedDates.clear();
                    for (int i = Math.min(first, second); i <= Math.max(first, second); i++) {
                        selectedDates.add(days.get(i));
                    }
                } else {
                    selectedDates.clear();
                    selectedDates.add(day);
                }
                break;
        }
        adapter.notifyDataSetChanged();
        return selected;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** One row per day: its date, on a coloured background when selected. */
    private class DayAdapter extends BaseAdapter {

        private final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy");

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Date getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
                row.setPadding(padding, padding, padding, padding);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            Date day = days.get(position);
            boolean selected = selectedDates.contains(day);
            row.setText(format.format(day));
            row.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
            row.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
            return row;
        }
    }
}
