/*
 * Signs a user in with email and password, or with Facebook or Google account data handed back
 * through listener callbacks, and stores the returned profile in shared preferences. onCreate
 * wires the buttons. The login button validates the form, then sendSimpleLoginData posts the
 * credentials. The Facebook and Google buttons start separate activities whose results arrive in
 * onGetFBAccountDetail and onGetGoogleAccountDetail; these fill fields and then call the matching
 * send method. All three send methods use the same success test (status 200 and dataflow 1), the
 * same preference keys and the same exit: finish when "is_drawer" is set, otherwise open
 * HomeActivity and finish.
 */
package com.dev.lank.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.lank.MyApplication;
import com.dev.lank.R;
import com.dev.lank.model.LoginResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.Constant;
import com.dev.lank.util.LanguageContextWrapper;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements both social-login callback interfaces so that FbLoginActivity and GoogleLoginActivity
 * can pass account details straight into this instance, which then runs the matching server login.
 */
public class LoginActivity extends AppCompatActivity implements FbLoginActivity.FbSignInDetail, GoogleLoginActivity.GoogleSignInDetail {

    EditText mEtEmail, mEtPassword;
    Button btnLogin;
    TextView btnForgotPass;
    TextView signUp;
    ImageView btnFacebookLogin;
    ImageView btnGoogleLogin;
    String DeviceId;
    /**
     * Taken from "userid" in a successful server response and saved under "user_id"; it keeps the
     * last parsed value between login attempts.
     */
    int UserId;
     /**
      * The Google fields are filled by onGetGoogleAccountDetail just before sendGoogleLoginData
      * reads them. GoogleId is set once in onCreate and is not taken from the account.
      */
     String GoogleName;
    String GoogleEmail;
    String GoogleId;
    String GoogleImage;
    /**
     * Filled by onGetFBAccountDetail and read by sendFaceBookLoginData, which that callback calls
     * straight away, so the values are always set before the request is built.
     */
    String FacebookName;
    String FacebookId;
    String FacebookEmail;
    String FacebookImage;
    /**
     * Profile values parsed from whichever login response succeeded last; each one is written to
     * shared preferences right after parsing.
     */
    String mPhoneCode;
    String mUserEmail;
    String mUserMobile;
    String mUserName;
    String mUserImage;
    /**
     * Read from a string resource in onCreate and sent unchanged with each of the three login
     * requests.
     */
    String DeviceType;
    boolean isArabic;
    boolean LoginStatus;
    /**
     * Either "ar" or "en", chosen from isArabic in onCreate; it is the last argument of every
     * login request, so it must be set before any send method runs.
     */
    String mLanguageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before the findViewById calls below; otherwise each lookup
        // returns null and the listener setup fails.
        setContentView(R.layout.activity_login);
        DeviceType = getResources().getString(R.string.device_type);
        btnLogin = findViewById(R.id.btnLogin);
        signUp = findViewById(R.id.signUp);
        btnForgotPass = findViewById(R.id.btnForgotPass);
        btnFacebookLogin = findViewById(R.id.btnFacebook);
        btnGoogleLogin = findViewById(R.id.btnGoogle);
        mEtEmail = findViewById(R.id.etEmail);
        mEtPassword = findViewById(R.id.etPassword);

        // Missing preference defaults to false, so a fresh install sends "en".
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        // Login type sent to the server for Google sign-in
        GoogleId = "2";
        if (isArabic)
            mLanguageType = "ar";
        else
            mLanguageType = "en";

        MyApplication.getInstance().applyLanguage();

        // Registers this instance as the receiver for account details. It must happen before the
        // user taps a social button, because those activities are started with startActivity and
        // return nothing through onActivityResult.
        FbLoginActivity.setOnFbClickListener(this);
        GoogleLoginActivity.setOnGoogleSignInListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utills.toolbackTitle(getString(R.string.login), LoginActivity.this, toolbar);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(LoginActivity.this);
                // When offline, no field is validated; only the toast below is shown.
                if (Utills.isConnectingToInternet(getBaseContext())){
                    if (mEtEmail.getText().toString().trim().isEmpty())
                    {
                        mEtEmail.setError(getString(R.string.email_error_message));
                        mEtEmail.requestFocus();
                    }
                    else if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText().toString().trim()).matches())
                    {
                        mEtEmail.setError(getString(R.string.email_format_message));
                        mEtEmail.requestFocus();
                    }
                    else if (mEtPassword.getText().toString().trim().isEmpty())
                    {
                        mEtPassword.setError(getString(R.string.password_error_message));
                        mEtPassword.requestFocus();
                    }
                    else {
                        // Reached only when all three field checks pass; the same trimmed text is
                        // read again inside the send method.
                        sendSimpleLoginData();
                    }
                }
                else{
                    Toast.makeText(getBaseContext(),""+getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
            }
        });
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(LoginActivity.this);
                // "is_drawer" decides whether this screen must close itself once registration
                // finishes, so register is started for a result only in that case.
                if (SharedPreferenceUtility.getInstance().get("is_drawer",false))
                {
                    // Opened from the drawer: close this screen once registration succeeds
                    Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                    intent.putExtra("FOR_RESULT",true);
                    startActivityForResult(intent, Constant.FOR_RESULT_REQ_CODE);
                }
                else {
                    Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                    // Without the flag, registration opens as a normal screen and this activity
                    // stays underneath it, unaffected by the outcome.
                    startActivity(intent);
                }
            }
        });
        btnForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(LoginActivity.this);
                // No result is expected here; the account details come back through
                // onGetFBAccountDetail.
                startActivity(new Intent(LoginActivity.this,FbLoginActivity.class));
            }
        });
        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(LoginActivity.this);
                // As with Facebook, the outcome arrives through onGetGoogleAccountDetail rather
                // than an activity result.
                startActivity(new Intent(LoginActivity.this,GoogleLoginActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the register request counts. The flag is read again at return
        // time, so it decides with its current value rather than the value it had when register
        // was launched.
        if (requestCode == Constant.FOR_RESULT_REQ_CODE && resultCode == Activity.RESULT_OK) {
            if ( SharedPreferenceUtility.getInstance().get("is_drawer",false))
            {
                finish();
            }
        }
    }

    /**
     * Posts the typed email and password and, on success, stores the profile and leaves the
     * screen. The progress dialog shown first is dismissed in both the response and the failure
     * callback.
     */
    private void sendSimpleLoginData() {

        Log.e("id", String.valueOf(FirebaseInstanceId.getInstance().getToken()));

        final ProgressDialog progressDialog = Utills.showProgressDialog(LoginActivity.this,getResources().getString(R.string.please_wait));
        progressDialog.show();

        DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Email and password are trimmed before sending. The FCM token from getToken may be null
        // if it has not been generated yet, and it is passed as-is.
        Call<ResponseBody> call = apiService.getLogin(mEtEmail.getText().toString().trim(),mEtPassword.getText().toString().trim(),FirebaseInstanceId.getInstance().getToken(),DeviceType,mLanguageType);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    progressDialog.dismiss();
                    // Retrofit leaves body() null for unsuccessful HTTP codes, so those responses
                    // become an empty string and show the server-error toast below.
                    String jsonData = response.body() != null ? response.body().string() : "";
                    if (jsonData.equals("")){
                        Toast.makeText(getBaseContext(),getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }else {
                        JSONObject Jobject = new JSONObject(jsonData);
                        // optInt yields 0 for a missing or non-numeric key, so a reply without
                        // status or dataflow fails the success test below.
                        int mStatus = Jobject.optInt("status");
                        int mDataFlow = Jobject.optInt("dataflow");
                        String mMessage = Jobject.optString("message");


                        // Both values must match. For example, status 200 with dataflow 0 is
                        // treated as a failure, and only the server message is shown.
                        if (mStatus == 200 && mDataFlow ==1)
                        {
                            Toast.makeText(getBaseContext(),mMessage,Toast.LENGTH_SHORT).show();
                            try {
                                // Every field is read before anything is saved. A missing key
                                // makes getString or getInt throw, and the catch then skips all
                                // saving and navigation, leaving the user on this screen after the
                                // toast.
                                JSONObject object = Jobject.optJSONObject("response");
                                UserId = object.getInt("userid");
                                mUserName = object.getString("username");
                                mUserEmail = object.getString("email");
                                mUserMobile = object.getString("phone");
                                Log.d("mobile",mUserMobile);
                                mUserImage = object.getString("imageURL");
                                mPhoneCode = object.getString("phone_code");
                                // These preference keys hold the signed-in profile; the Google and
                                // Facebook paths write the same keys, so all three login methods
                                // leave the same stored state.
                                SharedPreferenceUtility.getInstance().save("is_login", true);
                                SharedPreferenceUtility.getInstance().save("user_id",UserId);
                                SharedPreferenceUtility.getInstance().save("username", mUserName);
                                SharedPreferenceUtility.getInstance().save("user_email", mUserEmail);
                                SharedPreferenceUtility.getInstance().save("user_PHONE", mUserMobile);
                                SharedPreferenceUtility.getInstance().save("USERPHONE_CODE", mPhoneCode);
                                SharedPreferenceUtility.getInstance().save("user_image", mUserImage);
                                // From the drawer, finishing returns to the calling screen.
                                // Otherwise HomeActivity is started first, and finish removes the
                                // login screen so Back does not return to it.
                                if ( SharedPreferenceUtility.getInstance().get("is_drawer",false))
                                {
                                    finish();
                                }
                                else {
                                    Intent intent1 = new Intent(LoginActivity.this, HomeActivity.class);
                                    startActivity(intent1);
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            Toast.makeText(getBaseContext(),mMessage,Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after any response that parsed, whether the login succeeded or not, but
                    // not when reading or parsing the body threw.
                    Utills.setCrashLyticsUser(LoginActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors and conversion failures end here; the dialog is dismissed before
                // the toast so it never stays on screen.
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(),getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Receives the Facebook profile object, turns it into name, email and picture fields, then
     * starts the server login at once.
     */
    @Override
    public void onGetFBAccountDetail(JSONObject user) {

        // optLong returns 0 when "id" is missing, so the id text becomes "0" rather than empty.
        String id = String.valueOf(user.optLong("id"));
        String email = user.optString("email");
        String firstname = user.optString("first_name");
        String lastname = user.optString("last_name");
        // "picture" is a nested object. optString gives its JSON text, which is parsed again below
        // to reach data.url, for example {"data":{"url":...}}.
        String pic = user.optString("picture");
        Log.e("Facebookid",id);
        Log.e("Facebookemail",email);
        Log.e("Facebookfirstname",firstname);
        Log.e("Facebooklastname",lastname);
        Log.e("Facebookpic",pic);
        Log.e("mobile1",user.optString("phone"));

        // url stays null if the picture text is empty or lacks data or url, since the catch only
        // logs the error; FacebookImage is then null in the request.
        String url = null;
        JSONObject response = null;
        try {
            response = new JSONObject(pic);
            JSONObject profile_pic_data = response.getJSONObject("data");
            url = profile_pic_data.getString("url");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        FacebookId= id;
        // optString gives "" for missing names, so a missing last name leaves a trailing space,
        // and a missing first name leaves a leading one.
        FacebookName =firstname + " " + lastname;
        Log.e("FacebookName",FacebookName);
        // An empty email is replaced by the literal text "(null)", so the request always carries a
        // non-empty email value.
        if (email.isEmpty()) {
            FacebookEmail = "(null)";
        } else {
            FacebookEmail = email;
        }
        FacebookImage = url;
        sendFaceBookLoginData();

    }


    @Override
    public void onGetGoogleAccountDetail(GoogleSignInAccount account) {

        GoogleName = account.getDisplayName();
        GoogleEmail = account.getEmail();
        // String.valueOf turns a missing photo Uri into the text "null" rather than a null
        // reference.
        GoogleImage = String.valueOf(account.getPhotoUrl());
        Log.e("jndf", "onGetGoogleAccountDetail: "+GoogleName+" "+GoogleEmail+" "+GoogleId);

        sendGoogleLoginData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the stored login flag each time the screen returns to the foreground.
        LoginStatus = SharedPreferenceUtility.getInstance().get("is_login", false);
    }

    /**
     * Same flow as the email login, but Retrofit converts the body to LoginResponse. The response
     * part is a Gson JsonObject, which is converted to an org.json JSONObject before the fields
     * are read.
     */
    private void sendGoogleLoginData() {
        Log.e("idtoken", String.valueOf(FirebaseInstanceId.getInstance().getToken()));

        final ProgressDialog progressDialog = Utills.showProgressDialog(LoginActivity.this,getResources().getString(R.string.please_wait));
        progressDialog.show();

        DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<LoginResponse> call = apiService.getGoogleLogin(GoogleId,GoogleName,GoogleImage,GoogleEmail,FirebaseInstanceId.getInstance().getToken(), DeviceType,mLanguageType);
        call.enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                progressDialog.dismiss();
                // A null body covers unsuccessful HTTP codes and empty replies; both show the
                // generic server error.
                if (response.body() == null)
                {
                    Toast.makeText(getBaseContext(),getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                }
                else{

                    int mStatus = response.body().getStatus();
                    int mDataFlow = response.body().getDataFlow();
                    String mMessage = response.body().getMessage();
                    if (mStatus == 200 && mDataFlow ==1)
                    {
                        Toast.makeText(getBaseContext(),mMessage,Toast.LENGTH_SHORT).show();
                        JSONObject object = null;
                        try {
                            // If getResponse returns null, String.valueOf gives "null", and
                            // building a JSONObject from it throws into the catch below.
                            JsonObject jsonObject1 = response.body().getResponse();

                            JsonParser parser1 = new JsonParser();
                            JsonElement mJson1 = parser1.parse(String.valueOf(jsonObject1));

                            object = new JSONObject(String.valueOf(mJson1));
                            UserId = object.getInt("userid");
                            mUserName = object.getString("username");
                            mUserEmail = object.getString("email");
                            mUserMobile = object.getString("phone");
                            mUserImage = object.getString("imageURL");
                            mPhoneCode = object.getString("phone_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Saving sits outside the try, so it also runs when parsing stopped early,
                        // writing whatever the fields hold at that moment, including values from
                        // an earlier attempt or null.
                        SharedPreferenceUtility.getInstance().save("is_login", true);
                        SharedPreferenceUtility.getInstance().save("user_id",UserId);
                        SharedPreferenceUtility.getInstance().save("username", mUserName);
                        SharedPreferenceUtility.getInstance().save("user_email", mUserEmail);
                        SharedPreferenceUtility.getInstance().save("user_PHONE",mUserMobile);
                        SharedPreferenceUtility.getInstance().save("USERPHONE_CODE", mPhoneCode);
                        SharedPreferenceUtility.getInstance().save("user_image", mUserImage);

                        if ( SharedPreferenceUtility.getInstance().get("is_drawer",false))
                        {
                            finish();
                        }
                        else {
                            Intent intent1 = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent1);
                            finish();
                        }
                    }
                    else {
                        Toast.makeText(getBaseContext(),mMessage,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(),getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends the Facebook profile fields with login type "1"; the response is handled as in the
     * Google path, except that no toast is shown on success.
     */
    private void sendFaceBookLoginData() {
        final ProgressDialog progressDialog = Utills.showProgressDialog(LoginActivity.this,getResources().getString(R.string.please_wait));
        progressDialog.show();

        DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        FirebaseInstanceId.getInstance().getToken();
        Log.e("facebookmarlowname",FacebookName);
        Log.e("facebookmarlowEmail",FacebookEmail);
        Log.e("facebookmarlowimage",String.valueOf(FacebookImage));
        Log.e("facebookmarlowdevicetype",DeviceType);
        // "1" marks a Facebook login for the server
        Call<LoginResponse> call = apiService.getFacebookLogin("1",FacebookName,FacebookImage,FacebookEmail,FirebaseInstanceId.getInstance().getToken(), DeviceType, mLanguageType);
        call.enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                progressDialog.dismiss();
                if (response.body() == null)
                {
                    Toast.makeText(getBaseContext(),getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                }
                else{
                    int mStatus = response.body().getStatus();
                    int mDataFlow = response.body().getDataFlow();
                    String mMessage = response.body().getMessage();
                    if (mStatus == 200 && mDataFlow ==1)
                    {
                        JSONObject object = null;
                        try {
                            JsonObject jsonObject1 = response.body().getResponse();

                            JsonParser parser1 = new JsonParser();
                            JsonElement mJson1 = parser1.parse(String.valueOf(jsonObject1));

                            object = new JSONObject(String.valueOf(mJson1));
                            mUserName = object.getString("username");
                            // Both values are discarded, but getString still throws if either key
                            // is missing, which stops parsing before userid and the later fields
                            // are read.
                            object.getString("firstName");
                            object.getString("lastName");
                            UserId = object.getInt("userid");
                            mUserEmail = object.getString("email");
                             mUserMobile = object.getString("phone");
                             mUserImage = object.getString("imageURL");
                             mPhoneCode = object.getString("phone_code");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                            // As in the Google path, these writes run even after a parse failure,
                            // using the fields' current values.
                            SharedPreferenceUtility.getInstance().save("is_login", true);
                            SharedPreferenceUtility.getInstance().save("user_id", UserId);
                            SharedPreferenceUtility.getInstance().save("username", mUserName);
                            SharedPreferenceUtility.getInstance().save("user_email", mUserEmail);
                            SharedPreferenceUtility.getInstance().save("user_PHONE", mUserMobile);
                            SharedPreferenceUtility.getInstance().save("USERPHONE_CODE", mPhoneCode);
                            SharedPreferenceUtility.getInstance().save("user_image", mUserImage);

                        // The same exit rule as the other two logins: close when opened from the
                        // drawer, otherwise go to HomeActivity.
                        if ( SharedPreferenceUtility.getInstance().get("is_drawer",false))
                        {
                            finish();
                        }
                        else {
                            Log.e("error","error");
                            Intent intent1 = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent1);
                            finish();
                        }

                    }
                    else {
                        Toast.makeText(getBaseContext(),mMessage,Toast.LENGTH_SHORT).show();
                    }
                }
            }


            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(),getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The framework calls this before onCreate, so the context from
        // LanguageContextWrapper.wrap is already in place when the layout and strings load.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));
    }
}
