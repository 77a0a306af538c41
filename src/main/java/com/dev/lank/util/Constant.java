package com.dev.lank.util;

/**
 * The type Constant class.
 */
public class Constant {

    /** The constant RunTimeStatus. */
    public static String RunTimeStatus = "status";

    /** The constant UserId. */
    public static final String UserId = "user_id";

    /** The constant USERNAME. */
    public static final String USERNAME = "username";

    /** The constant USEREMAIL. */
    public static final String USEREMAIL = "user_email";

    /** The constant USERAGE. */
    public static final String USERAGE = "user_age";

    /** The constant USERCOUNTRY. */
    public static final String USERCOUNTRY = "user_country";

    /** The constant USERIMAGE. */
    public static final String USERIMAGE = "user_image";

    /** The constant USERPHONE. */
    public static final String USERPHONE = "user_PHONE";

    /** The constant USERZIPCODE. */
    public static final String USERZIPCODE = "user_Code";

    /** The constant USERPHONE_CODE. */
    public static final String USERPHONE_CODE = "USERPHONE_CODE";

    /** The constant USERLOCATION. */
    public static final String USERLOCATION = "user_Location";

    /** The constant USER_FIRST_NAME. */
    public static final String USER_FIRST_NAME = "user_first_name";

    /** The constant USER_LAST_NAME. */
    public static final String USER_LAST_NAME = "user_last_name";

    /** The constant USER_PASSWORD. */
    public static final String USER_PASSWORD = "user_password";

    /** The constant LOCATION_LAT. */
    public static final String LOCATION_LAT = "location_lat";
    
    /** The constant LOCATION_LONG. */
    public static final String LOCATION_LONG = "location_long";

    /** The constant LOCATION_NAME. */
    public static final String LOCATION_NAME = "location_name";

    /** The constant IS_FIRST_TIME. */
    public static final String IS_FIRST_TIME = "is_first_time";

    /** The constant IS_ARABIC. */
    public static final String IS_ARABIC = "is_arabic";

    /** The constant FILTER_DATA. */
    public static final String FILTER_DATA = "filter_data";

    /** The constant POST_ITEM. */
    public static final String POST_ITEM = "post_item";

    /** The constant DEVICE_TOKEN. */
    public static final String DEVICE_TOKEN = "device_token";

    /** The constant IS_LOGIN. */
    public static final String IS_LOGIN = "is_login";

    /** The constant IS_DRAWER. */
    public static final String IS_DRAWER = "is_drawer";

    /** The constant KEY_ARRAY_LIST. */
    public static final String KEY_ARRAY_LIST = "key_array_list";

    /** The constant FOR_RESULT. */
    public static final String FOR_RESULT = "FOR_RESULT";

    /** The constant FOR_RESULT_REQ_CODE. */
    public static final int FOR_RESULT_REQ_CODE = 7345;

    /** The constant FROM_LOCATION. */
    public static final String FROM_LOCATION = "from_location";

    /** The constant TASK_ID. */
    public static final String TASK_ID = "task_id";

    /** The constant SERVICE_ID. */
    public static final String SERVICE_ID = "service_id";

    /** The constant OFFER_ID. */
    public static final String OFFER_ID = "offer_id";

    /** The constant TASK_TITLE. */
    public static final String TASK_TITLE = "task_title";

    /** The constant TASK_PRICE. */
    public static final String TASK_PRICE = "task_price";

    /** The constant TASK_LOCATION. */
    public static final String TASK_LOCATION = "task_location";

    /** The constant OFFER_COMMENT. */
    public static final String OFFER_COMMENT = "offer_comment";

    /** The constant OFFER_AMOUNT. */
    public static final String OFFER_AMOUNT = "offer_amount";

    /** The constant ALERT_ACCEPT_OFFER. */
    public static final String ALERT_ACCEPT_OFFER = "alert_accept_offer";

    /** The constant ALERT_MAKE_OFFER. */
    public static final String ALERT_MAKE_OFFER = "alert_make_offer";

    /** The constant ALERT_RECEIVE_PAYMENT. */
    public static final String ALERT_RECEIVE_PAYMENT = "alert_receive_payment";

    /** The constant ALERT_REQUEST_PAYMENT. */
    public static final String ALERT_REQUEST_PAYMENT = "alert_request_payment";

    /** The constant ALERT_PUSH_NOTIFICATION. */
    public static final String ALERT_PUSH_NOTIFICATION = "alert_push_notification";
}
