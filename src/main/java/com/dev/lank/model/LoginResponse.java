package com.dev.lank.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a server reply whose "response" is one JSON object (a user, for example),
 * handed to callers as a Gson JsonObject through getResponse.
 */
public class LoginResponse {

    @SerializedName("message")
    @Expose
    String Message;
    @SerializedName("status")
    @Expose
    Integer Status;
    @SerializedName("dataflow")
    @Expose
    Integer DataFlow;
    @SerializedName("response")
    @Expose
    private JsonObject response;

    public String getMessage() {
        return Message;
    }

    public Integer getStatus() {
        return Status;
    }

    public Integer getDataFlow() {
        return DataFlow;
    }

    public JsonObject getResponse() {
        return response;
    }
}
