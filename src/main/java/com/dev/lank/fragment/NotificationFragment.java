/*
 * Shows the notification list for the stored user. Building the view sets the toolbar and reads
 * the language and user id from shared preferences. If the device is online it fetches the
 * notifications, otherwise it only shows a toast. A successful reply is mapped item by item into
 * NotoficationResponse objects in a reused list, which is shown through a new NotificationAdapter
 * in the RecyclerView.
 */
package com.dev.lank.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.adapters.NotificationAdapter;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.NotoficationResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends BaseFragment {

    /**
     * Argument key for the column count. When no arguments are given, mColumnCount keeps its
     * default of 1.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * The fragment's RecyclerView.
     */
    RecyclerView recyclerView;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private NotificationAdapter mAdapterNotification;
    /**
     * Reused across fetches and cleared before each successful refill, so repeated replies do not
     * duplicate rows.
     */
    private ArrayList<NotoficationResponse> list = new ArrayList<>();
    private String mLanguageType;
    /**
     * Defaults to 0 when no user id is stored, and is sent to the server as a string.
     */
    private int mUserId;
    private boolean isArabic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If arguments exist but lack this key, getInt returns 0, not the default of 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        initalizeView(view);
        return view;
    }

    private void initalizeView(View view) {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The toolbar is made visible here whatever state the previous screen left it in.
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.notifications);
        setHasOptionsMenu(true);

        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }

        mUserId = SharedPreferenceUtility.getInstance().get("user_id", 0);
        recyclerView = view.findViewById(R.id.list);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // When offline no request is sent, so the list stays empty until the view is built again.
        if (Utills.isConnectingToInternet(getActivity())) {
            fetchNotificationData();
        } else {
            ToastShow(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Either getActivity or getView can be null at this point. The resulting
            // NullPointerException is caught and only logged.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void fetchNotificationData() {
        showProgress();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getNotification(String.valueOf(mUserId), mLanguageType);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgress();
                // Stops before touching the activity or resources if the fragment has already been
                // detached.
                if (!isAdded()) return;
                try {
                    // A null body (an error status) is read as an empty reply.
                    String res = response.body() == null ? "" : response.body().string();
                    if (res.equals("")) {
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject object = new JSONObject(res);
                        int status = object.optInt("status");
                        int dataFlow = object.optInt("dataflow");
                        String message = object.optString("message");
                        // Like the booking reply, this needs both status 200 and dataflow 1.
                        // optInt treats missing fields as 0.
                        if (status == 200 && dataFlow == 1) {
                            list.clear();
                            JSONArray jsonArray = null;
                            try {
                                // A missing or malformed "response" array is caught by the inner
                                // handler, which only logs it. No toast appears, and the list has
                                // already been cleared.
                                jsonArray = object.getJSONArray("response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                                    NotoficationResponse notoficationResponse = new NotoficationResponse();
                                    // optString gives "" for any missing key, so an incomplete
                                    // item still adds a row with blank fields.
                                    notoficationResponse.setNoticeImage(jsonChildObject.optString("Car_Image"));
                                    notoficationResponse.setNoticeName(jsonChildObject.optString("Customer_Name"));
                                    notoficationResponse.setNoticeDes(jsonChildObject.optString("nofice"));
                                    notoficationResponse.setNoticeTime(jsonChildObject.optString("time"));
                                    list.add(notoficationResponse);
                                }
                                // An empty array sets no adapter and shows no message.
                                if (list.size() > 0) {
                                    mAdapterNotification = new NotificationAdapter(getActivity(), list, getFragmentManager());
                                    recyclerView.setAdapter(mAdapterNotification);
                                    mAdapterNotification.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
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
        // Unlike the booking summary, this screen keeps the first menu item visible and hides only
        // the second. It also needs at least two menu items.
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(true);
    }
}
