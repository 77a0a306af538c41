package com.dev.lank.util;

/**
 * The type Constants.
 */
public class Constants {

    /**
     * The constant TWILLIO_API_KEY.
     */
    public static final String TWILLIO_API_KEY = "YOUR_TWILIO_API_KEY";
}
