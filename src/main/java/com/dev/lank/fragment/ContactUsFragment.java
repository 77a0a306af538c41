/*
 * Sends a contact message made of a name, an email address and free text to the server, then
 * closes the screen on success. initialize binds the fields and sets a click handler that checks
 * the name and email before calling sendContactUs. The reply is read into a typed
 * ContactUsResponse rather than raw JSON, and the same rule as the password screen, status 200
 * with dataFlow 1, decides success. The language code sent with the request is chosen when the
 * view is created.
 */
package com.dev.lank.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.model.ContactUsResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsFragment extends BaseFragment {
    private EditText metName, metEmail, metMessage;
    private Button mbtnSend;
    private boolean isArabic;
    private String mLanguageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // initialize runs before the toolbar and language setup, so the click handler exists as
        // soon as the view is returned, while mLanguageType is still unset until the lines below
        // finish.
        initialize(view);

       Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.contact_us));
        setHasOptionsMenu(true);

        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }


        return view;
    }


    private void initialize(View view) {
        metName = view.findViewById(R.id.et_contact_name);
        metEmail = view.findViewById(R.id.et_contact_email);
        metMessage = view.findViewById(R.id.et_contact_message);
        mbtnSend = view.findViewById(R.id.btn_contact_send);


        mbtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only name and email are checked; an empty message passes and is sent as an empty
                // string.
                if (TextUtils.isEmpty(metName.getText().toString().trim())) {
                    metName.setError("Enter Name");

                } else if (TextUtils.isEmpty(metEmail.getText().toString().trim())) {
                    metEmail.setError("Enter Email");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(metEmail.getText().toString().trim()).matches()) {
                    metEmail.setError(getString(R.string.email_format_message));
                }
                else {
                    sendContactUs();
                }
            }
        });

    }

    private void sendContactUs() {
        showProgress();
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // The fields are read and trimmed again at send time rather than being kept from the
        // checks.
        Call<ContactUsResponse> call = apiService.sendContactData(metName.getText().toString().trim(), metEmail.getText().toString().trim(), metMessage.getText().toString().trim(), mLanguageType);
        call.enqueue(new Callback<ContactUsResponse>() {
            @Override
            public void onResponse(Call<ContactUsResponse> call, Response<ContactUsResponse> response) {
                dismissProgress();
                if (!isAdded()) return;
                // Retrofit passes a non-null response to onResponse, so the body check below is
                // the branch that matters.
                if (response != null) {
                    // A null body (an error status or an unreadable reply) is shown as a server
                    // error.
                    if (response.body() == null) {
                        try {
                            ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        int status = response.body().getStatus();
                        String message = response.body().getMessage();
                        int dataFlow = response.body().getDataFlow();
                        // Both values must match; any other pair, including a failed reply with
                        // status 200 and dataFlow 0, only shows the server's message and keeps the
                        // form open.
                        if ((status == 200) && (dataFlow == 1)) {
                            ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                            // Pops the activity's support fragment back stack, which holds
                            // this screen.
                            getActivity().getSupportFragmentManager().popBackStack();

                        } else {
                            ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ContactUsResponse> call, Throwable t) {
                dismissProgress();
                if (!isAdded()) return;
                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.getItem(1).setVisible(false);
        // As on the password screen, this assumes the host menu has at least two items.
        menu.getItem(0).setVisible(true);
    }
}
