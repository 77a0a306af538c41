/*
 * Shows the final summary of a car booking and sends it to the server when the user confirms.
 * onCreateView reads every value from the fragment arguments into fields, fills the views, and
 * wires the book button to confirmFinalBooking. That method and backPaymentProcess read those
 * fields later, so they depend on onCreateView having run first. After a successful booking, a
 * payment status of "0" opens a dialog that leads home. Any other status asks the payment client
 * for a payment session and opens PaymentDetailActivity with the returned token and URL. Both
 * requests carry mLanguageType, which is "ar" or "en" depending on the stored "is_arabic" flag.
 */
package com.dev.lank.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.activity.HomeActivity;
import com.dev.lank.activity.PaymentDetailActivity;
import com.dev.lank.model.BookingResponseModel;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiClientPayment;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinalPreviewFragment extends BaseFragment {
    /**
     * Each field is filled from the fragment arguments with "" as the default, so a missing key
     * gives an empty string rather than null. mPaymentStatus1 decides which branch follows a
     * successful booking.
     */
    String Name, Price, StartDate, EndDate, EndTime, StartTime, CarImage, Gps, carId, bookingId, Driver, Booster, ChildSeat, BabySeat, Location1, DropLocation1, CompanyId1, mPaymentStatus1;
    /**
     * Set by showDialog. The dialog cannot be cancelled, so its button is the only way to leave
     * it.
     */
    Dialog dialog;
    TextView carNameFinal, priceFinal, startDate, endDate;
    ImageView imageItem;
    LinearLayout layoutUnlimitedMileage, layoutFreeCancellation, layoutManageBooking, layoutCustomerSupport, layoutCollisionDamage, layoutTheftWaiver;
    /**
     * The six service strings are passed one by one to Utills.freeServices together with their
     * icon and row.
     */
    private String unLimitedMileage, freeCancellation, manageBooking, customerSupport, theftWaiver, collision, mLanguageType;
    /**
     * Parsed from the JSON string under "booking_response". It supplies the customer, car, company
     * and amount fields of the booking request, and getVariable4 is later passed on as the booking
     * id for payment.
     */
    private BookingResponseModel model;
    private Boolean isArabic;
    private ImageView ivUnLimitedMileage, ivFreeCancellation, ivManageBooking, ivCustomerSupport, ivTheftWaiver, ivCollision;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utills.logBundle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utills.logBundle(this);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_final_preview, container, false);
        // The toolbar belongs to the host activity, not to this view. Its placeholder title is
        // replaced with the car name once the arguments are read.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        carNameFinal = view.findViewById(R.id.carNameFinal);
        priceFinal = view.findViewById(R.id.priceFinal);
        startDate = view.findViewById(R.id.startDate);
        endDate = view.findViewById(R.id.endDate);
        imageItem = view.findViewById(R.id.image_item);
        ivUnLimitedMileage = view.findViewById(R.id.tv_book_unlimited);
        ivFreeCancellation = view.findViewById(R.id.tv_book_cancellation);
        ivManageBooking = view.findViewById(R.id.tv_book_manage);
        ivTheftWaiver = view.findViewById(R.id.tv_book_theft);
        ivCustomerSupport = view.findViewById(R.id.tv_book_customer);
        ivCollision = view.findViewById(R.id.tv_book_collision);
        layoutUnlimitedMileage = view.findViewById(R.id.layout_unlimited_mileage);
        layoutFreeCancellation = view.findViewById(R.id.layout_free_cancellation);
        layoutManageBooking = view.findViewById(R.id.layout_manage_booking);
        layoutCustomerSupport = view.findViewById(R.id.layout_customer_support);
        layoutCollisionDamage = view.findViewById(R.id.layout_collision_damage_waiver);
        layoutTheftWaiver = view.findViewById(R.id.layout_theft_waiver);
        setHasOptionsMenu(true);
        toolbar.setTitle("Item name");

        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }

        // getArguments must return a bundle here, because every read below goes through it.
        Bundle bundle = getArguments();
        Name = bundle.getString("carname", "");
        Price = bundle.getString("totalprice", "");
        StartDate = bundle.getString("startdate", "");
        EndDate = bundle.getString("enddate", "");
        StartTime = bundle.getString("starttime", "");
        CarImage = bundle.getString("image", "");
        EndTime = bundle.getString("endtime", "");
        Gps = bundle.getString("gps", "");
        carId = bundle.getString("cid1", "");
        bookingId = bundle.getString("bid1", "");
        Driver = bundle.getString("driver1", "");
        Booster = bundle.getString("booster1", "");
        ChildSeat = bundle.getString("child1", "");
        BabySeat = bundle.getString("baby1", "");
        Location1 = bundle.getString("location1", "");
        DropLocation1 = bundle.getString("droplocation1", "");
        CompanyId1 = bundle.getString("companyid1", "");
        mPaymentStatus1 = bundle.getString("ps", "");
        unLimitedMileage = bundle.getString("unLimitedMileage", "");
        freeCancellation = bundle.getString("freeCancellation", "");
        manageBooking = bundle.getString("manageBooking", "");
        customerSupport = bundle.getString("customerSupport", "");
        theftWaiver = bundle.getString("theftWaiver", "");
        collision = bundle.getString("collision", "");
        model = new Gson().fromJson(bundle.getString("booking_response"), BookingResponseModel.class);
        //set data
        carNameFinal.setText(Name);
        toolbar.setTitle("" + Name);

        // Both branches show the same price text. Arabic only changes the alignment of the car
        // name.
        if (isArabic) {
            priceFinal.setText("" + Price);
            carNameFinal.setGravity(Gravity.RIGHT);
        } else {
            priceFinal.setText("" + Price);
        }

        // For Arabic, each date and time pair is joined and parsed, then formatted again with the
        // same pattern. For example, a start date in yyyy/MM/dd form plus "02:30 PM" is parsed and
        // then rendered under the Arabic locale, which localises text such as the AM/PM marker.
        if (isArabic) {
            Locale localeEN = new Locale("en");
            // Parsing uses the English locale because the incoming AM/PM marker is in English.
            // Parsing under the Arabic locale would not match it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a", localeEN);
            // A value stays null when its ParseException is caught, and that null selects the
            // unformatted fallback below.
            Date d = null, d1 = null;
            try {
                d = sdf.parse(StartDate + " " + StartTime);
                d1 = sdf.parse(EndDate + " " + EndTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Locale localeAR = new Locale("ar");
            SimpleDateFormat postFormater = new SimpleDateFormat("yyyy/MM/dd hh:mm a", localeAR);

            // A date or time that does not parse is shown as it came, as outside Arabic.
            String dateNewStr = d != null ? postFormater.format(d) : StartDate + " " + StartTime;
            String dateNewStr1 = d1 != null ? postFormater.format(d1) : EndDate + " " + EndTime;
            Log.e("Result: ", dateNewStr);
            startDate.setText(dateNewStr);
            endDate.setText(dateNewStr1);
        } else {
            startDate.setText(StartDate + " " + StartTime);
            endDate.setText(EndDate + " " + EndTime);
        }
        // A null, empty or whitespace-only image value shows the app icon instead of loading a
        // remote image.
        if (CarImage == null || CarImage.trim().isEmpty()) {
            imageItem.setImageResource(R.drawable.app_icon);
        } else {
            Utills.Picasso(getActivity(), imageItem, CarImage);
        }

        //set icons
        Utills.freeServices(getActivity(), ivUnLimitedMileage, unLimitedMileage, layoutUnlimitedMileage);
        Utills.freeServices(getActivity(), ivFreeCancellation, freeCancellation, layoutFreeCancellation);
        Utills.freeServices(getActivity(), ivManageBooking, manageBooking, layoutManageBooking);
        Utills.freeServices(getActivity(), ivCustomerSupport, customerSupport, layoutCustomerSupport);
        Utills.freeServices(getActivity(), ivTheftWaiver, theftWaiver, layoutTheftWaiver);
        Utills.freeServices(getActivity(), ivCollision, collision, layoutCollisionDamage);

        //submit booking
        Button btnFinalMakeBooking = view.findViewById(R.id.btn_book);
        // The keyboard is hidden before the request starts so it does not cover the progress
        // indicator or any toast that follows.
        btnFinalMakeBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(getActivity());
                confirmFinalBooking();
            }
        });
        return view;
    }

    /**
     * Builds a confirmation dialog without a title, full width and wrapped height, centred on
     * screen. Its button starts HomeActivity.
     */
    private void showDialog(Context activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_booking);
        dialog.setCancelable(false);

        //set up dialog Window
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window's current attributes are copied first so that only width, height and gravity
        // change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        //back to home
        Button btnFinalMakeBooking = dialog.findViewById(R.id.btn_book);
        btnFinalMakeBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));

            }
        });
        dialog.show();
    }

    /**
     * Sends the booking with the payment status, fields from model, the raw date and time strings
     * from the arguments, CompanyId1 and the language. getVariable4 is turned into a string by
     * concatenation. The progress indicator stays up until one of the callbacks dismisses it.
     */
    private void confirmFinalBooking() {
        showProgress();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.finalBooking(mPaymentStatus1, model.getCustomerId(), "" + model.getVariable4(), model.getCarId(), model.getUsername(), model.getCompanyname(), StartDate, EndDate, StartTime, EndTime, CompanyId1, model.getAmount(), mLanguageType);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgress();
                // A callback can arrive after the fragment has left its activity. getActivity and
                // getResources would then fail, so handling stops once the progress is dismissed.
                if (!isAdded()) return;
                if (response.equals("")) {
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The body stream can be read only once. A null body throws a
                        // NullPointerException, which the last catch turns into the server error
                        // toast.
                        String res = response.body().string();
                        Log.e("response", res);
                        JSONObject object = new JSONObject(res);
                        int status = object.optInt("status");
                        int dataFlow = object.optInt("dataflow");
                        String message = object.optString("message");
                        // Success needs both status 200 and dataflow 1. optInt returns 0 for a
                        // missing key, so a reply without these fields falls through to the
                        // message toast, which then shows an empty message.
                        if (status == 200 && dataFlow == 1) {
                            if (object.getInt("dataflow") == 1) {
                                // A payment status of "0" means no payment is taken now, so only
                                // the confirmation dialog is shown. Any other value starts the
                                // payment request.
                                if (mPaymentStatus1.equalsIgnoreCase("0")) {
                                    Log.e("message", "not payment");
                                    showDialog(getActivity());
                                } else {
                                    Log.e("message", "payment");
                                    backPaymentProcess(model.getVariable4());
                                }
                            }
                        } else {
                            ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                if (!isAdded()) return;
                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the payment service, through its own client, for a payment session and opens
     * PaymentDetailActivity with the token and payment URL it returns. bid1 goes through
     * String.valueOf, so a null Integer would be sent as the text "null".
     */
    private void backPaymentProcess(Integer bid1) {
        showProgress();
        ApiInterface apiService = ApiClientPayment.getClientPayment().create(ApiInterface.class);
        // Removes the localised price label and all spaces from the displayed price. For example,
        // "<label> 150" becomes "150". replaceAll reads the label as a regular expression, so
        // characters such as "." or "$" in it act as pattern syntax.
        String mPrice = Price.replaceAll(getString(R.string.price), "").replaceAll(" ", "");
        Call<ResponseBody> call = apiService.backPaymentProcessSend("YOUR_MERCHANT_ID", "http://carhire.example/Webservices/paysuccess/" + mLanguageType, "http://carhire.example/Webservices/payfail/" + mLanguageType, mPrice, carId, String.valueOf(bid1), String.valueOf(bid1), String.valueOf(1), String.valueOf(bid1), mPrice);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgress();
                if (!isAdded()) return;
                try {
                    // A null body throws here, and the catch-all below turns that into the server
                    // error toast.
                    String res = response.body().string();
                    if (res.equals("")) {
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("response", response.body().toString());
                        JSONObject jsonObject = new JSONObject(res);
                        String message = jsonObject.optString("message");
                        String status = jsonObject.optString("status");
                        // Any non-empty status counts as success. If "data" is then missing,
                        // optJSONObject returns null, and the resulting NullPointerException lands
                        // in the catch-all.
                        if (!status.equalsIgnoreCase("")) {
                            JSONObject response_json = jsonObject.optJSONObject("data");
                            // optLong gives 0 when the token is absent, and the token is passed on
                            // as a string.
                            long token = response_json.optLong("token");
                            String paymenturl = response_json.optString("paymenturl");
                            Intent i = new Intent(getActivity(), PaymentDetailActivity.class);
                            i.putExtra("token", String.valueOf(token));
                            i.putExtra("url", paymenturl);
                            startActivity(i);
                        } else {
                            ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                if (!isAdded()) return;
                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the first two items of the host menu. The menu must have at least two items, or
        // getItem throws.
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(false);
    }
}
