/*
 * Lets a logged-in user change their password from a form with old, new and repeated new password
 * fields. The submit click checks connectivity, then the login flag, then each field in turn, and
 * only then calls sendResetPassword, which reads the strOldPassword and strNewPassword fields the
 * click handler has just set. The request carries the stored user id, both passwords and a
 * language code fixed when the view is created. The raw reply is parsed as JSON, and on success
 * the screen is replaced by a ProfileFragment.
 */
package com.dev.lank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.activity.LoginActivity;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends BaseFragment {

    EditText etOldPassword, etNewPassword, etReNewPassword;
    Button btnSubmit;
    String strOldPassword, strNewPassword;
    boolean isArabic;
    String mLanguageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // The toolbar belongs to the host activity, so this needs an activity layout with a view
        // of id toolbar, or the calls below fail on null.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        setHasOptionsMenu(true);
        etOldPassword = view.findViewById(R.id.etOldPassword);
        etNewPassword = view.findViewById(R.id.etNewPassword);
        etReNewPassword = view.findViewById(R.id.etReNewPassword);
        btnSubmit = view.findViewById(R.id.btnResetSubmit);

        toolbar.setScrollContainer(false);
        Utills.toolbackTitle(getString(R.string.reset_password), getActivity(), toolbar);
        // The language flag is read once per view creation, so a later change only reaches
        // requests after the view is rebuilt.
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utills.hideKeyboard(getActivity());
                if (Utills.isConnectingToInternet(getActivity())) {
                    // A user not flagged as logged in is sent to LoginActivity, and no field is
                    // checked.
                    if (SharedPreferenceUtility.getInstance().get("is_login", false)) {
                        // The checks run in order and stop at the first failure, so only one field
                        // shows an error per click.
                        if (etOldPassword.getText().toString().trim().equalsIgnoreCase("")) {
                            etOldPassword.setError(getString(R.string.enter_old_password));
                        } else if (etNewPassword.getText().toString().trim().equalsIgnoreCase("")) {
                            etNewPassword.setError(getString(R.string.enter_new_password));
                        } else if (etReNewPassword.getText().toString().trim().equalsIgnoreCase("")) {
                            etReNewPassword.setError(getString(R.string.enter_renew_password));
                        } else if (!etNewPassword.getText().toString().trim().equals(etReNewPassword.getText().toString().trim())) {
                            etReNewPassword.setError(getString(R.string.password_not_match_message));
                        } else {
                            // The old password is sent exactly as typed, with only its emptiness
                            // judged after trimming, while the new password is trimmed before
                            // sending.
                            strOldPassword = etOldPassword.getText().toString();
                            strNewPassword = etNewPassword.getText().toString().trim();
                            sendResetPassword();
                        }
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else {
                    ToastShow(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }

    private void sendResetPassword() {
        showProgress();
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // If no user id is stored, the default 0 is sent as the string "0".
        Call<ResponseBody> call = apiService.getResetPassword(String.valueOf(SharedPreferenceUtility.getInstance().get("user_id", 0)), strOldPassword, strNewPassword, mLanguageType);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // The progress indicator is closed before the isAdded check, so it still closes
                // after the user has left this screen; the check then stops getActivity and
                // getResources from being used with no activity.
                dismissProgress();
                if (!isAdded()) return;
                try {
                    // A response body can be read only once, so its text is kept in jsonData; a
                    // read failure lands in the IOException handler below.
                    String jsonData = response.body() == null ? "" : response.body().string();
                    // An empty or missing body (an error status) is treated as a server error; a
                    // non-empty body must be a JSON object with integer "status" and "dataflow"
                    // fields, else a server error is shown too.
                    if (jsonData.equals("")) {
                        try {

                            ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // optInt gives 0 for a missing or non-numeric field, so a reply lacking
                        // status or dataflow fails the success test; for example
                        // {"status":200,"dataflow":0,"message":"x"} shows "x" and the form stays
                        // open.
                        int status = jsonObject.optInt("status");
                        int dataflow = jsonObject.optInt("dataflow");
                        String message = jsonObject.optString("message");
                        if ((status == 200) && (dataflow == 1)) {
                            ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                            // On success the profile screen is shown through the project's
                            // replaceFragment helper with this fragment's manager.
                            Utills.replaceFragment(new ProfileFragment(),getFragmentManager());
                        } else {
                            try {
                                ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                if (!isAdded()) return;
                // Any transport failure, such as no connection or a timeout, gets the same generic
                // server error text.
                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Index 1 is hidden and index 0 shown, so the host menu must have at least two items, or
        // getItem throws.
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(true);
    }
}
