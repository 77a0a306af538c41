package com.dev.lank.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.lank.MyApplication;
import com.dev.lank.R;
import com.dev.lank.model.ForgotResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.LanguageContextWrapper;
import com.dev.lank.util.Utills;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to reset the password of an e-mail address and shows its answer; the screen
 * closes when the server accepts the request.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    EditText mEtEmail;
    Button btnSubmit;
    String mLanguageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mEtEmail = findViewById(R.id.etEmail);
        btnSubmit = findViewById(R.id.btnSubmit);

        if (MyApplication.isARABIC)
            mLanguageType = "ar";
        else
            mLanguageType = "en";

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utills.toolbackTitle(getString(R.string.forgot_password_title), ForgotPasswordActivity.this, toolbar);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(ForgotPasswordActivity.this);
                if (Utills.isConnectingToInternet(getBaseContext())) {
                    if (mEtEmail.getText().toString().trim().isEmpty()) {
                        mEtEmail.setError(getString(R.string.email_error_message));
                        mEtEmail.requestFocus();
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText().toString().trim()).matches()) {
                        mEtEmail.setError(getString(R.string.email_format_message));
                        mEtEmail.requestFocus();
                    } else {
                        sendForgotPassword();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendForgotPassword() {
        final ProgressDialog progressDialog = Utills.showProgressDialog(ForgotPasswordActivity.this, getResources().getString(R.string.please_wait));
        progressDialog.show();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ForgotResponse> call = apiService.getForgotPassword(mEtEmail.getText().toString().trim(), mLanguageType);
        call.enqueue(new Callback<ForgotResponse>() {
            @Override
            public void onResponse(Call<ForgotResponse> call, Response<ForgotResponse> response) {
                progressDialog.dismiss();
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {
                    int mStatus = response.body().getStatus();
                    int mDataFlow = response.body().getDataFlow();
                    String mMessage = response.body().getMessage();
                    Toast.makeText(getBaseContext(), mMessage, Toast.LENGTH_SHORT).show();
                    if (mStatus == 200 && mDataFlow == 1) {
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ForgotResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));
    }
}
