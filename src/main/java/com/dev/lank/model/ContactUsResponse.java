package com.dev.lank.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the server's reply to a contact message: status, dataflow and message.
 */
public class ContactUsResponse {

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
