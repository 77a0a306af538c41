package com.dev.lank.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.dev.lank.MyApplication;

import java.util.Locale;

/**
 * The type Language context wrapper class.
 */
public class LanguageContextWrapper extends ContextWrapper {
	
    /** The constant TAG. */
    private static final String TAG = "LanguageContextWrapper";

    /**
     * Instantiates a new Language context wrapper.
     *
     * @param base the base
     */
    public LanguageContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wrap context wrapper.
     *
     * @param context the context
     * @return the context wrapper
     */
    public static ContextWrapper wrap(Context context) {
        // Uses the app-wide language flag, so the wrapped context matches whatever
        // MyApplication.isARABIC currently holds.
        return wrap(context, MyApplication.isARABIC);
    }

    /**
     * Wrap context wrapper.
     *
     * @param context    the context
     * @param isARABIC the is ARABIC
     * @return the context wrapper
     */
    public static ContextWrapper wrap(Context context, boolean isARABIC) {

        // From API 24 on, locales are set as a LocaleList, and the default list is changed as well
        // as the configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // This is the live configuration object, so changing it also alters the base resources
            // until the new context is created.
            Configuration configuration = context.getResources().getConfiguration();

            Locale sysLocale = new Locale(isARABIC ? "ar" : "en");

            configuration.setLocale(sysLocale);


            LocaleList localeList = new LocaleList(sysLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            context = context.createConfigurationContext(configuration);

        } else {
            // Before API 24 the JVM default locale and the shared resources are changed in place,
            // which affects the whole process.
            Locale locale = new Locale(isARABIC ? "ar" : "en");
            Locale.setDefault(locale);

            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

            // createConfigurationContext exists only from API 17; below that, the in-place
            // resource update above is the only effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(configuration);
            }
        }
        return new ContextWrapper(context);
    }
}
