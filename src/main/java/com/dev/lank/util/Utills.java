package com.dev.lank.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dev.lank.R;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Static helpers shared by the screens: toolbar, keyboard, connectivity, dialogs, fragments,
 * images, the service and extra rows of a car, and logging.
 */
public class Utills {

    private static final String TAG = "Utills";

    /**
     * Makes the toolbar the activity's action bar with the given title and a back arrow that goes
     * back, in place of any drawer icon the toolbar holds. The activity must be an
     * AppCompatActivity.
     */
    public static void toolbackTitle(String title, final Activity activity, Toolbar toolbar) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /** Hides the soft keyboard from the activity's window. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses the field and shows the soft keyboard for it. */
    public static void showKeyBoard(EditText editText, Activity activity) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Whether the device has a connected network. */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A spinner dialog with the message, not cancelable; the caller shows and dismisses it. */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        return dialog;
    }

    /** Shows the message with an OK button. */
    public static AlertDialog showAlertDialog(Context context, String message) {
        return showAlertDialog(context, message, null);
    }

    /** Shows the message with an OK button; the listener runs when the dialog goes away. */
    public static AlertDialog showAlertDialog(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    /** Replaces the content of R.id.container with the fragment, added to the back stack. */
    public static void replaceFragment(Fragment fragment, FragmentManager manager) {
        String name = fragment.getClass().getName();
        manager.beginTransaction()
                .replace(R.id.container, fragment, name)
                .addToBackStack(name)
                .commit();
    }

    /** Whether both calendars fall on the same calendar day. */
    public static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** Loads the image at the URL into the view; an empty or null URL loads nothing. */
    public static void Picasso(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        com.squareup.picasso.Picasso.with(context).load(url).into(imageView);
    }

    /**
     * Loads a company logo at the URL into the view, falling back to the supplier icon when it
     * cannot be loaded; an empty or null URL loads nothing.
     */
    public static void PicassoCompany(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        com.squareup.picasso.Picasso.with(context).load(url).error(R.drawable.ic_supplier_logo).into(imageView);
    }

    /**
     * Shows a car's service row with the included icon when its flag is "1"; any other flag hides
     * the row.
     */
    public static void freeServices(Context context, ImageView icon, String flag, LinearLayout row) {
        if ("1".equals(flag)) {
            icon.setImageResource(R.drawable.ic_service_included);
            row.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an extra's row with its price only when it has one; an empty, null or "0" price hides
     * the row.
     */
    public static void setPrice(TextView priceView, String price, LinearLayout row) {
        if (TextUtils.isEmpty(price) || price.trim().equals("0")) {
            row.setVisibility(View.GONE);
        } else {
            priceView.setText(price);
            row.setVisibility(View.VISIBLE);
        }
    }

    /** Adds a red * after the field's hint to mark it as required. */
    public static void setMandatorySign(EditText editText) {
        CharSequence hint = editText.getHint();
        SpannableStringBuilder builder = new SpannableStringBuilder(hint == null ? "" : hint);
        int start = builder.length();
        builder.append(" *");
        builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(builder);
    }

    /** The short fade-out and back of a pressed button. */
    public static Animation animation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.4f);
        animation.setDuration(100);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        return animation;
    }

    /** Logs every extra of the activity's intent. */
    public static void logBundle(Activity activity) {
        logBundle(activity.getClass().getSimpleName(), activity.getIntent() == null ? null : activity.getIntent().getExtras());
    }

    /** Logs every argument of the fragment. */
    public static void logBundle(Fragment fragment) {
        logBundle(fragment.getClass().getSimpleName(), fragment.getArguments());
    }

    private static void logBundle(String tag, Bundle bundle) {
        if (bundle == null) {
            Log.d(tag, "no bundle");
            return;
        }
        for (String key : bundle.keySet()) {
            Log.d(tag, key + " = " + bundle.get(key));
        }
    }

    /** Hands the saved user id, name and e-mail to Crashlytics. */
    public static void setCrashLyticsUser(Context context) {
        SharedPreferenceUtility preferences = SharedPreferenceUtility.getInstance();
        Crashlytics.setUserIdentifier(String.valueOf(preferences.get(Constant.UserId, 0)));
        Crashlytics.setUserName(preferences.get(Constant.USERNAME, ""));
        Crashlytics.setUserEmail(preferences.get(Constant.USEREMAIL, ""));
    }

    /** Whether this device's ANDROID_ID is in the test_devices setting. */
    public static boolean isMyTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null && Arrays.asList(context.getResources().getStringArray(R.array.test_devices)).contains(androidId);
    }
}
