/*
 * Gson model holding the "message" field parsed from an error JSON body.
 */
package com.dev.lank.util;

import com.google.gson.annotations.SerializedName;

class Errors {
	
    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }
}
