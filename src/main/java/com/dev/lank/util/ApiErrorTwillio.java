/*
 * Holds an error reply decoded from JSON. Gson fills the fields by their @SerializedName keys, and
 * the getters only read them back; there are no setters.
 */
package com.dev.lank.util;

import com.google.gson.annotations.SerializedName;

public class ApiErrorTwillio {

    /**
     * Stays false if the key is absent from the JSON.
     */
    @SerializedName("success")
    boolean success;
    @SerializedName("error_code")
    String error_code;
    @SerializedName("message")
    String message;

    @SerializedName("errors")
    Errors errors;

    public String getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public Errors getErrors() {
        return errors;
    }
}
