/*
 * Verifies a phone number with a one-time code before finishing sign-up, using the phone and
 * country code passed in the launching intent. When the screen opens it asks the phone
 * verification service to text a code. The submit button or the Enter key sends the typed code for
 * checking. A confirmed code registers the user with flag "1" and then logs in automatically,
 * storing the returned profile in shared preferences. Pressing resend reveals two fallbacks: a
 * voice call carrying the code, and registration with flag "0", which leads back to the login
 * screen.
 */
package com.dev.lank.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.chaos.view.PinView;
import com.dev.lank.R;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.ApiErrorTwillio;
import com.dev.lank.util.ErrorUtilsTwillio;
import com.dev.lank.util.LanguageContextWrapper;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpActivity extends AppCompatActivity {
    private static final String TAG = OtpActivity.class.getSimpleName();
    /**
     * Kept as a field because checkOTP reads the typed code from it long after onCreate has
     * returned.
     */
    private PinView pinView;
    private String messageToShowAfterOtp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one afterwards
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_otp);
        TextView resndCode = findViewById(R.id.resndCode);
        TextView reciveCall = findViewById(R.id.reciveCall);
        TextView orTextView = findViewById(R.id.or);
        TextView verifyByMail = findViewById(R.id.verifyByMail);
        pinView = findViewById(R.id.pinView);
        // In the starting state only the resend link is visible, and the call and mail
        // alternatives stay hidden.
        resndCode.setVisibility(View.VISIBLE);
        reciveCall.setVisibility(View.GONE);
        orTextView.setVisibility(View.GONE);
        verifyByMail.setVisibility(View.GONE);
        // The first code is requested straight away, so the user receives an SMS without pressing
        // anything.
        sendOTP();
        findViewById(R.id.submit).setOnClickListener(view -> {
            checkOTP();
        });
        reciveCall.setOnClickListener(view -> {
            callOTP();
        });
        verifyByMail.setOnClickListener(view -> {
            registerUserByMail();
        });
        resndCode.setOnClickListener(view -> {
            // The resend link hides itself, so it can be used once per screen instance. It also
            // reveals the voice-call and mail options as the remaining alternatives.
            resndCode.setVisibility(View.GONE);
            reciveCall.setVisibility(View.VISIBLE);
            orTextView.setVisibility(View.VISIBLE);
            verifyByMail.setVisibility(View.VISIBLE);
            sendOTP();
        });
        pinView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN keeps one Enter press from checking the code twice,
                // once on key down and once on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Perform action on key press
                    checkOTP();
                }
                // Returning false leaves the key event unconsumed, so the PinView still gets its
                // normal handling of the key.
                return false;
            }
        });
    }

    /**
     * Starts an SMS verification by posting the api key, channel "sms", the "MOBILE" extra, the
     * country code digits and the "en" locale. A successful reply is only logged. On a non-2xx
     * reply, the error body is parsed and its message is shown in an alert.
     */
    private void sendOTP() {
        ProgressDialog progressDialog = Utills.showProgressDialog(this, getResources().getString(R.string.please_wait));
        // Because the dialog cannot be cancelled, it stays up until the callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("api_key", "YOUR_AUTHY_API_KEY");
        jsonObject.addProperty("via", "sms");
        jsonObject.addProperty("phone_number", getIntent().getStringExtra("MOBILE"));
        jsonObject.addProperty("country_code", getMobileCodeWithoutPlus());
        jsonObject.addProperty("locale", "en");
        ApiClient.getClient().create(ApiInterface.class).sendOTP("https://api.authy.com/protected/json/phones/verification/start", jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // A null body or a missing "success" field throws here, and the outer
                        // catch handles it.
                        JsonObject object = response.body().getAsJsonObject();
                        Log.d("TWILLIO", "onResponse: " + object);
                        boolean isSuccess = object.get("success").getAsBoolean();
                    } else {
                        try {
                            ApiErrorTwillio apiErrors = ErrorUtilsTwillio.parseError(response);
                            Utills.showAlertDialog(OtpActivity.this, apiErrors.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    try {
                        ErrorUtilsTwillio.parseError(response);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // The dismissal sits after the try/catch, so the dialog closes on every path
                // through onResponse, including after a caught exception.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });

    }


    /**
     * Sends the digits typed in the PinView, together with the same phone number and country code,
     * to the check endpoint as separate call parameters. On a non-2xx reply, the parsed error
     * message is shown in an alert.
     */
    private void checkOTP() {
        ProgressDialog progressDialog = Utills.showProgressDialog(this, getResources().getString(R.string.please_wait));
        progressDialog.show();
        ApiClient.getClient().create(ApiInterface.class).checkOTP("https://api.authy.com/protected/json/phones/verification/check", "YOUR_AUTHY_API_KEY", getIntent().getStringExtra("MOBILE"), getMobileCodeWithoutPlus(), pinView.getText().toString()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        // Registration is chained only after the service confirms the code, so an
                        // account made this way always carries the verified flag "1".
                        if (response.body().getAsJsonObject().get("success").getAsBoolean()) {
                            registerUserByOtp();
                        }
                    } else {
                        // If the error body cannot be parsed, the exception goes to the catch
                        // below and no alert appears.
                        Utills.showAlertDialog(OtpActivity.this, ErrorUtilsTwillio.parseError(response).getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });

    }

    /**
     * Uses the same start endpoint and payload as sendOTP, with the channel set to "call", so the
     * code is read out in a voice call. A reply whose success flag is false shows a short "Error"
     * toast.
     */
    private void callOTP() {
        ProgressDialog progressDialog = Utills.showProgressDialog(this, getResources().getString(R.string.please_wait));
        progressDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("api_key", "YOUR_AUTHY_API_KEY");
        jsonObject.addProperty("via", "call");
        jsonObject.addProperty("phone_number", getIntent().getStringExtra("MOBILE"));
        jsonObject.addProperty("country_code", getMobileCodeWithoutPlus());
        jsonObject.addProperty("locale", "en");
        ApiClient.getClient().create(ApiInterface.class).sendOTP("https://api.authy.com/protected/json/phones/verification/start", jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        JsonObject object = response.body().getAsJsonObject();
                        Log.d("TWILLIO", "onResponse: " + object);
                        boolean isSuccess = object.get("success").getAsBoolean();
                        if (!isSuccess) {
                            Toast.makeText(OtpActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ErrorUtilsTwillio.parseError(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This runs inside the catch, so an exception thrown here is not caught by
                    // this callback.
                    ErrorUtilsTwillio.parseError(response);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });


    }

    /**
     * Removes the plus sign for the verification service, so "+971 " becomes "971". The
     * "MobileCode" extra must be present, or the replace call throws a NullPointerException.
     */
    private String getMobileCodeWithoutPlus() {
        return getIntent().getStringExtra("MobileCode").replace("+", "").trim();
    }

    private String getMobileCode() {
        // Keeps the plus sign and only trims whitespace, so " +971" becomes "+971". This is the
        // form sent to the registration endpoint.
        return getIntent().getStringExtra("MobileCode").trim();
    }

    /**
     * Registers the user without phone verification, with flag "0". The call sends the name,
     * email, password, mobile, device type, Firebase token, language and phone code from the
     * intent extras. On success it returns to the login screen.
     */
    private void registerUserByMail() {
        ProgressDialog progressDialog = Utills.showProgressDialog(this, getResources().getString(R.string.please_wait));
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> registerCall = apiService.getRegister(
                getIntent().getStringExtra("NAME"), getIntent().getStringExtra("EMAIL"),
                getIntent().getStringExtra("PASSWORD"),
                getIntent().getStringExtra("MOBILE"),
                getIntent().getStringExtra("DeviceType"),
                FirebaseInstanceId.getInstance().getToken(), getIntent().getStringExtra("LangType"), "0", getMobileCode());
        registerCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                // Retrofit leaves body() null for non-2xx replies, so this branch covers server
                // errors as well as empty bodies.
                if (response.body() == null) {
                    Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT);
                    toast.show();

                } else {
                    try {
                        String responsebody = response.body().string();
                        JSONObject reader = new JSONObject(responsebody);
                        // getInt throws a JSONException when "status" or "dataflow" is missing.
                        // The catch below then swallows it, and the user sees only the closed
                        // dialog.
                        int status = reader.getInt("status");
                        int dataflow = reader.getInt("dataflow");
                        String message = reader.optString("message");
                        // Success needs both status 200 and dataflow 1. Any other pair shows the
                        // server's message instead.
                        if (status == 200 && dataflow == 1) {
                            Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(OtpActivity.this, LoginActivity.class);
                            // CLEAR_TOP together with finish() removes this screen, so pressing
                            // back on the login screen does not return to code entry.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        } else {
                            Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG);
                            toast.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT);
                toast.show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same registration request as registerUserByMail, but with flag "1" because the code has
     * already been checked. On success it logs in right away instead of opening the login screen.
     */
    private void registerUserByOtp() {
        ProgressDialog progressDialog = Utills.showProgressDialog(this, getResources().getString(R.string.please_wait));
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> registerCall = apiService.getRegister(
                getIntent().getStringExtra("NAME"), getIntent().getStringExtra("EMAIL"),
                getIntent().getStringExtra("PASSWORD"),
                getIntent().getStringExtra("MOBILE"),
                getIntent().getStringExtra("DeviceType"),
                FirebaseInstanceId.getInstance().getToken(), getIntent().getStringExtra("LangType"), "1", getMobileCode());
        registerCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.body() == null) {
                    Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT);
                    toast.show();

                } else {
                    try {
                        String responsebody = response.body().string();
                        JSONObject reader = new JSONObject(responsebody);
                        int status = reader.getInt("status");
                        int dataflow = reader.getInt("dataflow");
                        String message = reader.optString("message");
                        if (status == 200 && dataflow == 1) {
                            // The login reuses the "EMAIL" and "PASSWORD" extras that were just
                            // registered, so the user skips the login screen.
                            sendSimpleLoginData();
                        } else {
                            Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG);
                            toast.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT);
                toast.show();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens in attachBaseContext, before any resource is loaded, so strings and
        // layouts resolve in the language chosen by LanguageContextWrapper.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));
    }

    /**
     * Logs in with the registered email and password, the Firebase token, the literal "0" and a
     * language code. The language comes from the "is_arabic" preference: true gives "ar" and false
     * or unset gives "en". On success, the profile fields are saved and the screen either returns
     * a result or opens the home screen.
     */
    private void sendSimpleLoginData() {
        boolean isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        String lang = isArabic ? "ar" : "en";
        Log.e("id", String.valueOf(FirebaseInstanceId.getInstance().getToken()));
        ProgressDialog progressDialog = Utills.showProgressDialog(this, getResources().getString(R.string.please_wait));
        progressDialog.show();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Call<ResponseBody> responseBodyCall = ApiClient.getClient().create(ApiInterface.class).getLogin(getIntent().getStringExtra("EMAIL").trim(), getIntent().getStringExtra("PASSWORD").trim(), FirebaseInstanceId.getInstance().getToken(), "0", lang);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    progressDialog.dismiss();
                    // A null body is turned into an empty string, so one equality check covers
                    // both a missing body and an empty one.
                    String responsebody = response.body() != null ? response.body().string() : "";

                    if (responsebody.equals("")) {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(responsebody);
                        // optInt returns 0 for a missing key, so a reply without status or
                        // dataflow goes to the message toast instead of throwing.
                        int status = jsonObject.optInt("status");
                        int dataflow = jsonObject.optInt("dataflow");
                        String message = jsonObject.optString("message");
                        if (status == 200 && dataflow == 1) {
                            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                            try {
                                // Every field is read before the first save. If any key is
                                // missing, getInt or getString throws, and no profile value is
                                // stored, "is_login" included.
                                JSONObject result = jsonObject.optJSONObject("response");
                                int userId = result.getInt("userid");
                                String username = result.getString("username");
                                String useremail = result.getString("email");
                                String userphone = result.getString("phone");
                                String usercode = result.getString("phone_code");
                                Log.d("mobile", userphone);
                                String userimage = result.getString("imageURL");
                                SharedPreferenceUtility.getInstance().save("is_login", true);
                                SharedPreferenceUtility.getInstance().save("user_id", userId);
                                SharedPreferenceUtility.getInstance().save("username", username);
                                SharedPreferenceUtility.getInstance().save("user_email", useremail);
                                SharedPreferenceUtility.getInstance().save("user_PHONE", userphone);
                                SharedPreferenceUtility.getInstance().save("USERPHONE_CODE", usercode);
                                SharedPreferenceUtility.getInstance().save("user_image", userimage);

                                // A caller that sets "FOR_RESULT" to true gets RESULT_OK back.
                                // Otherwise the home screen opens with CLEAR_TOP, and this screen
                                // finishes.
                                if (getIntent().hasExtra("FOR_RESULT") && getIntent().getBooleanExtra("FOR_RESULT", false)) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Intent i = new Intent(OtpActivity.this, HomeActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                        }


                    }
                    // This runs after any response that was parsed, whether or not login
                    // succeeded. It is skipped when reading the body throws an IOException or when
                    // the top-level JSON fails to parse.
                    Utills.setCrashLyticsUser(OtpActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
