package com.dev.lank;

import android.app.Application;
import android.content.res.Configuration;

import com.dev.lank.util.Constant;
import com.dev.lank.util.SharedPreferenceUtility;

import java.util.Locale;

/**
 * The application: holds the app-wide language flag and applies it to the app's resources.
 */
public class MyApplication extends Application {
    /** Whether the app shows Arabic; taken from the saved "is_arabic" preference at start. */
    public static boolean isARABIC;
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isARABIC = SharedPreferenceUtility.getInstance().get(Constant.IS_ARABIC, false);
        applyLanguage();
    }

    /**
     * Applies the language of isARABIC to the app's resources, so that strings taken through
     * getInstance() follow it.
     */
    public void applyLanguage() {
        Locale locale = new Locale(isARABIC ? "ar" : "en");
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
