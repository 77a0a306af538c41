/*
 * Holds one booking-list reply and also serves as one booking row. Gson fills the message, status,
 * dataflow and response array from a reply. The row fields are mapped by @SerializedName to the
 * keys of one entry of that array, and they can be filled by Gson from that entry or set one at a
 * time through the setters. ApiClient's converter uses a plain Gson, which does not check @Expose,
 * so every field, postId included, can be mapped by name. No logic runs here: each getter returns
 * what was parsed or last set.
 */
package com.dev.lank.model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model used both as the reply to the recent, completed and cancelled booking lists (status,
 * dataflow, message and the "response" array of bookings) and as one booking row, whose fields the
 * callers set from the array's entries under the keys named here.
 */
public class CompleteBookingResponse {

    /**
     * Package-private and capitalised, unlike the row fields. Gson reads it by the annotation, so
     * renaming the field does not change the key it reads.
     */
    @SerializedName("message")
    @Expose
    String Message;
    /**
     * Boxed, so it stays null when a reply has no status key. Unboxing it to compare with an int
     * would then throw a NullPointerException.
     */
    @SerializedName("status")
    @Expose
    Integer Status;
    @SerializedName("dataflow")
    @Expose
    Integer DataFlow;
    /**
     * Each entry is left as a raw JsonObject. Nothing in this class turns entries into rows, so a
     * row is a separate instance of this same class.
     */
    @SerializedName("response")
    @Expose
    private JsonArray response;

    /**
     * The primitive int row fields (id, booking_id, cancel_status, car_id, carowner_id) stay 0
     * when their key is absent, so a 0 here cannot be told apart from a missing key.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("booking_id")
    @Expose
    private int bookingId;
    /** The booking id again (key booking_id), under which a review is posted. */
    private int postId;
    @SerializedName("order")
    @Expose
    private String order;
    @SerializedName("cancel_status")
    @Expose
    private int cancelStatus;
    @SerializedName("car_id")
    @Expose
    private int carId;
    @SerializedName("carowner_id")
    @Expose
    private int carOwnerId;
    @SerializedName("review_status")
    @Expose
    private String reviewStatus;
    /**
     * Keys such as Car_name, Customer_Name and Car_Image must match the server's casing exactly,
     * because Gson compares names case-sensitively.
     */
    @SerializedName("Car_name")
    @Expose
    private String carName;
    @SerializedName("Customer_Name")
    @Expose
    private String customerName;
    /**
     * Dates and times are kept as the raw strings of the reply. No parsing or format check happens
     * here.
     */
    @SerializedName("startdate")
    @Expose
    private String startDate;
    @SerializedName("enddate")
    @Expose
    private String endDate;
    @SerializedName("starttime")
    @Expose
    private String startTime;
    @SerializedName("endtime")
    @Expose
    private String endTime;
    /**
     * The JSON key is price while the field and accessors say totalPrice. Renaming either side
     * must keep this annotation in step.
     */
    @SerializedName("price")
    @Expose
    private String totalPrice;
    @SerializedName("Car_Image")
    @Expose
    private String imageUrl;
    @SerializedName("rating")
    @Expose
    private String rating;

    public String getMessage() {
        return Message;
    }

    public Integer getStatus() {
        return Status;
    }

    public Integer getDataFlow() {
        return DataFlow;
    }

    /**
     * Null when the reply has no response key or holds JSON null there, so check it before
     * iterating.
     */
    public JsonArray getResponse() {
        return response;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookingId() {
        return bookingId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * No annotation ties this field to booking_id, so it holds 0 until setPostId runs, unless a
     * reply happens to carry a key literally named postId.
     */
    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getCarOwnerId() {
        return carOwnerId;
    }

    public void setCarOwnerId(int carOwnerId) {
        this.carOwnerId = carOwnerId;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
