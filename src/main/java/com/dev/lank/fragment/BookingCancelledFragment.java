/*
 * Lists the signed-in user's cancelled bookings. Loading starts from setUserVisibleHint, when the
 * page becomes visible, not from onCreateView. fetchCancelledBooking shows the progress dialog,
 * requests cancelled bookings for the stored user_id and language, turns each JSON element into a
 * CompleteBookingResponse in listCancelBooking, and then sets a new BookingCancelledAdapter. A
 * failed request or an error status gives a toast instead. onCreateOptionsMenu makes every menu
 * item visible again.
 */
package com.dev.lank.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.adapters.BookingCancelledAdapter;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.CompleteBookingResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingCancelledFragment extends BaseFragment {

    RecyclerView recyclerView;
    private Boolean isArabic;
    private String mLanguageType;
    BookingCancelledAdapter adapter;
    private OnListFragmentInteractionListener mListener;
    /**
     * Argument key for the column count read in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    /**
     * One list is kept for the fragment's whole life and reused by each fetch.
     */
    ArrayList<CompleteBookingResponse> listCancelBooking = new ArrayList<>();

    public BookingCancelledFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the column count stays at 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        setHasOptionsMenu(true);

        recyclerView = view.findViewById(R.id.list);
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";

        } else {
            mLanguageType = "en";

        }

        // A vertical linear list, whatever the column count.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, so the language is read here as well.
        if (isVisibleToUser) {
            isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
            if (isArabic) {
                mLanguageType = "ar";

            } else {
                mLanguageType = "en";

            }
            fetchCancelledBooking();

        }
    }

    private void fetchCancelledBooking() {
        // The dialog goes up before the request, and both callbacks dismiss it first.
        showProgress();
        ApiInterface retrofitInterface = ApiClient.getClient().create(ApiInterface.class);
        // With no stored user_id, 0 is sent.
        retrofitInterface.getCancelledBooking(SharedPreferenceUtility.getInstance().get("user_id", 0), mLanguageType).enqueue(new Callback<CompleteBookingResponse>() {
            @Override
            public void onResponse(Call<CompleteBookingResponse> call, Response<CompleteBookingResponse> response) {
                dismissProgress();
                // A null body (an error status or an unreadable reply) is shown as a server error.
                if (response.body() == null) {
                    if (isAdded()) {
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int status = response.body().getStatus();
                    String message = response.body().getMessage();
                    int dataFlow = response.body().getDataFlow();

                    // Both checks must pass to show rows; for example status 200 with dataFlow 0
                    // shows the server's message as a toast instead.
                    if (status == 200 && dataFlow == 1) {

                        try {
                            // Cleared first, so fetching again each time the page becomes visible
                            // does not repeat rows.
                            listCancelBooking.clear();
                            JsonArray jsonArray = response.body().getResponse();
                            JsonParser parser = new JsonParser();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // Each element is written out and read back as a JSONObject so
                                // optString can be used, which returns an empty string for a
                                // missing key instead of throwing.
                                JsonElement obj = parser.parse(String.valueOf(jsonArray.get(i)));
                                JSONObject object = new JSONObject(String.valueOf(obj));
                                CompleteBookingResponse localbookingResponse = new CompleteBookingResponse();
                                localbookingResponse.setCarName(object.optString("Car_name"));
                                localbookingResponse.setCustomerName(object.optString("Customer_Name"));
                                localbookingResponse.setStartDate(object.optString("startdate"));
                                localbookingResponse.setEndDate(object.optString("enddate"));
                                localbookingResponse.setStartTime(object.optString("starttime"));
                                localbookingResponse.setEndTime(object.optString("endtime"));
                                String price = object.optString("price");

                                localbookingResponse.setTotalPrice(price);
                                localbookingResponse.setImageUrl(object.optString("Car_Image"));
                                localbookingResponse.setRating(object.optString("rating"));
                                localbookingResponse.setTotalPrice(price);

                                listCancelBooking.add(localbookingResponse);
                            }

                            // With no rows no adapter is set; an earlier adapter, whose list
                            // was just cleared, is told so.
                            if (listCancelBooking.size() > 0) {
                                // Uses the parent fragment's FragmentManager, so this fragment
                                // must be nested inside another fragment or this line throws a
                                // NullPointerException.
                                adapter = new BookingCancelledAdapter(getActivity(), listCancelBooking, mListener, getParentFragment().getFragmentManager());
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A JSONException stops the loop; rows parsed so far stay in the list,
                            // but no adapter is set for them.
                            e.printStackTrace();
                        }
                    } else {

                        if (isAdded()) {
                            ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<CompleteBookingResponse> call, Throwable t) {
                dismissProgress();
                // A fragment that is no longer added cannot reach its resources, so it returns
                // before showing the toast.
                if (!isAdded()) return;
                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hides the keyboard on return; with no activity or view yet the NullPointerException
            // is caught and printed.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Shows every item, including the ones other screens hide, such as the first two that
        // AboutUsFragment hides.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(true);
        }
    }
}
