package com.dev.lank.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the server's reply to a forgotten-password request: status, dataflow and message.
 */
public class ForgotResponse {

    @SerializedName("message")
    @Expose
    String Message;
    @SerializedName("status")
    @Expose
    Integer Status;
    @SerializedName("dataflow")
    @Expose
    Integer DataFlow;

    public String getMessage() {
        return Message;
    }

    public Integer getStatus() {
        return Status;
    }

    public Integer getDataFlow() {
        return DataFlow;
    }
}
