/*
 * Holds one notification row: the car image URL, the customer name, the text and the time, all
 * kept as raw strings that Gson fills by the keys below or that the setters overwrite.
 */
package com.dev.lank.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One notification of the user: the car's image, the customer's name, the text and the time.
 */
public class NotoficationResponse {

    /**
     * Uses the same Car_Image and Customer_Name keys as the booking rows, so data from one booking
     * maps here the same way.
     */
    @SerializedName("Car_Image")
    @Expose
    private String noticeImage;
    @SerializedName("Customer_Name")
    @Expose
    private String noticeName;
    /**
     * Read from the key nofice exactly as written. A reply that uses any other key leaves this
     * field null.
     */
    @SerializedName("nofice")
    @Expose
    private String noticeDes;
    @SerializedName("time")
    @Expose
    private String noticeTime;

    public String getNoticeImage() {
        return noticeImage;
    }

    public void setNoticeImage(String noticeImage) {
        this.noticeImage = noticeImage;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public String getNoticeDes() {
        return noticeDes;
    }

    public void setNoticeDes(String noticeDes) {
        this.noticeDes = noticeDes;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }
}
