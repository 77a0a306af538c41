/*
 * Drives the sign-up form. A button tap checks connectivity and then validates the fields in a
 * fixed order, marking only the first failing field. When every check passes, userCheck posts the
 * form, the device type, the Firebase token, the language code and the phone code to the
 * user_check endpoint. If the reply has status 200 and dataflow 1, registerUser forwards the form
 * to OtpActivity as extras. When this screen was opened with FOR_RESULT, the OTP screen is started
 * for a result, and a successful return finishes this screen with RESULT_OK if the is_drawer
 * preference is set.
 */
package com.dev.lank.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.Constant;
import com.dev.lank.util.LanguageContextWrapper;
import com.dev.lank.util.PhoneCodeHelper;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;
import com.google.firebase.iid.FirebaseInstanceId;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    Button btnSignUp;
    Spinner spinner;
    private EditText mEtName, mEtEmail, mEtPassword,mEtConfirmPassword, mEtMobile;
    private CheckBox mcbTerms;
    private TextView mtvTerms;
    /**
     * mLanguageType is "ar" or "en" from the is_arabic preference; DeviceType comes from a string
     * resource and is sent both to the server and to the OTP screen.
     */
    private String mLanguageType,DeviceType;
    private String DeviceId;
    TextView phoneCode;
    boolean isArabic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        DeviceType = getResources().getString(R.string.device_type);
        initalize();
    }

    private void initalize() {
        btnSignUp = findViewById(R.id.btnSignup);
        mEtName = findViewById(R.id.etName);
        mEtEmail = findViewById(R.id.etEmail);
        mEtPassword = findViewById(R.id.etPassword);
        mEtConfirmPassword = findViewById(R.id.etRePassword);
        mEtMobile = findViewById(R.id.etPhone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        mcbTerms =  findViewById(R.id.cb_register_terms);
        mtvTerms =  findViewById(R.id.tv_register_terms);

        spinner =  findViewById(R.id.spinner);
        phoneCode =  findViewById(R.id.phoneCode);

        SpannableString termCondition = new SpannableString(getString(R.string.accept_terms));
        termCondition.setSpan(new ForegroundColorSpan(Color.BLACK),0,termCondition.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mtvTerms.setText(termCondition);

        Utills.toolbackTitle(getResources().getString(R.string.create_account), this, toolbar);

        // Two colored font segments are joined so the terms text stands apart from the prompt, and
        // Html.fromHtml turns them into styled text; this replaces the span text set above.
        String accept = "<font color='#000000'>"+getString(R.string.accept_terms)+" "+"</font>";
        String term = "<font color='#2878BD'>"+getString(R.string.termscond)+"</font>";
        mtvTerms.setText(Html.fromHtml(accept+term));

        // Hides the keyboard, then opens the terms page with ACTION_VIEW, which needs an app on
        // the device able to handle the link.
        mtvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(RegisterActivity.this);
                Uri uri = Uri.parse("https://rental.example/pages/menus/MTA=/Term&Conditions"); // missing 'http://' will cause crashed
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Language is read here for the OTP extras and read again in userCheck, so a change made
        // in between is still picked up.
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utills.hideKeyboard(RegisterActivity.this);
                // Offline: only a toast is shown, and no field is validated.
                if (Utills.isConnectingToInternet(RegisterActivity.this.getBaseContext())) {
                    // Checks run in this order and stop at the first failure, which gets the error
                    // and the focus. Passwords are checked trimmed for emptiness, as they are sent,
                    // and untrimmed for matching, while the other fields are trimmed.
                    if (mEtName.getText().toString().trim().isEmpty()) {

                        mEtName.setError(getString(R.string.name_error_message));
                        mEtName.requestFocus();
                    } else if (mEtEmail.getText().toString().trim().isEmpty()) {

                        mEtEmail.setError(getString(R.string.email_error_message));
                        mEtEmail.requestFocus();
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText().toString().trim()).matches()) {

                        mEtEmail.setError(getString(R.string.email_format_message));
                        mEtEmail.requestFocus();
                    }
                    else if (mEtPassword.getText().toString().trim().isEmpty()) {

                        mEtPassword.setError(getString(R.string.password_error_message));
                        mEtPassword.requestFocus();
                    }
                    else if (mEtConfirmPassword.getText().toString().trim().isEmpty()) {

                        mEtConfirmPassword.setError(getString(R.string.password_error_message));
                        mEtConfirmPassword.requestFocus();
                    }
                    else if (!mEtConfirmPassword.getText().toString().equals(mEtPassword.getText().toString())) {

                        mEtConfirmPassword.setError(getString(R.string.password_not_match_message));
                        mEtConfirmPassword.requestFocus();
                    }
                    else if (mEtMobile.getText().toString().trim().isEmpty()) {

                        mEtMobile.setError(getString(R.string.mobile_error_message));
                        mEtMobile.requestFocus();
                    }
                    else if (!mcbTerms.isChecked()) {
                        // The terms checkbox is checked last and reports through a toast, not a
                        // field error.
                        Toast.makeText(RegisterActivity.this.getBaseContext(), getResources().getString(R.string.terms), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The server is contacted only when every local check has passed.
                        userCheck();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this.getBaseContext(), "" + RegisterActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Ties the phoneCode text to the spinner; that text is later sent as the mobile code.
        PhoneCodeHelper.setup(RegisterActivity.this,phoneCode,spinner,null);
        Utills.showKeyBoard(mEtName,RegisterActivity.this);
    }

    /**
     * The second PASSWORD put replaces the first, so the OTP screen gets the trimmed password,
     * matching what userCheck sent.
     */
    private void registerUser() {
        DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(RegisterActivity.this, OtpActivity.class);
        intent.putExtra("NAME",mEtName.getText().toString().trim());
        intent.putExtra("EMAIL",mEtEmail.getText().toString().trim());
        intent.putExtra("PASSWORD",mEtPassword.getText().toString());
        intent.putExtra("PASSWORD",mEtPassword.getText().toString().trim());
        intent.putExtra("MOBILE",mEtMobile.getText().toString().trim());
        intent.putExtra("DeviceType",DeviceType);
        intent.putExtra("LangType",mLanguageType);
        intent.putExtra("MobileCode",phoneCode.getText().toString());
        // FOR_RESULT is passed on, and onActivityResult matches FOR_RESULT_REQ_CODE.
        if(getIntent().hasExtra("FOR_RESULT") && getIntent().getBooleanExtra("FOR_RESULT",false)){
            intent.putExtra("FOR_RESULT",true);
            startActivityForResult(intent, Constant.FOR_RESULT_REQ_CODE);
        }else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful OTP result closes this screen with RESULT_OK only when is_drawer is true;
        // otherwise the screen stays open.
        if(requestCode == Constant.FOR_RESULT_REQ_CODE && resultCode == RESULT_OK){
           if(SharedPreferenceUtility.getInstance().get("is_drawer",false)){
               setResult(RESULT_OK);
               finish();
           }
        }
    }

    /**
     * Shows a progress dialog that both callbacks dismiss. It sends the trimmed fields, with the
     * language code passed for two parameters.
     */
    private void userCheck() {
        ProgressDialog mProgressDialog = Utills.showProgressDialog(this,getResources().getString(R.string.please_wait));
        mProgressDialog.show();
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic){
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.user_check(mEtName.getText().toString().trim(),
                mEtEmail.getText().toString().trim(),
                mEtPassword.getText().toString().trim(),
                mEtMobile.getText().toString().trim(),
                DeviceType,
                FirebaseInstanceId.getInstance().getToken(),
                mLanguageType,
                mLanguageType,phoneCode.getText().toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    Toast.makeText(RegisterActivity.this.getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // A missing status or dataflow key throws into the catch below, which
                        // shows the server error.
                        String object_response = response.body().string();
                        JSONObject jsonObject = new JSONObject(object_response);
                        int status = jsonObject.getInt("status");
                        int dataflow = jsonObject.getInt("dataflow");
                        String message = jsonObject.optString("message");
                        // Both values must match to continue; otherwise the server's message is
                        // shown, which is empty if the key is absent.
                        if (status == 200 && dataflow == 1) {
                            registerUser();
                        } else {
                            Toast.makeText(RegisterActivity.this.getBaseContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RegisterActivity.this.getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call,Throwable t) {
                Toast.makeText(RegisterActivity.this.getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Applies the language wrapper to the base context, as the range selector does.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageContextWrapper.wrap(base));
    }
}
