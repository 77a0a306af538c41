/*
 * Declares the Retrofit service for the app's backend. Each method maps to one endpoint path under
 * the base URL of the Retrofit instance that creates it. Each returns a Call that sends nothing
 * until the caller executes or enqueues it. Most endpoints are form-encoded POSTs. Each value goes
 * out under its @Field name, and in several methods that name differs from the Java parameter
 * name, so the annotation string is what the server sees. Responses come back either as a raw
 * ResponseBody for the caller to parse or as model types produced by the instance's converter. The
 * last two methods take their URL per call through @Url instead of a fixed path.
 */
package com.dev.lank.rest;

import com.dev.lank.model.CarListingResponseModel;
import com.dev.lank.model.CompleteBookingResponse;
import com.dev.lank.model.ContactUsResponse;
import com.dev.lank.model.CountryResponseModel;
import com.dev.lank.model.ForgotResponse;
import com.dev.lank.model.LoginResponse;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {
    /**
     * Sends the same nine fields as getRegister, in the same parameter order, but to user_check.
     * Callers pass arguments by position, so the order here is the order they must follow. The
     * body is returned unparsed, and a null String argument is left out of the form rather than
     * sent empty.
     */
    @FormUrlEncoded
    @POST("user_check")
    Call<ResponseBody> user_check(@Field("username")  String username,
                                  @Field("email")     String email,
                                  @Field("password")  String password,
                                  @Field("phone")     String phone,
                                  @Field("device_type")     String device_type,
                                  @Field("device_id")     String device_id,
                                  @Field("language")     String language,
                                  @Field("otp")     String otp,
                                  @Field("phone_code")     String phone_code

                                  );


    /**
     * Its fields and order match user_check exactly, so one set of collected values can feed both
     * calls. Here device_type comes before device_id.
     */
    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> getRegister(@Field("username")  String username,
                                  @Field("email")     String email,
                                  @Field("password")  String password,
                                  @Field("phone")     String phone,
                                  @Field("device_type")     String device_type,
                                  @Field("device_id")     String device_id,
                                  @Field("language")     String language,
                                  @Field("otp")     String otp,
                                  @Field("phone_code")     String phone_code

    );
    /**
     * Unlike the register calls, device_id comes before device_type here, so a caller reusing
     * arguments from getRegister must swap them.
     */
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> getLogin(@Field("email")  String email,
                                @Field("password")     String password,
                                @Field("device_id")     String device_id,
                                @Field("device_type")     String device_type,
                                @Field("language")     String language
);

    /**
     * Takes 22 fields, all Strings, so amounts, dates and times must already be formatted by the
     * caller. The wire names droploction and airportairport are spelled as shown and must match
     * the server key exactly for those values to be read.
     */
    @FormUrlEncoded
    @POST("bookingCar")
    Call<ResponseBody> getCarBooking(@Field("amount")  String amount,
                                     @Field("booking_id")     String booking_id,
                                     @Field("gps")  String gps,
                                     @Field("booster")     String booster,
                                     @Field("driver")     String driver,
                                     @Field("babyseat")     String babyseat,
                                     @Field("childseat")     String childseat,
                                     @Field("payment_method")     String payment_method,
                                     @Field("car_id")     String car_id,
                                     @Field("pickuplocation")     String pickuplocation,
                                     @Field("droploction")     String droploction,
                                     @Field("startdate")     String startdate,
                                     @Field("enddate")     String enddate,
                                     @Field("starttime")     String starttime,
                                     @Field("endtime")     String endtime,
                                     @Field("customer_id")  String customer_id,
                                     @Field("carowner_id")     String carowner_id,
                                     @Field("language")     String language,
                                     @Field("delivery_address")     String delivery_address,
                                     @Field("airportairport")     String airportairport,
                                     @Field("airporttime")     String airporttime,
                                     @Field("airportflight")     String airportflight





    );

    /**
     * The Java parameter userId is sent under the lowercase key userid. The reply is converted
     * into LoginResponse rather than returned raw.
     */
    @FormUrlEncoded
    @POST("getUser")
     Call<LoginResponse> getUser(@Field("userid")  String userId,
                                 @Field("device_id")     String device_id,
                                 @Field("device_type")     String device_type,
                                 @Field("language")     String language
    );

    /**
     * Posts to carnotification with 13 String fields. orderId is camelCase while the other keys
     * are lowercase or snake_case, and each key must be reproduced exactly.
     */
    @FormUrlEncoded
    @POST("carnotification")
    Call<ResponseBody> finalBooking(@Field("payment")  String payment,
                           @Field("customer_id")     String customer_id,
                           @Field("orderId")     String orderId,
                           @Field("car_id")     String car_id,
                           @Field("username")     String username,
                           @Field("companyname")     String companyname,
                           @Field("pickupdate")     String pickupdate,
                           @Field("returndate")     String returndate,
                           @Field("pickuptime")  String pickuptime,
                           @Field("returntime")     String returntime,
                           @Field("carowner_id")     String carowner_id,
                           @Field("price")     String price,
                           @Field("language")     String language


    );
/**
 * id and booking_id are primitive ints, so they are always sent, as their decimal text. A caller
 * cannot leave them out the way a null String or Integer field is omitted elsewhere.
 */
@FormUrlEncoded
@POST("cancelCarbooking")
Call<ResponseBody> sendCancelCarBooking(@Field("id")  int id,
                                        @Field("booking_id")  int booking_id,
                                        @Field("order")     String order,
                                        @Field("language")     String language

);

/**
 * Every numeric field is a boxed Integer, so passing null drops that key from the form instead of
 * sending a number.
 */
@FormUrlEncoded
@POST("Reviews")
Call<LoginResponse> getrating(@Field("userId")  Integer userId,
                              @Field("post_id")  Integer post_id,
                              @Field("ratingPoints")     Integer ratingPoints,
                              @Field("review")     String review,
                              @Field("language")     String language,
                              @Field("carowner_id")     Integer carowner_id,
                              @Field("booking_id")     Integer booking_id

);
/**
 * Sends four plain String fields, and the reply is parsed into ContactUsResponse.
 */
@FormUrlEncoded
@POST("ContactUs")
Call<ContactUsResponse> sendContactData(@Field("name")  String name,
                                 @Field("email")  String email,
                                 @Field("message")     String message,
                                 @Field("language")     String language
);

/**
 * Has the same shape as getFacebookLogin but with gm_ prefixed keys. Both parse into
 * LoginResponse, so one handler can serve either login path.
 */
@FormUrlEncoded
@POST("loginWithGoogle")
Call<LoginResponse> getGoogleLogin(@Field("gm_id")  String gm_id,
                                   @Field("gm_name")  String gm_name,
                                   @Field("gm_img")     String gm_img,
                                   @Field("gm_email")     String gm_email,
                                   @Field("device_id")     String device_id,
                                   @Field("device_type")     String device_type,
                                   @Field("language")     String language
);
/**
 * Mirrors getGoogleLogin with fb_ prefixed keys and the same device and language fields in the
 * same order.
 */
@FormUrlEncoded
@POST("loginWithFB")
Call<LoginResponse> getFacebookLogin(@Field("fb_id")  String fb_id,
                                     @Field("fb_name")  String fb_name,
                                     @Field("fb_img")     String fb_img,
                                     @Field("fb_email")     String fb_email,
                                     @Field("device_id")     String device_id,
                                     @Field("device_type")     String device_type,
                                     @Field("language")     String language
);

/**
 * Needs only the email and language, and the reply is parsed into ForgotResponse.
 */
@FormUrlEncoded
@POST("forgotPassword")
Call<ForgotResponse> getForgotPassword(@Field("email")  String email,
                                     @Field("language")     String language
);
/**
 * Shares its request shape and CountryResponseModel reply with getCountry; only the endpoint path
 * differs.
 */
@FormUrlEncoded
@POST("Area")
Call<CountryResponseModel> getArea(@Field("language")     String language
);
/**
 * Sends only the language. Its reply uses the same model as getArea, so one parsing path handles
 * both lists.
 */
@FormUrlEncoded
@POST("Country")
Call<CountryResponseModel> getCountry(@Field("language")     String language
);
/**
 * Is not form-encoded. The caller builds the whole RequestBody, including its media type, and
 * Retrofit sends it as given.
 */
@POST("editProfile")
Call<LoginResponse> getupdateProfile(@Body RequestBody params);
/**
 * Posts to resetPassword, and it needs both the old and the new password.
 */
@FormUrlEncoded
@POST("resetPassword")
Call<ResponseBody> getResetPassword(@Field("userid")  String userid,
                                     @Field("oldPassword")     String oldPassword,
                                     @Field("newPassword")     String newPassword,
                                     @Field("language")     String language
);
/**
 * userId is a primitive int here, so it is always present in the form. The result comes back as a
 * raw body.
 */
@FormUrlEncoded
@POST("mainDriverUser")
Call<ResponseBody> fetchDriverDetail(@Field("userId")  int userId,
                                     @Field("language")     String language
);
/**
 * Ten String fields plus a boxed Integer userId; a null userId is omitted from the form rather
 * than sent.
 */
@FormUrlEncoded
@POST("mainDriverdetails")
Call<LoginResponse> getDriverDetail(@Field("username")  String username,
                                    @Field("email")     String email,
                                    @Field("phone")     String phone,
                                    @Field("age")     String age,
                                    @Field("passport_number")     String passport_number,
                                    @Field("licence_number")     String licence_number,
                                    @Field("booking_id")     String booking_id,
                                    @Field("id_no")     String id_no,
                                    @Field("language")     String language,
                                    @Field("car_id")     String car_id,
                                    @Field("userId")     Integer userId

);

/**
 * Several parameters go out under other keys: pickupdate as startdate, droupoff as enddate,
 * pickupcity as areaId and dropoff_city as drop_areaId. pageId selects which page of results the
 * server returns.
 */
@FormUrlEncoded
@POST("searchCarlist")
Call<CarListingResponseModel> getCarListing(@Field("startdate")  String pickupdate,
                                            @Field("enddate")     String droupoff,
                                            @Field("starttime")     String starttime,
                                            @Field("endtime")     String endtime,
                                            @Field("age_between")     String age_between,
                                            @Field("areaId")     String pickupcity,
                                            @Field("drop_areaId")     String dropoff_city,
                                            @Field("country")     String country,
                                            @Field("language")     String language,
                                            @Field("pageId")     String pageId
);

/**
 * Posts to a different endpoint than getCarListing. Here drop_areaId and driver come last rather
 * than next to areaId, and age_between and pageId are not sent.
 */
@FormUrlEncoded
@POST("filterBykeywords")
Call<CarListingResponseModel> getFilterCarListing(@Field("startdate")  String pickupdate,
                                            @Field("enddate")  String droupoff,
                                            @Field("starttime")     String starttime,
                                            @Field("endtime")     String endtime,
                                            @Field("areaId")     String areaId,
                                            @Field("country")     String country,
                                            @Field("language")     String language,
                                            @Field("chkval")     String chkval,
                                            @Field("typename")     String typename,
                                                  @Field("drop_areaId")     String drop_areaId,
                                                  @Field("driver")     String driver

);
/**
 * Takes userId as a String, while the three booking-list calls below take an Integer for the same
 * key.
 */
@FormUrlEncoded
@POST("NotificationList")
Call<ResponseBody> getNotification(@Field("userId")     String userId,
                                   @Field("language")     String language
);
/**
 * CancelBooking, CompleteBooking and RecentBooking take the same two fields and parse into
 * CompleteBookingResponse; only the path differs.
 */
@FormUrlEncoded
@POST("CancelBooking")
Call<CompleteBookingResponse> getCancelledBooking(@Field("userId")  Integer userId,
                                                  @Field("language")     String language
);

/**
 * Same request and reply shape as getCancelledBooking, posted to CompleteBooking.
 */
@FormUrlEncoded
@POST("CompleteBooking")
Call<CompleteBookingResponse> getCompleteBooking(@Field("userId")  Integer userId,
                                                  @Field("language")     String language
);
/**
 * Same request and reply shape as getCancelledBooking, posted to RecentBooking.
 */
@FormUrlEncoded
@POST("RecentBooking")
Call<CompleteBookingResponse> getRecentBooking(@Field("userId")  Integer userId,
                                                 @Field("language")     String language
);
/**
 * Sends only the language, and the reply is parsed into LoginResponse.
 */
@FormUrlEncoded
@POST("aboutUs")
Call<LoginResponse> getAboutUs(
                               @Field("language")     String language
);


/**
 * Hits the same searchCarlist endpoint with the same fields and key mapping as getCarListing. The
 * reply is returned as a raw body instead of CarListingResponseModel.
 */
@FormUrlEncoded
@POST("searchCarlist")
Call<ResponseBody> getCarListingHome(@Field("startdate")  String pickupdate,
                                            @Field("enddate")     String droupoff,
                                            @Field("starttime")     String starttime,
                                            @Field("endtime")     String endtime,
                                            @Field("age_between")     String age_between,
                                            @Field("areaId")     String pickupcity,
                                            @Field("drop_areaId")     String dropoff_city,
                                            @Field("country")     String country,
                                            @Field("language")     String language,
                                            @Field("pageId")     String pageId
);

/**
 * Posts to searchCarlist like getCarListing, but without pageId, so no page key is sent at all.
 */
@FormUrlEncoded
@POST("searchCarlist")
Call<ResponseBody> getCarListing1(@Field("startdate")  String pickupdate,
                                     @Field("enddate")     String droupoff,
                                     @Field("starttime")     String starttime,
                                     @Field("endtime")     String endtime,
                                     @Field("age_between")     String age_between,
                                     @Field("areaId")     String pickupcity,
                                     @Field("drop_areaId")     String dropoff_city,
                                     @Field("country")     String country,
                                     @Field("language")     String language
);

//authpost
@FormUrlEncoded
@POST("authpost")
Call<ResponseBody> backPaymentProcessSend(@Field("MerchantCode")  String merchantCode,
                                          @Field("SuccessUrl")     String successUrl,
                                          @Field("FailureUrl")     String failureUrl,
                                          @Field("Variable1")     String variable1,
                                          @Field("Variable2")     String variable2,
                                          @Field("Variable3")     String variable3,
                                          @Field("Variable4")     String variable4,
                                          @Field("Variable5")     String variable5,
                                          @Field("Variable6")     String variable6,
                                          @Field("Amount")     String Amount
);

    @POST
    Call<JsonObject> sendOTP( @Url  String url, @Body JsonObject requestBody );

    /**
     * Issues a GET to the given URL with four query parameters appended under the annotated names.
     * A null value leaves that parameter out of the query string.
     */
    @GET
    Call<JsonObject> checkOTP(@Url String url, @Query("api_key")String api_key, @Query("phone_number")String phone_number, @Query("country_code")String country_code, @Query("verification_code") String verification_code);

}
