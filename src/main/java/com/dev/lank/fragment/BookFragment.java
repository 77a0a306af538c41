/*
 * Shows the booking screen for one car listing and submits the booking. The listing arrives as
 * JSON in the fragment arguments and is parsed in initializeViews, which fills the labels, shows
 * or hides extras, services and payment options, and wires every listener. Each extra's checkbox,
 * quantity field and price label feed an integer field such as totalDriver or totalGps, and every
 * change calls calculatePrice, which adds them to the listing's TotalPrice and writes the sum to
 * mTvTotal. The book button checks the inputs and login, then confirmFinalBooking posts the
 * booking. On success a detail activity opens with request code 1, and when it returns OK,
 * onActivityResult passes the collected values on to FinalPreviewFragment.
 */
package com.dev.lank.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dev.lank.R;
import com.dev.lank.activity.LoginActivity;
import com.dev.lank.activity.MainDriverDetail;
import com.dev.lank.model.BookingResponseModel;
import com.dev.lank.model.CarListingResponseModel;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link BaseFragment} subclass.
 */
public class BookFragment extends BaseFragment implements TimePickerDialog.OnTimeSetListener {


    private EditText mEtDeliveryAddress, mEtAirportName, mEtAirportTime, mEtAirportFlight;
    private TextView mTvTotal, mTvPetrol, mTvDeliveryPrice;
    private TextView mTvBooster, mTvChild;
    private TextView mTvTransmission, mTvSeats, tvAllTxt;
    private TextView mTvItemName, mTvItemPrice;
    private TextView mTvName, mTvAddress, mTvDoors, mTvSuitCases;
    private ImageView mImageItem, mImageSupplier;
    private RatingBar mRatingItem;
    private Button mButtonBook;
    private String mPatmentMode;
    String mDeliveryAddress, mAirportName, mAirportTime, mAirportFlight;
    String CarName;
    String Rating;
    String Petrol;
    String NumDoors;
    String NumSeats;
    String acType;
    String Suitcase;
    String Transmission;
    String TotalPrice;
    String Theft;
    String SupplierCompany;
    String image;
    String StartDate;
    String EndDate;
    String StartTime;
    String EndTime;
    String CarOwnerName;
    String gps;
    String bookingId;
    String carId;
    String Driver;
    String Booster;
    String ChildSeat;
    String freeCancellation;
    String manageBooking;
    String BabySeat;
    String unLimitedMileage;
    String Location;
    String DropLocation;
    String CompanyId;
    String collision;
    String theftWaiver;
    String customerSupport;
    String priceDay;
    boolean LoginStatus;
    private TextView mTvAC, mTvLocation, mTvBaby;
    private TextView mTvDriver, mTvGps, mTvCashHour;
    private TextView mTvCarDescription, mTvCompletelyFree;
    private CheckBox mCbDriver, mCbGps, mCbLocation, mCbBaby, mCbChild, mCbBooster;
    private EditText mEtDriver, mEtGps, mEtLocation, mEtBaby, mEtChild, mEtBooster;
    private RadioButton rbCash, rbCard;
    private View view;
    private ImageView ivUnLimitedMileage, ivFreeCancellation, ivManageBooking, ivTheftWaiver, ivCustomerSupport, ivCollision;

    LinearLayout layoutUnlimitedMileage, layoutFreeCancellation, layoutManageBooking, layoutCustomerSupport, layoutCollisionDamage, layoutTheftWaiver;

    LinearLayout layoutExtra1, layoutExtra2, layoutExtra3, layoutExtra4, layoutExtra5, layoutExtra6, layoutExtra7;

    private CheckBox mTvDelivery;
    CheckBox mTvAirport;
    /**
     * Amounts added to the base price by calculatePrice, one per extra. Each is zero while its
     * extra is unselected and is set from the extra's price label or the model's price when the
     * extra is selected.
     */
    private int totalDriver = 0, totalGps = 0, totalLocation = 0, totalBaby = 0, totalDelivery = 0, totalChild = 0, totalBooster = 0, totalAirport = 0;
    private LinearLayout layoutDelivery, layoutAirPort;
    Toolbar toolbar;
    CarListingResponseModel model;
    /**
     * Payment code sent with the booking: null until a payment radio button is clicked, then "0"
     * for cash or "1" for card. The book button refuses to go on while it is null.
     */
    String mPaymentStatus;
    String mTempDriver, mTempGps;
    /**
     * Threshold from getMincashbook. setCashHours compares it with mCashDiff to decide whether the
     * cash option is offered.
     */
    private double cashHour;
    private double mCashDiff;
    private String TAG = getClass().getSimpleName();
    String mDropLocation;
    /**
     * Not assigned by any code in this class; the total that is shown lives only in the mTvTotal
     * text.
     */
    private int mTotalFinal;

    public BookFragment() {
        // Required empty public constructor
    }

    /**
     * Runs the base creation step, then hands the fragment to Utills.logBundle before any views
     * exist.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utills.logBundle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_book, container, false);


        // All setup, including parsing the arguments, happens in initializeViews. The root view
        // has to be stored in the field first, because setCashHours later looks up more views
        // through that field.
        initializeViews(view);


        return view;
    }


    private void initializeViews(View view) {

        mEtDeliveryAddress = view.findViewById(R.id.et_book_delivery_address);
        mTvDeliveryPrice = view.findViewById(R.id.tv_delivery_price);
        mEtAirportName = view.findViewById(R.id.et_book_airport_name);
        mEtAirportTime = view.findViewById(R.id.et_book_airport_time);
        mEtAirportFlight = view.findViewById(R.id.et_book_airport);

        layoutAirPort = view.findViewById(R.id.layout_airport);
        layoutDelivery = view.findViewById(R.id.layout_delivery);
        layoutUnlimitedMileage = view.findViewById(R.id.layout_unlimited_mileage);
        layoutFreeCancellation = view.findViewById(R.id.layout_free_cancellation);
        layoutManageBooking = view.findViewById(R.id.layout_manage_booking);
        layoutCustomerSupport = view.findViewById(R.id.layout_customer_support);
        layoutCollisionDamage = view.findViewById(R.id.layout_collision_damage_waiver);
        layoutTheftWaiver = view.findViewById(R.id.layout_theft_waiver);
        layoutExtra1 = view.findViewById(R.id.layout_extra1);
        layoutExtra2 = view.findViewById(R.id.layout_extra2);
        layoutExtra3 = view.findViewById(R.id.layout_extra3);
        layoutExtra4 = view.findViewById(R.id.layout_extra4);
        layoutExtra5 = view.findViewById(R.id.layout_extra5);
        layoutExtra6 = view.findViewById(R.id.layout_extra6);
        layoutExtra7 = view.findViewById(R.id.layout_extra7);
        // Extras 5 and 7 are hidden here without any condition, and nothing else in this class
        // shows them again.
        layoutExtra5.setVisibility(View.GONE);
        layoutExtra7.setVisibility(View.GONE);

        rbCard = view.findViewById(R.id.rb_card);
        rbCash = view.findViewById(R.id.rb_cash);

        // The toolbar belongs to the host activity, so it is found through getActivity() and not
        // in the inflated layout.
        toolbar = getActivity().findViewById(R.id.toolbar);
        mTvItemName = view.findViewById(R.id.tv_item_name);
        mTvItemPrice = view.findViewById(R.id.tv_item_price);
        mTvCarDescription = view.findViewById(R.id.tv_car_description);
        mTvSeats = view.findViewById(R.id.tv_seats);
        mTvAC = view.findViewById(R.id.tv_ac);
        mTvPetrol = view.findViewById(R.id.tv_petrol);
        mTvDoors = view.findViewById(R.id.tv_doors);
        mTvSuitCases = view.findViewById(R.id.tv_suitcase);
        mTvCashHour = view.findViewById(R.id.tv_cash_hour);
        mTvTransmission = view.findViewById(R.id.tv_transmission);
        mTvName = view.findViewById(R.id.tv_name);
        tvAllTxt = view.findViewById(R.id.tv_book_alltxt);
        mTvAddress = view.findViewById(R.id.tv_address);
        mTvCompletelyFree = view.findViewById(R.id.tv_free);
        mRatingItem = view.findViewById(R.id.item_rating);
        mImageItem = view.findViewById(R.id.image_item);
        mImageSupplier = view.findViewById(R.id.image_supplier);
        mButtonBook = view.findViewById(R.id.btn_book);
        ivUnLimitedMileage = view.findViewById(R.id.tv_book_unlimited);
        ivFreeCancellation = view.findViewById(R.id.tv_book_cancellation);
        ivManageBooking = view.findViewById(R.id.tv_book_manage);
        ivTheftWaiver = view.findViewById(R.id.tv_book_theft);
        ivCustomerSupport = view.findViewById(R.id.tv_book_customer);
        ivCollision = view.findViewById(R.id.tv_book_collision);
        mTvTotal = view.findViewById(R.id.tv_book_total);
        mCbDriver = view.findViewById(R.id.cb_driver_price);
        mCbGps = view.findViewById(R.id.cb_gps_price);
        mCbLocation = view.findViewById(R.id.cb_location_price);
        mCbBaby = view.findViewById(R.id.cb_baby_price);
        mCbChild = view.findViewById(R.id.cb_child_seat);
        mCbBooster = view.findViewById(R.id.cb_child_booster_seat);
        mTvDriver = view.findViewById(R.id.tv_driver_price);
        mTvGps = view.findViewById(R.id.tv_gps_price);
        mTvLocation = view.findViewById(R.id.tv_location_price);
        mTvBaby = view.findViewById(R.id.tv_baby_seat_price);
        mTvChild = view.findViewById(R.id.tv_child_seat);
        mTvBooster = view.findViewById(R.id.tv_child_booster_seat);
        mTvDelivery = view.findViewById(R.id.tv_delivery);
        mEtDriver = view.findViewById(R.id.et_driver_price);
        mEtGps = view.findViewById(R.id.et_gps_price);
        mEtLocation = view.findViewById(R.id.et_location_price);
        mEtBaby = view.findViewById(R.id.et_baby_price);
        mEtChild = view.findViewById(R.id.et_child_price);
        mEtBooster = view.findViewById(R.id.et_child_booster_price);

        Utills.setMandatorySign(mEtAirportName);
        mButtonBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mTvAirport is assigned in setCashHours, which runs at the end of
                // initializeViews, so it is set before the user can click. These checks run first;
                // onButtonClick then does the fuller address, airport and login checks.
                if (mTvAirport.isChecked() && mEtAirportName.getText().toString().isEmpty()) {
                    ToastShow(getActivity(), getResources().getString(R.string.no_airport_name_text), Toast.LENGTH_SHORT).show();
                } else if (mPaymentStatus == null) {
                    ToastShow(getActivity(), getResources().getString(R.string.select_payment_mode), Toast.LENGTH_SHORT).show();
                } else {
                    onButtonClick();
                }


            }
        });


        // The two radio buttons are kept exclusive by hand: each listener unchecks the other one
        // and records its own payment code.
        rbCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rbCard.setChecked(false);
                rbCash.setChecked(true);
                mPaymentStatus = "0";


            }
        });


        // Same as the cash listener, but records "1" for card.
        rbCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rbCash.setChecked(false);
                rbCard.setChecked(true);
                mPaymentStatus = "1";


            }
        });


        Gson gson = new Gson();
        // The key must match what the caller put in the arguments. Gson returns null for a null
        // string, so a missing key leaves model null and the getters below throw.
        model = gson.fromJson(getArguments().getString("carLisingData"), CarListingResponseModel.class);
        CarName = model.getCarName();
        Rating = model.getRating();
        Petrol = model.getPetrol();
        NumDoors = model.getNumDoors();
        NumSeats = model.getNumSeats();
        acType = model.getAcType();
        Suitcase = model.getSuitcases();
        Transmission = model.getTransmission();
        TotalPrice = model.getTotal_price();
        priceDay = model.getPriceDay();
        Theft = model.getTheft_Waiver();
        SupplierCompany = model.getSupplier_company();
        image = model.getCarImage();
        StartDate = model.getStart_date();
        EndDate = model.getEnd_date();
        StartTime = model.getStart_time();
        EndTime = model.getEnd_time();
        CarOwnerName = model.getCarOwnerName();
        gps = model.getGps();
        bookingId = model.getBookingId();
        carId = model.getCarId();
        Driver = model.getDriver();
        Booster = model.getBooster();
        ChildSeat = model.getChild_Seat();
        BabySeat = model.getBaby_Seat();
        Location = model.getLocation();
        DropLocation = model.getDropLocation();
        CompanyId = model.getCompanyId();
        unLimitedMileage = model.getUnlimited_Mileage();
        freeCancellation = model.getFree_Cancellation();
        manageBooking = model.getManage_Booking();
        customerSupport = model.getCustomer_Support();
        theftWaiver = model.getTheft_Waiver();
        collision = model.getCollision_Demage_Waiver();
        cashHour = model.getMincashbook();
        mCashDiff = model.getHourdiff();
        mDropLocation = model.getDropLocation();


        // Each label starts out as the extra's unit price. The quantity watchers overwrite it with
        // price times quantity, and the checkbox listeners parse it back into an integer total, so
        // it must hold a plain integer.
        mTvDriver.setText("" + model.getDriver_price());
        mTvGps.setText("" + model.getGps_price());
        mTvBooster.setText("" + model.getChild_Booster_price());
        mTvLocation.setText("" + model.getLocation_charge_price());
        mTvBaby.setText("" + model.getBaby_Seat_price());
        mTvChild.setText("" + model.getChild_Seat_price());
        mTvCarDescription.setText("" + model.getCar_description());


        // Only the driver, GPS, booster and baby-seat rows go through Utills.setPrice; the
        // location and child-seat rows are left as they are in the layout.
        Utills.setPrice(mTvDriver, model.getDriver_price(), layoutExtra2);
        Utills.setPrice(mTvGps, model.getGps_price(), layoutExtra3);
        Utills.setPrice(mTvBooster, model.getChild_Booster_price(), layoutExtra4);
        Utills.setPrice(mTvBaby, model.getBaby_Seat_price(), layoutExtra6);


        // Every keystroke recomputes the label as unit price times quantity through textChangeCal.
        // For example, price "50" with "3" typed gives "150". The running total only takes that
        // value when the matching checkbox is checked, because that is when totalDriver reads the
        // label.
        mEtDriver.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textChangeCal(charSequence, model.getDriver_price(), mTvDriver);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Logs the driver quantity after each edit.
                Log.e("mes", String.valueOf(editable));
            }
        });
        // Same price-times-quantity update for GPS.
        mEtGps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                textChangeCal(charSequence, model.getGps_price(), mTvGps);


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEtLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                textChangeCal(charSequence, model.getLocation_charge_price(), mTvLocation);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Same price-times-quantity update for the baby seat.
        mEtBaby.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textChangeCal(charSequence, model.getBaby_Seat_price(), mTvBaby);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Same price-times-quantity update for the child seat.
        mEtChild.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textChangeCal(charSequence, model.getChild_Seat_price(), mTvChild);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Same price-times-quantity update for the booster seat.
        mEtBooster.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                textChangeCal(charSequence, model.getChild_Booster_price(), mTvBooster);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Checking the box locks the quantity field, so the amount cannot drift from the total,
        // and copies the current label into totalDriver. That is the unit price if nothing was
        // typed, or price times quantity. Unchecking unlocks the field and sets the total to zero.
        // A label that is not an integer makes parseInt throw here, and nothing catches it.
        mCbDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    mEtDriver.setEnabled(false);
                    totalDriver = Integer.parseInt(mTvDriver.getText().toString().trim());
                    calculatePrice();
                } else {
                    mEtDriver.setEnabled(true);
                    totalDriver = 0;
                    calculatePrice();
                }
            }
        });

        // Same lock, copy and recalculate pattern for GPS.
        mCbGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    mEtGps.setEnabled(false);
                    totalGps = Integer.parseInt(mTvGps.getText().toString().trim());
                    calculatePrice();
                } else {
                    mEtGps.setEnabled(true);
                    totalGps = 0;
                    calculatePrice();
                }
            }
        });

        // Same pattern for the location charge.
        mCbLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {


                    mEtLocation.setEnabled(false);
                    totalLocation = Integer.parseInt(mTvLocation.getText().toString().trim());
                    calculatePrice();
                } else {
                    mEtLocation.setEnabled(true);
                    totalLocation = 0;
                    calculatePrice();
                }
            }
        });

        // Same pattern for the baby seat.
        mCbBaby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    mEtBaby.setEnabled(false);
                    totalBaby = Integer.parseInt(mTvBaby.getText().toString().trim());
                    calculatePrice();
                } else {
                    mEtBaby.setEnabled(true);
                    totalBaby = 0;
                    calculatePrice();
                }
            }
        });

        // Same pattern for the child seat.
        mCbChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    mEtChild.setEnabled(false);
                    totalChild = Integer.parseInt(mTvChild.getText().toString().trim());
                    calculatePrice();
                } else {
                    mEtChild.setEnabled(true);
                    totalChild = 0;
                    calculatePrice();
                }
            }
        });

        // Same pattern for the booster seat.
        mCbBooster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    mEtBooster.setEnabled(false);
                    totalBooster = Integer.parseInt(mTvBooster.getText().toString().trim());
                    calculatePrice();
                } else {
                    mEtBooster.setEnabled(true);
                    totalBooster = 0;
                    calculatePrice();
                }
            }
        });


        Utills.toolbackTitle(CarName, getActivity(), toolbar);

        // Needed so that onPrepareOptionsMenu runs and can hide the activity's menu items while
        // this screen is shown.
        setHasOptionsMenu(true);


        // The car image loads only when the URL is non-null and is not a single space.
        if (image != null && !image.equalsIgnoreCase(" ")) {

            Utills.Picasso(getActivity(), mImageItem, image);

        }
        // getCompany_Logo must not be null, because equalsIgnoreCase is called on it directly. An
        // empty value leaves the supplier image as it is.
        if (!model.getCompany_Logo().equalsIgnoreCase("")) {

            Utills.PicassoCompany(getActivity(), mImageSupplier, model.getCompany_Logo());

        }

        mTvItemName.setText(CarName);
        // Both branches show the same daily price and work out the first total. The Arabic branch
        // only right-aligns the car name. Every extra total is still zero here, so the first total
        // equals TotalPrice; for example "200" shows as "200 " followed by the price string.
        if (SharedPreferenceUtility.getInstance().get("is_arabic", false)) {

            mTvItemPrice.setText(priceDay);
            mTvItemName.setGravity(Gravity.RIGHT);
            calculatePrice();
        } else {

            mTvItemPrice.setText(priceDay);
            calculatePrice();
        }

        // Rating must not be null. A value that cannot be parsed leaves the rating bar unchanged
        // instead of crashing.
        if (!Rating.equalsIgnoreCase("")) {

            try {
                mRatingItem.setRating(Float.parseFloat(Rating));
            } catch (NumberFormatException ignored) {

            }

        }


        // The six service flags each decide, through Utills.freeServices, how their own icon and
        // row are shown.
        Utills.freeServices(getActivity(), ivUnLimitedMileage, unLimitedMileage, layoutUnlimitedMileage);

        Utills.freeServices(getActivity(), ivFreeCancellation, freeCancellation, layoutFreeCancellation);

        Utills.freeServices(getActivity(), ivManageBooking, manageBooking, layoutManageBooking);

        Utills.freeServices(getActivity(), ivCustomerSupport, customerSupport, layoutCustomerSupport);

        Utills.freeServices(getActivity(), ivTheftWaiver, theftWaiver, layoutTheftWaiver);

        Utills.freeServices(getActivity(), ivCollision, collision, layoutCollisionDamage);


        // mTvPetrol shows the colour label, with the car's colour added when one is present.
        if (model.getColor().equalsIgnoreCase("")) {
            mTvPetrol.setText(getString(R.string.color));

        } else {
            mTvPetrol.setText(getString(R.string.color) + model.getColor());

        }

        // An empty door count shows as "0" instead of a blank.
        if (NumDoors.equalsIgnoreCase("")) {

            mTvDoors.setText(getString(R.string.doors) + " 0");

        } else {

            mTvDoors.setText(getString(R.string.doors) + " " + NumDoors);

        }

        mTvSeats.setText(getString(R.string.seats) + " " + NumSeats);


        if (acType.equalsIgnoreCase("ac")) {

            mTvAC.setText(acType);


        } else {
            mTvAC.setText(acType);
        }


        if (Transmission.equalsIgnoreCase(getActivity().getString(R.string.auto_transmission))) {

            mTvTransmission.setText(Transmission);

        } else {

            mTvTransmission.setText(Transmission);
        }

        mTvSuitCases.setText(getString(R.string.suticase) + " " + Suitcase);
        // Sets up the cash option, the delivery and airport rows and their listeners, using the
        // fields filled above.
        setCashHours(cashHour);

        // The card option appears only when the listing allows card payment.
        if (model.isCardpaymentavailable()) {
            rbCard.setVisibility(View.VISIBLE);
        } else {
            rbCard.setVisibility(View.GONE);
        }

        mTvName.setText(CarOwnerName);
        mTvAddress.setText(model.getCar_Owneraddress());


    }


    /**
     * Cash is offered only when the threshold is strictly greater than mCashDiff. For example, 48
     * against 24 shows it, and 24 against 24 hides it. The whole body sits in one try block, so an
     * exception part-way is only printed, and the listeners after that point are never attached.
     */
    private void setCashHours(double cashHour) {
        try {


            if (cashHour > mCashDiff) {
                rbCash.setVisibility(View.VISIBLE);

            } else {
                rbCash.setVisibility(View.GONE);
            }

            // The airport checkbox field is first assigned here, which is why this method must run
            // before the book button can be used.
            mTvAirport = view.findViewById(R.id.tv_airport);
            TextView tvAirportPrice = view.findViewById(R.id.tv_airport_price);
            // A drop location of "-1" makes home delivery compulsory: the box is checked and
            // cannot be clicked, and the delivery price is shown. "-2" does the same for airport
            // delivery. onButtonClick uses the same two codes to decide which inputs it requires.
            if (model.getDroploc().equals("-1")) {
                mTvDelivery.setText(R.string.delivery);
                mTvDelivery.setChecked(true);
                mTvDelivery.setClickable(false);

                mTvDeliveryPrice.setText("" + model.getDelivery_price());
                view.findViewById(R.id.layout_main_delivery).setVisibility(View.VISIBLE);
            } else if (model.getDroploc().equals("-2")) {
                mTvAirport.setText(R.string.airport_delivery);
                mTvAirport.setChecked(true);
                mTvAirport.setClickable(false);

                tvAirportPrice.setText("" + model.getAirport_price());
                view.findViewById(R.id.layout_main_airport).setVisibility(View.VISIBLE);
            } else {


                // For any other drop location, each option is offered unchecked only when the
                // model has a non-empty value for it, and its entry fields stay hidden until it is
                // checked.
                if (model.getDelivery() != null && !model.getDelivery().equalsIgnoreCase("")) {
                    mTvDelivery.setText(R.string.delivery);
                    mTvDelivery.setChecked(false);

                    mTvDeliveryPrice.setText("" + model.getDelivery_price());
                    view.findViewById(R.id.layout_main_delivery).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_delivery).setVisibility(View.GONE);

                }

                if (model.getAirport() != null && !model.getAirport().equalsIgnoreCase("")) {
                    mTvAirport.setText(R.string.airport_delivery);
                    mTvAirport.setChecked(false);

                    tvAirportPrice.setText("" + model.getAirport_price());
                    view.findViewById(R.id.layout_main_airport).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_airport).setVisibility(View.GONE);
                }
            }

            // The branch depends on the checkbox's own text. When that text is the delivery
            // string, checking it shows and clears the address field and adds the delivery price,
            // parsed as an integer. Any other text, or unchecking, hides the field and sets the
            // delivery total to zero. The total is recalculated on every path.
            mTvDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (mTvDelivery.getText().toString().equalsIgnoreCase(getString(R.string.delivery))) {
                            layoutDelivery.setVisibility(View.VISIBLE);
                            mEtDeliveryAddress.getText().clear();
                            totalDelivery = Integer.parseInt(model.getDelivery_price());
                        } else if (mTvDelivery.getText().toString().equalsIgnoreCase(getString(R.string.airport_delivery))) {
                            layoutDelivery.setVisibility(View.GONE);
                            totalDelivery = 0;
                        } else {
                            layoutDelivery.setVisibility(View.GONE);
                            totalDelivery = 0;
                        }
                    } else {
                        layoutDelivery.setVisibility(View.GONE);
                        totalDelivery = 0;
                    }
                    calculatePrice();
                }


            });
            // Mirrors the delivery listener. The airport price is added only when the box's text
            // is the airport-delivery string, and the name, flight and time fields are cleared
            // each time it is checked.
            mTvAirport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (mTvAirport.getText().toString().equalsIgnoreCase(getString(R.string.delivery))) {
                            layoutAirPort.setVisibility(View.GONE);
                            totalAirport = 0;
                        } else if (mTvAirport.getText().toString().equalsIgnoreCase(getString(R.string.airport_delivery))) {
                            layoutAirPort.setVisibility(View.VISIBLE);
                            mEtAirportName.getText().clear();
                            mEtAirportFlight.getText().clear();
                            mEtAirportTime.getText().clear();
                            totalAirport = Integer.parseInt(model.getAirport_price());
                        } else {
                            layoutAirPort.setVisibility(View.GONE);
                            totalAirport = 0;
                        }
                    } else {
                        layoutAirPort.setVisibility(View.GONE);
                        totalAirport = 0;
                    }
                    calculatePrice();
                }
            });

            // The time field is filled through the picker; onTimeSet writes the chosen time into
            // it.
            mEtAirportTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTimePicker();
                }
            });


            // mTvCashHour is used to show the minimum driver age from the model.
            mTvCashHour.setText(getString(R.string.min_age) + " : " + model.getDriver_age());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets the label to unit price times quantity and refreshes the total. For example, price "25"
     * with quantity "2" gives "50". A cleared field shows the unit price again, as before anything
     * was typed. When the field holds anything that is not an integer, parseInt throws; the
     * exception is printed and the label keeps its last value.
     */
    private void textChangeCal(CharSequence charSequence, String price, TextView textView) {
        try {

            if (charSequence != null && charSequence.length() == 0) {
                textView.setText("" + price);
            } else if (charSequence != null) {

                textView.setText("" + Integer.parseInt(price) * Integer.parseInt(String.valueOf(charSequence)));
                calculatePrice();
            } else {
                textView.setText("" + 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the base TotalPrice, parsed as an integer, to the eight extra totals. For example,
     * TotalPrice "300" with totalDriver 100 and totalDelivery 20 shows "420" followed by the price
     * string. A TotalPrice that is not an integer makes parseInt throw, and this method does not
     * catch it.
     */
    private void calculatePrice() {
        int mTotal = (Integer.parseInt(TotalPrice) + totalDriver + totalBaby + totalBooster + totalChild + totalGps + totalLocation + totalDelivery + totalAirport);

        if (SharedPreferenceUtility.getInstance().get("is_arabic", false)) {
            mTvTotal.setText(String.valueOf(mTotal) + " " + getResources().getString(R.string.price));
        } else {
            mTvTotal.setText(String.valueOf(mTotal) + " " + getResources().getString(R.string.price));
        }
    }


    private void onButtonClick() {
        // The login flag is read fresh on each click and defaults to false when it was never
        // stored.
        LoginStatus = SharedPreferenceUtility.getInstance().get("is_login", false);

        if (LoginStatus) {

            // These values are kept in fields because confirmFinalBooking sends them and
            // onActivityResult later puts them in the preview bundle.
            mDeliveryAddress = mEtDeliveryAddress.getText().toString().trim();
            mAirportName = mEtAirportName.getText().toString().trim();
            mAirportTime = mEtAirportTime.getText().toString().trim();
            mAirportFlight = mEtAirportFlight.getText().toString().trim();

            // When delivery or airport delivery is compulsory, the required inputs depend on the
            // drop-location code. Otherwise they depend on which checkboxes the user ticked. The
            // first missing input shows a message and stops the booking.
            if (model.getDroploc() != null && (model.getDroploc().equalsIgnoreCase("-1") || model.getDroploc().equalsIgnoreCase("-2"))) {
                if (model.getDroploc() != null && model.getDroploc().equalsIgnoreCase("-1") && mDeliveryAddress.isEmpty()) {
                    // Only this message is guarded with isAdded, so it is skipped once the
                    // fragment is detached.
                    if (isAdded())
                        ToastShow(getActivity(), getString(R.string.no_delivery_address_text), Toast.LENGTH_SHORT).show();
                    return;
                } else if (model.getDroploc() != null && model.getDroploc().equalsIgnoreCase("-2") && mAirportName.isEmpty()) {
                    ToastShow(getActivity(), getString(R.string.no_airport_name_text), Toast.LENGTH_SHORT).show();
                    return;
                } else if (model.getDroploc() != null && model.getDroploc().equalsIgnoreCase("-2") && mAirportTime.isEmpty()) {
                    ToastShow(getActivity(), getString(R.string.no_time_chosen_text), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (mTvDelivery.isChecked() && mDeliveryAddress.isEmpty()) {
                    ToastShow(getActivity(), getString(R.string.no_delivery_address_text), Toast.LENGTH_SHORT).show();
                    return;
                } else if (mTvAirport.isChecked() && mAirportName.isEmpty()) {
                    ToastShow(getActivity(), getString(R.string.no_airport_name_text), Toast.LENGTH_SHORT).show();
                    return;
                } else if (mTvAirport.isChecked() && mAirportTime.isEmpty()) {
                    ToastShow(getActivity(), getString(R.string.no_time_chosen_text), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            confirmFinalBooking();
        } else {
            // A guest sees a dialog, and LoginActivity starts when that dialog is dismissed. This
            // fragment stays in place underneath.
            Utills.showAlertDialog(getActivity(), "Please Login or Signup to continue booking", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
        }
    }

    /**
     * Filled from a successful booking response and serialized into the preview bundle in
     * onActivityResult.
     */
    BookingResponseModel bookingModel;

    private void confirmFinalBooking() {
        // The progress indicator is dismissed in both onResponse and onFailure, so every path
        // through the request closes it.
        showProgress();

        boolean isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        // These fields are overwritten with the typed quantity when the matching box is checked,
        // or with "0" when it is not. The same fields are later put into the preview bundle.
        gps = mCbGps.isChecked() ? mEtGps.getText().toString().trim() : "0";
        Booster = mCbBooster.isChecked() ? mEtBooster.getText().toString().trim() : "0";
        Driver = mCbDriver.isChecked() ? mEtDriver.getText().toString().trim() : "0";
        BabySeat = mCbBaby.isChecked() ? mEtBaby.getText().toString().trim() : "0";
        ChildSeat = mCbChild.isChecked() ? mEtChild.getText().toString().trim() : "0";


        String language;
        if (isArabic) {
            language = "ar";
        } else {
            language = "en";
        }


        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // A missing user id defaults to 0 and is sent as the string "0".
        int userId = SharedPreferenceUtility.getInstance().get("user_id", 0);
        Call<ResponseBody> call = apiInterface.getCarBooking(TotalPrice, bookingId, gps, Booster, Driver, BabySeat, ChildSeat, mPaymentStatus, carId, Location, DropLocation, StartDate, EndDate, StartTime, EndTime, String.valueOf(userId), CompanyId, language,
                mDeliveryAddress, mAirportName, mAirportTime, mAirportFlight);
        // The request runs asynchronously. With Retrofit on Android the callbacks come back on the
        // main thread, so they can touch views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                dismissProgress();
                if (response.equals("")) {
                    if (isAdded())
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {

                    try {

                        // The body can be read only once, so it is turned into a string a single
                        // time. Retrofit gives a null body for unsuccessful HTTP codes, and
                        // calling string() on it throws; the catch below turns that into a
                        // server-error message.
                        String responseString = response.body().string();
                        Log.e("response", responseString);
                        JSONObject jsonResponseObject = new JSONObject(responseString);
                        int status = jsonResponseObject.optInt("status");
                        int dataflow = jsonResponseObject.optInt("dataflow");
                        String message = jsonResponseObject.optString("message");

                        // Success needs both status 200 and dataflow 1. optInt gives 0 for a
                        // missing key, so a response without either field counts as a failure and
                        // its message, or an empty string, is shown.
                        if (status == 200 && dataflow == 1) {

                            // A missing "response" object makes optJSONObject return null, so
                            // toString throws and the catch below handles it.
                            bookingModel = new Gson().fromJson(jsonResponseObject.optJSONObject("response").toString(), BookingResponseModel.class);

                            if (dataflow == 1 && isAdded()) {
                                // Request code 1 is the one onActivityResult waits for. The
                                // booking id passed on comes from getVariable4 of the parsed
                                // response.
                                startActivityForResult(new Intent(getActivity(), MainDriverDetail.class)
                                        .putExtra("car_id", carId)
                                        .putExtra("booking_id", bookingModel.getVariable4())
                                        .putExtra("min_age", model.getDriver_age()), 1);
                            }

                        } else {
                            if (isAdded())
                                ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                        // Any parse or read failure is reported to Crashlytics and shown as a
                        // server error. The inner catch keeps a failed string lookup from escaping
                        // the callback.
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        try {
                            if (isAdded())
                                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        }

                    }


                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Runs on network failure or when the call cannot be made. The indicator is closed
                // and, while the fragment is still added, a general server-error message is shown.
                dismissProgress();
                if (!isAdded()) return;

                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail activity started with request code 1, and only when it returns
        // RESULT_OK, moves on to the preview screen; any other result leaves this screen
        // unchanged.
        if (requestCode == 1 && resultCode == getActivity().RESULT_OK) {
            FinalPreviewFragment fragment = new FinalPreviewFragment();
            // TotalPrice is replaced with the text shown in mTvTotal, which includes the
            // price-string suffix. The bundle below carries the same text.
            TotalPrice = mTvTotal.getText().toString().trim();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("carname", CarName);
            bundle.putString("totalprice", mTvTotal.getText().toString().trim());
            bundle.putString("image", image);
            bundle.putString("startdate", StartDate);
            bundle.putString("enddate", EndDate);
            bundle.putString("starttime", StartTime);
            bundle.putString("endtime", EndTime);
            bundle.putString("gps", gps);
            bundle.putString("cid1", carId);
            bundle.putString("bid1", bookingId);
            bundle.putString("driver1", Driver);
            bundle.putString("booster1", Booster);
            bundle.putString("child1", ChildSeat);
            bundle.putString("baby1", BabySeat);
            bundle.putString("location1", Location);
            bundle.putString("droplocation1", DropLocation);
            bundle.putString("companyid1", CompanyId);
            bundle.putString("ps", mPaymentStatus);
            bundle.putString("unLimitedMileage", unLimitedMileage);
            bundle.putString("freeCancellation", freeCancellation);
            bundle.putString("manageBooking", manageBooking);
            bundle.putString("customerSupport", customerSupport);
            bundle.putString("theftWaiver", theftWaiver);
            bundle.putString("collision", collision);
            bundle.putString("delivery_address", mDeliveryAddress);
            bundle.putString("airportairport", mAirportName);
            bundle.putString("airporttime", mAirportTime);
            bundle.putString("airportflight", mAirportFlight);
            // The booking response is passed as JSON, so the preview screen gets the whole model
            // and not separate fields.
            bundle.putString("booking_response", new Gson().toJson(bookingModel));
            fragment.setArguments(bundle);
            // Replaces the container and adds the change to the back stack, so pressing Back
            // returns to this booking screen.
            transaction.replace(R.id.container, fragment, fragment.getClass().getName());
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the first two items of the activity's menu while this screen is shown. The menu
        // must have at least two items, or getItem throws.
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(false);
    }


    /*.. Show clock to user .. */
    private void showTimePicker() {
        // The picker opens at the current hour and minute; the false argument asks for the 12-hour
        // layout.
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.setVersion(TimePickerDialog.Version.VERSION_1);
        // Cancelling only logs, so the airport time field keeps whatever it held before.
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        // The dialog is shown through the activity's framework FragmentManager, not the support
        // one this fragment uses.
        tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }

    /*.. Called when user picks the airport time .. */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Log.e(TAG, "onDateSet: " + hourOfDay + " " + minute + " " + second + " ");

        // Takes today's date, applies the chosen hour, minute and second, and formats the result
        // in English 12-hour style. For example, 14:05 becomes "02:05 PM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date date = new Date();
        date.setHours(hourOfDay);
        date.setMinutes(minute);
        date.setSeconds(second);
        String formattedDate = simpleDateFormat.format(date);

        // The stored text includes the time label prefix, and that whole string is what
        // onButtonClick checks and confirmFinalBooking sends as the airport time.
        mEtAirportTime.setText(getString(R.string.time) + formattedDate);
    }
}
