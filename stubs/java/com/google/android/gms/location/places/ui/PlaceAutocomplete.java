/*
 * Stand-in for the Places API's PlaceAutocomplete (com.google.android.gms.location.places.ui) of
 * Google Play services, used because that library is not served here. No Places service exists
 * on this machine, so IntentBuilder.build always reports Play services as not available (the real
 * GooglePlayServicesNotAvailableException of play-services-basement). getPlace and getStatus read
 * a result intent as a picker would fill it: the place's name under "place_name" and the
 * Status under "status".
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    private static final String EXTRA_PLACE_NAME = "place_name";
    private static final String EXTRA_STATUS = "status";

    public static Place getPlace(Context context, Intent intent) {
        final String name = intent == null ? null : intent.getStringExtra(EXTRA_PLACE_NAME);
        if (name == null) {
            return null;
        }
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent == null ? null : intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        /** Always throws: there is no Places service to pick from here. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
    }
}
