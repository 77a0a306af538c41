/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), used because
 * that library is not served here. getToken() gives this install's device token: a random UUID
 * made on first use and kept in the app's SharedPreferences, so it stays the same until the app's
 * data is cleared.
 */
package com.google.firebase.iid;

import com.dev.lank.util.SharedPreferenceUtility;

import java.util.UUID;

public class FirebaseInstanceId {

    /** The preference key under which the token is kept. */
    private static final String TOKEN_KEY = "firebase_instance_token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferenceUtility preferences = SharedPreferenceUtility.getInstance();
        String token = preferences.get(TOKEN_KEY, (String) null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.save(TOKEN_KEY, token);
        }
        return token;
    }
}
