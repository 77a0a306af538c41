/*
 * Collects a renter's driver details for a booking, checks them on the device and posts them to
 * the server. onCreate reads the car id, minimum age and booking id from the launching intent,
 * then calls allComponent to bind the views and listeners. After that it pre-fills the fields from
 * saved preferences. The continue button runs the checks and, if all pass, calls sendDriverData.
 * On a successful reply the screen finishes with RESULT_OK for the caller.
 */
package com.dev.lank.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.lank.MyApplication;
import com.dev.lank.R;
import com.dev.lank.model.LoginResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.LanguageContextWrapper;
import com.dev.lank.util.PhoneCodeHelper;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import retrofit2.Call;
import retrofit2.Response;

public class MainDriverDetail extends AppCompatActivity {

    Button btnContinue;
    int mUserId;
    TextView phoneCode;
    private TextView mtvTerms;
    private CheckBox mcbTerms;
    EditText etDriverName, etDriverEmail, etDriverPhone, etDriverAge, etDriverPassword, etDriverPassportno, etDriverLicenseno,
            etDriverIdnumber;
    /**
     * The booking id from the intent as text, so it becomes "0" when the extra is absent.
     */
    private String bookingId;
    Spinner spinner;
    private String carId;
    /**
     * The minimum driver age as a numeric string, forced to "0" in onCreate when it can't be
     * parsed, so the later Integer.parseInt in the age check cannot fail on it.
     */
    private String driverMinAge;
    private Boolean isArabic;
    /**
     * Either "ar" or "en", chosen from the is_arabic preference and sent with the request.
     */
    private String mLanguageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_driver_detail);
        if (getIntent() != null) {
            carId = getIntent().getStringExtra("car_id");
            driverMinAge = getIntent().getStringExtra("min_age");
            // Falls back to no minimum age when the extra is missing or not a number
            try {
                Integer.parseInt(driverMinAge);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                driverMinAge = "0";
            }

            bookingId = String.valueOf(getIntent().getIntExtra("booking_id", 0));
        }
        // Views must be bound here before the pre-fill lines below call setText on them.
        allComponent();
        etDriverName.setText(SharedPreferenceUtility.getInstance().get("username", ""));
        etDriverEmail.setText(SharedPreferenceUtility.getInstance().get("user_email", ""));
        etDriverPhone.setText(SharedPreferenceUtility.getInstance().get("user_PHONE", ""));
        etDriverPhone.setText(SharedPreferenceUtility.getInstance().get("user_PHONE", ""));
        // The delayed post runs after allComponent has already passed the stored code to
        // PhoneCodeHelper.setup, so half a second later the saved code overwrites whatever the
        // label shows.
        phoneCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneCode.setText(SharedPreferenceUtility.getInstance().get("USERPHONE_CODE", ""));
            }
        }, 500);
        etDriverLicenseno.setText(SharedPreferenceUtility.getInstance().get("licence", ""));
        etDriverPassportno.setText(SharedPreferenceUtility.getInstance().get("passport", ""));

        etDriverAge.setText(SharedPreferenceUtility.getInstance().get("age", ""));
    }

    private void allComponent() {
        btnContinue = findViewById(R.id.btnContinue);
        Toolbar toolbar = findViewById(R.id.toolbar);
        etDriverName = findViewById(R.id.etDriverName);
        etDriverEmail = findViewById(R.id.etDriverEmail);
        etDriverPhone = findViewById(R.id.etDriverPhone);
        etDriverAge = findViewById(R.id.etDriverAge);
        etDriverPassword = findViewById(R.id.etDriverPassword);
        etDriverPassportno = findViewById(R.id.etDriverPassportno);
        etDriverIdnumber = findViewById(R.id.etDriverIdnumber);
        mcbTerms = findViewById(R.id.cb_register_terms);
        mtvTerms = findViewById(R.id.tv_register_terms);
        etDriverLicenseno = findViewById(R.id.etDriverLicenseno);
        phoneCode = findViewById(R.id.phoneCode);
        spinner = findViewById(R.id.spinner);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MyApplication.getInstance().applyLanguage();
        }
        // The preference defaults to false, so a missing flag gives English.
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }

        Utills.toolbackTitle(getString(R.string.main_driver_detail), this, toolbar);
        String text = "<font color='#2878BD'>" +
                getString(R.string.termscond) + "</font>";
        mtvTerms.setText(Html.fromHtml(text));
        mtvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(MainDriverDetail.this);
                // Opens the terms page with a generic view intent, leaving the choice of app to
                // the system.
                Uri mUri = Uri.parse("https://carrental.example/pages/menus/MTA=/Term&Conditions");
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                startActivity(mIntent);
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnContinue.startAnimation(Utills.animation());
                // The checks run in order and only the first failing one reports, via setError on
                // that field or a toast; nothing is sent until every check passes and the terms
                // box is ticked.
                if (etDriverName.getText().toString().trim().equalsIgnoreCase("")) {
                    etDriverName.setError(getString(R.string.enter_driver_name));
                    etDriverName.setFocusable(true);
                } else if (etDriverEmail.getText().toString().trim().equalsIgnoreCase("")) {
                    etDriverEmail.setError(getString(R.string.enter_driver_email));
                    etDriverEmail.setFocusable(true);
                } else if (etDriverPhone.getText().toString().trim().equalsIgnoreCase("")) {
                    etDriverPhone.setError(getString(R.string.enter_driver_mobile));
                    etDriverPhone.setFocusable(true);
                } else if (etDriverAge.getText().toString().trim().equalsIgnoreCase("")) {
                    etDriverAge.setError(getString(R.string.enter_driver_age));
                    etDriverAge.setFocusable(true);
                } else if (!TextUtils.isDigitsOnly(etDriverAge.getText().toString().trim()) || Integer.parseInt(etDriverAge.getText().toString().trim()) < Integer.parseInt(driverMinAge)) {
                    Toast.makeText(MainDriverDetail.this, getString(R.string.enter_valid_driver_age) + " " + driverMinAge, Toast.LENGTH_LONG).show();
                } else if (etDriverPassportno.getText().toString().trim().equalsIgnoreCase("")) {
                    etDriverPassportno.setError(getString(R.string.enter_passport_number));
                    etDriverPassportno.setFocusable(true);
                } else if (etDriverLicenseno.getText().toString().trim().equalsIgnoreCase("")) {
                    etDriverLicenseno.setError(getString(R.string.enter_driving_lic_number));
                    etDriverLicenseno.setFocusable(true);
                } else if (!mcbTerms.isChecked()) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.terms), Toast.LENGTH_SHORT).show();
                } else {
                    sendDriverData();
                }
            }
        });
        // Uses the same stored USERPHONE_CODE preference that the delayed runnable in onCreate
        // later writes into the label.
        PhoneCodeHelper.setup(MainDriverDetail.this, phoneCode, spinner, SharedPreferenceUtility.getInstance().get("USERPHONE_CODE", ""));

    }

    private void sendDriverData() {
        // This local shadows the field of the same name, and the user id falls back to 0 when none
        // is stored. The password field is bound but not sent.
        int mUserId = SharedPreferenceUtility.getInstance().get("user_id", 0);
        // The dialog is shown before the call is queued and dismissed in both callbacks, so it
        // closes whether the request succeeds or fails.
        final ProgressDialog progressDialog = Utills.showProgressDialog(this, getResources().getString(R.string.please_wait));
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginResponse> call = apiService.getDriverDetail(etDriverName.getText().toString().trim(), etDriverEmail.getText().toString().trim(), etDriverPhone.getText().toString().trim(), etDriverAge.getText().toString().trim(), etDriverPassportno.getText().toString().trim(), etDriverLicenseno.getText().toString().trim(),  bookingId, etDriverIdnumber.getText().toString().trim(), mLanguageType,
                carId , mUserId);
        call.enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                progressDialog.dismiss();
                // A null body, as Retrofit gives for a non-success HTTP response or an empty
                // reply, is reported as a generic server error.
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {
                    int status = response.body().getStatus();
                    int dataFlow = response.body().getDataFlow();
                    String msg = response.body().getMessage();
                    // Success needs both status 200 and a dataFlow of 1. Any other pair shows the
                    // server's own message and keeps the form open for another try.
                    if (status == 200 && dataFlow == 1) {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.sucessfully_submit), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The empty result intent only signals success, so the launching screen
                        // learns the details were saved.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or conversion failures land here; the form stays filled so the user can
                // press continue again.
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate, means every getString call in this
        // screen resolves through the wrapped context.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));
    }
}
