package com.dev.lank.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model used both as the reply to Country and Area (status, dataflow, message and a
 * "response" object holding the "country" or "area" list) and as one entry of such a list, whose
 * id and name the caller sets.
 */
public class CountryResponseModel {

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
    @SerializedName("id")
    @Expose
    private int countryId;
    @SerializedName("value")
    @Expose
    private String countryName;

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

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
