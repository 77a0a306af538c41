/*
 * Links a TextView that shows a dialling code to a Spinner that acts as its picker. setup puts the
 * first code in the text. A tap on the text hides the keyboard and opens the spinner's dropdown,
 * and the code of the chosen row is written back into the text. The adapter reads two parallel
 * arrays, and an optional preselected code is applied last. The context must be an Activity,
 * because it is cast both to hide the keyboard and to inflate rows.
 */
package com.dev.lank.util;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dev.lank.R;

import java.util.Arrays;

/**
 * The type PhoneCode helper class.
 */
public class PhoneCodeHelper {

    /**
     * Setup.
     *
     * @param context       the context
     * @param phoneCode     the phone code
     * @param spinner       the spinner
     * @param selectedPhone the selected phone
     */
    public static void setup(final Context context, final TextView phoneCode, final Spinner spinner, String selectedPhone) {
        // countryNames and phoneCodes are parallel: index i of one matches index i of the other,
        // so both must keep the same length and order when a country is added.
        final String[] countryNames = {context.getString(R.string.kuwait),
                context.getString(R.string.qatar),
                context.getString(R.string.leb),
                context.getString(R.string.uk),
                context.getString(R.string.india)
        };
        final String[] phoneCodes = {"+965", "+974", "+961", "+44", "+91", };
        phoneCode.setText(phoneCodes[0]);

        phoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utills.hideKeyboard((Activity) context);
                // The open call is posted to the view's queue, so the dropdown opens after the
                // current click handling and keyboard hiding have run.
                phoneCode.post(new Runnable() {
                    @Override
                    public void run() {
                        spinner.performClick();
                    }
                });
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes phoneCodes directly, so choosing row 3 writes "+44".
                phoneCode.setText(phoneCodes[spinner.getSelectedItemPosition()]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                phoneCode.setText(phoneCodes[spinner.getSelectedItemPosition()]);
            }
        });

        spinner.setAdapter(new SpinnerAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            }

            @Override
            public View getDropDownView(int i, View view, ViewGroup viewGroup) {
                // Each dropdown row is inflated fresh, ignoring the recycled view, and shows the
                // code and then the country name, such as "+974" followed by the Qatar string.
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_item, viewGroup, false);
                TextView textView = (TextView) view;
                textView.setText(phoneCodes[i] + " " + countryNames[i]);
                textView.setTextColor(Color.BLACK);
                textView.setPadding(10, 10, 10, 10);
                return textView;
            }

            @Override
            public int getCount() {
                // The row count comes from phoneCodes alone, which is why countryNames must be at
                // least as long.
                return phoneCodes.length;
            }

            @Override
            public Object getItem(int i) {
                // No item objects or ids are exposed; callers read the position and map it through
                // phoneCodes.
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // The collapsed spinner draws an empty view, so the chosen code appears only in
                // the TextView.
                return new View(context);
            }

            @Override
            public int getItemViewType(int i) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }
        });
        // Runs after the adapter is set, so a given selectedPhone overrides the default text; the
        // spinner moves to its position, so that the selection event writes the same code.
        if (selectedPhone != null) {
            phoneCode.setText(selectedPhone);
            // indexOf compares strings exactly, so "+44" gives 3, while a code missing from the
            // list, such as "44", gives -1 and leaves the spinner where it is.
            int position = Arrays.asList(phoneCodes).indexOf(selectedPhone);
            if (position >= 0) {
                spinner.setSelection(position);
            }
        }
    }
}
