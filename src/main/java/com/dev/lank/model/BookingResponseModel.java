package com.dev.lank.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The booking the server returns on bookingCar ("response" object): the booking id (key
 * Variable4, the field name the payment gateway also uses for it), the customer, the car, the
 * user name, the company name and the amount.
 */
public class BookingResponseModel {

    @SerializedName("Variable4")
    @Expose
    private Integer variable4;
    @SerializedName("customer_id")
    @Expose
    private String customerId;
    @SerializedName("car_id")
    @Expose
    private String carId;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("companyname")
    @Expose
    private String companyname;
    @SerializedName("amount")
    @Expose
    private String amount;

    public Integer getVariable4() {
        return variable4;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCarId() {
        return carId;
    }

    public String getUsername() {
        return username;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getAmount() {
        return amount;
    }
}
