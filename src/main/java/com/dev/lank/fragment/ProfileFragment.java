/*
 * Shows the signed-in user's profile in editable fields, lets them pick a new picture, and sends
 * the edited profile to the server. When the view is built, the fields are filled from values
 * cached in SharedPreferenceUtility, then fetchProfile asks the server for the current profile,
 * stores its non-empty fields and fills the fields again from the cache. Picking a picture goes
 * from checkPermission through a delayed chooser dialog to onActivityResult, which decodes the
 * image and records its file location in path. Pressing update runs Validate, and only a fully
 * valid form reaches updateProfileData, which uploads the text fields and the file at path as one
 * multipart request.
 */
package com.dev.lank.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dev.lank.R;
import com.dev.lank.activity.HomeActivity;
import com.dev.lank.activity.LoginActivity;
import com.dev.lank.model.LoginResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.Constant;
import com.dev.lank.util.PhoneCodeHelper;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment keeps no server state of its own beyond what it copies into preferences, so a new
 * instance always starts from the cached profile and then refreshes it.
 */
public class ProfileFragment extends BaseFragment {

    EditText etName, etFirstName, etLastName,
            etEmail, etLocation, etCity;

    private TextView phoneCode;
    EditText etZipCode, etDriverPhone;

    Button btnUpdate;

    private Spinner spinner;

    /**
     * These copies of the field texts are refreshed by Validate on each update press; the upload
     * itself reads the fields again rather than these strings.
     */
    String strName = "", strFirstName = "", strLastName = "", strCity = "", strZip = "",
            strEmail = "", strLocation = "", strPhone = "";

    private ImageView mimgImage, mimgUploadIcon;

    /**
     * mImageCaptureUri must be a field because the camera writes to the file it names and
     * onActivityResult reads that same file back later.
     */
    private File file;
    private Uri mImageCaptureUri;
    /**
     * Request codes passed to startActivityForResult and told apart again in onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;

    /**
     * Base64 text of the last picked picture after it has been compressed to PNG.
     */
    String mImageEncode;

    /**
     * Hold the profile values parsed from the latest server response before they are written to
     * preferences.
     */
    String mUserName, mUserFistName, mUserLastName, mUserEmail, mUserMobile, mUserImage, mUserLocation, mUserCity, mUserZip, mLanguageType, mUserMobileCode;

    /**
     * Read again from preferences each time a language code is needed, so a language change
     * between calls is picked up.
     */
    private boolean isArabic;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setHasOptionsMenu is needed for onPrepareOptionsMenu below to be called for this
        // fragment.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        setHasOptionsMenu(true);
        initalize(rootView);
        return rootView;
    }

    /**
     * Looks up every view first, because updateViews and the listeners use these fields and would
     * fail on a missing one. Any exception during setup is printed and sent to Crashlytics, and
     * fetchProfile still runs afterwards.
     */
    private void initalize(View rootView) {
        try {
            etDriverPhone = rootView.findViewById(R.id.etDriverPhone);

            phoneCode = rootView.findViewById(R.id.phoneCode);
            spinner = rootView.findViewById(R.id.spinner);
            btnUpdate = rootView.findViewById(R.id.btnUpdate);
            etName = rootView.findViewById(R.id.etName);
            etFirstName = rootView.findViewById(R.id.etFirstName);
            etLastName = rootView.findViewById(R.id.etLastName);
            etEmail = rootView.findViewById(R.id.etEmail);
            etLocation = rootView.findViewById(R.id.etLocation);
            etCity = rootView.findViewById(R.id.etCity);
            etZipCode = rootView.findViewById(R.id.etZipCode);
            mimgImage = rootView.findViewById(R.id.img_profile_image);
            mimgUploadIcon = rootView.findViewById(R.id.iv_edit_profile_icon);
            Toolbar mToolbar = getActivity().findViewById(R.id.toolbar);
            mToolbar.setTitle(getActivity().getString(R.string.profile));

            // Picks the language code sent to the server: "ar" when the stored flag is true,
            // otherwise "en", the default when the flag was never saved.
            isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
            if (isArabic) {
                mLanguageType = "ar";
            } else {
                mLanguageType = "en";
            }
            // Shows the cached profile at once so the screen is not empty while fetchProfile waits
            // for the server.
            updateViews();


            TextView resetPasswordView = rootView.findViewById(R.id.tv_reset_password);
            mimgUploadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utills.hideKeyboard(getActivity());
                    checkPermission();

                }
            });
            resetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utills.hideKeyboard(getActivity());
                    // Only a logged-in user gets the change-password screen; anyone else is sent
                    // to the login activity.
                    if (SharedPreferenceUtility.getInstance().get("is_login", false)) {
                        Utills.replaceFragment(new ChangePasswordFragment(), getFragmentManager());
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            });

            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utills.hideKeyboard(getActivity());
                    Validate();

                }
            });

            // Passes the stored phone code, or an empty string when none has been saved, along
            // with the label and the spinner.
            PhoneCodeHelper.setup(getActivity(), phoneCode,
                    spinner, SharedPreferenceUtility.getInstance().get("USERPHONE_CODE", ""));

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Runs outside the try block, so the server refresh is requested even when view setup
        // threw.
        fetchProfile();


    }

    /** Request code for the permission prompt, matched again in onRequestPermissionsResult. */
    public static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

    /**
     * Fills the fields from the preference cache; a key that was never saved shows as an empty
     * string. The zip field is not filled here, and the city field shows the stored country.
     */
    private void updateViews() {
        // Uses the get overload without a default, so strName takes whatever that call returns for
        // a missing key.
        strName = (String) SharedPreferenceUtility.getInstance().get("username");
        etName.setText(SharedPreferenceUtility.getInstance().get("username", ""));
        etFirstName.setText(SharedPreferenceUtility.getInstance().get("user_first_name", ""));
        etLastName.setText(SharedPreferenceUtility.getInstance().get("user_last_name", ""));
        etEmail.setText(SharedPreferenceUtility.getInstance().get("user_email", ""));
        etDriverPhone.setText(SharedPreferenceUtility.getInstance().get("user_PHONE", ""));
        etLocation.setText(SharedPreferenceUtility.getInstance().get("user_Location", ""));
        mUserImage = SharedPreferenceUtility.getInstance().get("user_image", "");
        etCity.setText(SharedPreferenceUtility.getInstance().get("user_country", ""));
        phoneCode.setText(SharedPreferenceUtility.getInstance().get("USERPHONE_CODE", ""));
        // Loads the cached picture address into the profile image; mUserImage is empty when none
        // has been stored.
        Utills.Picasso(getActivity(), mimgImage, mUserImage);

    }

    /**
     * Offers three choices and tells them apart by comparing the tapped text with the same string
     * resources, so the labels must stay distinct.
     */
    private void startdailog() {
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_from_gallery),
                getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.take_photo))) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Each capture gets its own file name from the current time in milliseconds,
                    // so a new photo does not reuse an earlier file.
                    File f = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" +
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // Kept in the field so the PICK_FROM_CAMERA branch of onActivityResult can
                    // read the photo from this same file.
                    mImageCaptureUri = Uri.fromFile(f);
                    try {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (items[item].equals(getString(R.string.choose_from_gallery))) {

                    // Opens the gallery of images on external storage; the chosen item's URI comes
                    // back in the result intent's data.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_FROM_FILE);

                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Location of the picture file to upload; an empty string means no new picture, and
     * updateProfileData sends an empty profile_picture part in that case.
     */
    String path = "";

    /**
     * Turns a finished pick into a shown bitmap, a Base64 string and a file path. Only path is
     * read later by updateProfileData, so what is uploaded is the original file, not the scaled or
     * re-encoded bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;

        // A cancelled or failed pick changes nothing, so path keeps the value from any earlier
        // successful pick.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case PICK_FROM_FILE:
                // The gallery result carries a content URI that must be resolved to a file path
                // before BitmapFactory can read it.
                mImageCaptureUri = data.getData();

                path = getRealPathFromURI(mImageCaptureUri); // from Gallery

                if (path == null)
                    path = mImageCaptureUri.getPath(); // from File Manager

                if (path != null) {
                    System.out.println("path::" + path);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at full size with default options; only the camera branch scales the
                // picture.
                bitmap = BitmapFactory.decodeFile(path, options);
                // A pick that does not decode as a picture is dropped, so no unreadable file is sent.
                if (bitmap == null) {
                    path = "";
                    break;
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so this byte array can be much larger than the picked JPEG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                mImageEncode = Base64.encodeToString(byteArray, Base64.DEFAULT);
                mimgImage.setImageBitmap(bitmap);
                break;
            case PICK_FROM_CAMERA:
                // The capture's URI is gone when the app was recreated meanwhile.
                if (mImageCaptureUri == null) break;
                // The camera wrote straight into the file named by the stored URI, so its path is
                // the photo's location.
                path = mImageCaptureUri.getPath();
                System.out.println("THE PAtH:_" + path);
                BitmapFactory.Options options1 = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(path, options1);
                Log.e("bitm2ap", String.valueOf(bitmap));
                if (bitmap == null) {
                    path = "";
                    break;
                }
                // The shown and encoded image is forced to 400 by 400 pixels whatever the photo's
                // shape, so a 4000 by 3000 photo is squeezed to a square.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 400, 400, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.PNG, 50, baos);
                byte[] byte_array = baos.toByteArray();
                mImageEncode = Base64.encodeToString(byte_array, Base64.DEFAULT);
                mimgImage.setImageBitmap(scaled);
                break;
        }
    }

    /**
     * Looks up the file path of a media-store item through its DATA column and returns null when
     * the query gives no cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor's life to the activity, which is why this method does not
        // close it.
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
        // column, rather than returning -1.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Checks fields in a fixed order and stops at the first failure, putting the error and focus
     * on that one field. For example, with a name filled in but no first name, only the first-name
     * field shows fill_field, even if later fields are empty too.
     */
    private void Validate() {
        strName = etName.getText().toString();
        strFirstName = etFirstName.getText().toString();
        strLastName = etLastName.getText().toString();
        strEmail = etEmail.getText().toString();
        strLocation = etLocation.getText().toString();
        strCity = etCity.getText().toString();
        strZip = etZipCode.getText().toString();
        strPhone = etDriverPhone.getText().toString();

        // Empty means zero characters; a field holding only spaces passes here and is trimmed to
        // empty later in updateProfileData.
        if (strName.isEmpty())

        {
            etName.setError(getString(R.string.fill_field));
            etName.requestFocus();
        } else if (strFirstName.isEmpty()) {
            etFirstName.setError(getString(R.string.fill_field));
            etFirstName.requestFocus();
        } else if (strLastName.isEmpty()) {
            etLastName.setError(getString(R.string.fill_field));
            etLastName.requestFocus();
        } else if (strEmail.isEmpty()) {
            etEmail.setError(getString(R.string.fill_field));
            etEmail.requestFocus();

        } else if (strLocation.isEmpty()) {
            etLocation.setError(getString(R.string.fill_field));
            etLocation.requestFocus();
        } else if (strCity.isEmpty()) {
            etCity.setError(getString(R.string.fill_field));
            etCity.requestFocus();

        } else if (strPhone.isEmpty()) {
            etDriverPhone.setError(getString(R.string.fill_field));
            etDriverPhone.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            etEmail.setError(getString(R.string.email_validation));
            etEmail.requestFocus();
        } else {
            // Reached only when every checked field passed.
            updateProfileData();
        }
    }


    /**
     * Asks the server for the current profile and copies each non-empty returned field into
     * preferences, so a blank server value keeps the earlier cached one. The fields are then
     * filled again from that cache.
     */
    private void fetchProfile() {
        showProgress();
        // Recomputed here rather than trusting the field, since this method may run without
        // initalize having set it.
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The user id defaults to 0 when none is stored and is sent as text along with the push
        // token, the device type string and the language code.
        apiInterface.getUser(String.valueOf(SharedPreferenceUtility.getInstance().get("user_id", 0)), FirebaseInstanceId.getInstance().getToken(), getResources().getString(R.string.device_type), mLanguageType).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                dismissProgress();
                // The callback can arrive after the fragment has left its activity, where
                // getResources and the views could no longer be used.
                if (!isAdded()) return;
                if (response.body() == null) {

                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {

                    int mStatus = response.body().getStatus();
                    int mDataflow = response.body().getDataFlow();

                    String mMessage = response.body().getMessage();

                    // Success needs both a status of 200 and a data-flow flag of 1; anything else
                    // shows the server's message instead.
                    if (mStatus == 200 && mDataflow == 1) {

                        try {
                            // The Gson object is turned into text and parsed again as an org.json
                            // object so values can be read with getString and optString.
                            JsonObject jsonObject = response.body().getResponse();
                            JsonParser jsonParser = new JsonParser();
                            JsonElement jsonElement = jsonParser.parse(String.valueOf(jsonObject));
                            JSONObject object = new JSONObject(String.valueOf(jsonElement));
                            // getString throws JSONException when a key is missing, which skips
                            // every save below; the optString keys return an empty string when
                            // absent.
                            mUserName = object.getString("username");
                            mUserFistName = object.getString("first_name");
                            mUserLastName = object.getString("last_name");
                            mUserEmail = object.getString("email");
                            mUserMobile = object.getString("phone");
                            mUserMobileCode = object.getString("phone_code");
                            mUserMobile = object.getString("phone");
                            mUserImage = object.optString("ProfilePicture");
                            mUserLocation = object.optString("location");
                            String country = object.optString("country");

                            // Each value is saved only when non-empty, so an empty string returned
                            // by the server never clears a cached value.
                            if (!TextUtils.isEmpty(mUserName)) {
                                SharedPreferenceUtility.getInstance().save("username", mUserName);
                            }
                            if (!TextUtils.isEmpty(mUserFistName)) {
                                SharedPreferenceUtility.getInstance().save("user_first_name", mUserFistName);
                            }
                            if (!TextUtils.isEmpty(mUserLastName)) {
                                SharedPreferenceUtility.getInstance().save("user_last_name", mUserLastName);
                            }
                            if (!TextUtils.isEmpty(mUserEmail)) {
                                SharedPreferenceUtility.getInstance().save("user_email", mUserEmail);
                            }
                            if (!TextUtils.isEmpty(mUserMobile)) {
                                SharedPreferenceUtility.getInstance().save("user_PHONE", mUserMobile);
                            }
                            if (!TextUtils.isEmpty(mUserMobileCode)) {
                                SharedPreferenceUtility.getInstance().save("USERPHONE_CODE", mUserMobileCode);
                            }
                            if (!TextUtils.isEmpty(mUserImage) && mUserImage != null && !mUserImage.equalsIgnoreCase("")) {
                                SharedPreferenceUtility.getInstance().save("user_image", mUserImage);
                            }
                            if (!TextUtils.isEmpty(mUserLocation)) {
                                SharedPreferenceUtility.getInstance().save("user_Location", mUserLocation);
                            }
                            if (!TextUtils.isEmpty(country)) {
                                SharedPreferenceUtility.getInstance().save("user_country", country);
                            }
                            // HomeActivity's static profile image is refreshed only when it exists
                            // and a non-empty picture address is stored.
                            if (HomeActivity.mImgProfile != null) {
                                String url = SharedPreferenceUtility.getInstance().get("user_image", "");
                                if (url != null && !url.equals("")) {
                                    Utills.Picasso(getActivity(), HomeActivity.mImgProfile, url);
                                }
                            }
                            // Fills the form again from the preferences that were just updated.
                            updateViews();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {
                        ToastShow(getActivity(), mMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                dismissProgress();
                if (!isAdded()) return;

                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();


            }
        });
    }

    /**
     * Builds one multipart form from the trimmed field texts, the stored user id and the language,
     * adds the picture from path when one was picked, and sends it. On success the returned
     * profile is saved to preferences the same way fetchProfile does it, but the form is not
     * refilled.
     */
    private void updateProfileData() {

        showProgress();
        // Defaults to 0 when no user id is stored; the value is sent as the userid part.
        int mId = SharedPreferenceUtility.getInstance().get("user_id", 0);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("username", etName.getText().toString().trim());
        builder.addFormDataPart("first_name", etFirstName.getText().toString().trim());
        builder.addFormDataPart("last_name", etLastName.getText().toString().trim());
        builder.addFormDataPart("email", etEmail.getText().toString().trim());
        builder.addFormDataPart("location", etLocation.getText().toString().trim());
        // The city field's text is sent under the country key, matching where updateViews loads it
        // from.
        builder.addFormDataPart("country", etCity.getText().toString().trim());
        builder.addFormDataPart("userid", String.valueOf(mId));
        builder.addFormDataPart("phone", etDriverPhone.getText().toString().trim());
        builder.addFormDataPart("phone_code", phoneCode.getText().toString().trim());
        builder.addFormDataPart("language", mLanguageType);

        // A non-empty path means a picture was picked and decoded; the file itself is streamed
        // with a generic image type.
        if (!path.equals("")) {
            File mFile = new File(path);
            builder.addFormDataPart("profile_picture", mFile.getName(), RequestBody.create(MediaType.parse("image/*"), mFile));
        } else {
            // Sending an empty part keeps the profile_picture key present in the form when no new
            // picture was chosen.
            builder.addFormDataPart("profile_picture", "");
        }


        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getupdateProfile(builder.build()).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                dismissProgress();
                if (response.body() == null) {
                    // The user may have left the screen; a saved profile is still stored below.
                    if (isAdded()) ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {
                    int mStatus = response.body().getStatus();
                    int mDataflow = response.body().getDataFlow();

                    String mMessage = response.body().getMessage();

                    // Same success rule as fetchProfile: status 200 with data-flow 1.
                    if (mStatus == 200 && mDataflow == 1) {
                        ToastShow(getActivity(), mMessage, Toast.LENGTH_SHORT).show();
                        try {
                            // The response is parsed the same way as in fetchProfile, through text
                            // into an org.json object.
                            JsonObject jsonObject = response.body().getResponse();
                            JsonParser jsonParser = new JsonParser();
                            JsonElement jsonElement = jsonParser.parse(String.valueOf(jsonObject));
                            JSONObject object = new JSONObject(String.valueOf(jsonElement));
                            mUserName = object.getString("username");
                            mUserFistName = object.getString("first_name");
                            mUserLastName = object.getString("last_name");
                            mUserEmail = object.getString("email");
                            mUserMobile = object.getString("phone");
                            mUserImage = object.optString("ProfilePicture");
                            mUserLocation = object.optString("location");
                            // phone_code is read with optString here, so its absence gives an
                            // empty string and is not saved, rather than aborting the parse.
                            mUserMobileCode = object.optString("phone_code");
                            String country = object.optString("country");
                            // Only non-empty values are written, so fields the server leaves blank
                            // keep their cached values.
                            if (!TextUtils.isEmpty(mUserName)) {
                                SharedPreferenceUtility.getInstance().save("username", mUserName);
                            }
                            if (!TextUtils.isEmpty(mUserFistName)) {
                                SharedPreferenceUtility.getInstance().save("user_first_name", mUserFistName);
                            }
                            if (!TextUtils.isEmpty(mUserLastName)) {
                                SharedPreferenceUtility.getInstance().save("user_last_name", mUserLastName);
                            }
                            if (!TextUtils.isEmpty(mUserEmail)) {
                                SharedPreferenceUtility.getInstance().save("user_email", mUserEmail);
                            }
                            if (!TextUtils.isEmpty(mUserMobile)) {
                                SharedPreferenceUtility.getInstance().save("user_PHONE", mUserMobile);
                            }
                            if (!TextUtils.isEmpty(mUserMobileCode)) {
                                SharedPreferenceUtility.getInstance().save("USERPHONE_CODE", mUserMobileCode);
                            }
                            if (!TextUtils.isEmpty(mUserImage) && mUserImage != null && !mUserImage.equalsIgnoreCase("")) {
                                SharedPreferenceUtility.getInstance().save("user_image", mUserImage);
                            }
                            if (!TextUtils.isEmpty(mUserLocation)) {
                                SharedPreferenceUtility.getInstance().save("user_Location", mUserLocation);
                            }
                            if (!TextUtils.isEmpty(country)) {
                                SharedPreferenceUtility.getInstance().save("user_country", country);
                            }
                            // The image's own context is used for loading, so this line does not
                            // depend on the fragment still having an activity.
                            if (HomeActivity.mImgProfile != null) {
                                String url = SharedPreferenceUtility.getInstance().get("user_image", "");
                                if (url != null && !url.equals("")) {
                                    Utills.Picasso(HomeActivity.mImgProfile.getContext(), HomeActivity.mImgProfile, url);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastShow(getActivity(), mMessage, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                dismissProgress();
                // Skips the toast when the fragment is no longer attached, since getResources
                // would not be usable then.
                if (!isAdded()) return;
                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();


            }
        });
    }

    /**
     * Hides the menu item at index 1 and shows the one at index 0; the menu must hold at least two
     * items or getItem throws.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(true);
    }

    /**
     * Without read access to external storage, the three permissions are requested and the chooser
     * waits for the result; with it, the chooser opens after a 2000 ms delay.
     */
    private void checkPermission() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // Asks for read, write and camera access together under one request code so a single
            // result handler can continue the flow.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    EXTERNAL_STORAGE_PERMISSION_CONSTANT);

        } else {
            // The Handler is bound to the calling thread's looper, here the main thread from the
            // click, so startdailog runs on the UI thread.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    // The user may have left the screen meanwhile.
                    if (isAdded()) startdailog();

                }
            }, 2000);
        }
    }


    /**
     * Continues the picture flow after the permission prompt by opening the chooser, again after a
     * 2000 ms delay.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case EXTERNAL_STORAGE_PERMISSION_CONSTANT: {
                // Records under Constant.RunTimeStatus that the runtime permission prompt has been
                // answered.
                SharedPreferenceUtility.getInstance().save(Constant.RunTimeStatus, true);
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Guarded like the delayed call in checkPermission, because the fragment
                        // may be detached when the delay ends.
                        if (isAdded()) startdailog();
                    }
                }, 2000);


            }
            break;

            default:
                break;
        }
    }

}
