package com.dev.lank.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dev.lank.MyApplication;

/**
 * Reads and writes the app's one SharedPreferences file, taken through MyApplication. Each get
 * returns the saved value, or the default given when the key has not been saved.
 */
public class SharedPreferenceUtility {

    /** The name of the app's preferences file. */
    public static final String PREFERENCES_NAME = "lank_preferences";

    private static SharedPreferenceUtility instance;

    private final MyApplication application;
    private final SharedPreferences preferences;

    private SharedPreferenceUtility(MyApplication application) {
        this.application = application;
        this.preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The one instance, made again only when the application object has changed (as it does
     * between test runs), so it never holds a file of an application that is gone.
     */
    public static synchronized SharedPreferenceUtility getInstance() {
        MyApplication current = MyApplication.getInstance();
        if (instance == null || instance.application != current) {
            instance = new SharedPreferenceUtility(current);
        }
        return instance;
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public Boolean get(String key, Boolean defaultValue) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return preferences.getBoolean(key, false);
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public Integer get(String key, Integer defaultValue) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return preferences.getInt(key, 0);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** The saved value of any type, or null when the key has not been saved. */
    public Object get(String key) {
        return preferences.getAll().get(key);
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, Integer value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
