package com.dev.lank.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.adapters.BookingRecentAdapter;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.CompleteBookingResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's recent bookings, fetched again each time the page becomes visible; a
 * cancellable one can be cancelled from its row.
 */
public class BookingRecentFragment extends BaseFragment {

    RecyclerView recyclerView;
    private String mLanguageType;
    BookingRecentAdapter adapter;
    private OnListFragmentInteractionListener mListener;
    ArrayList<CompleteBookingResponse> listRecentBooking = new ArrayList<>();

    public BookingRecentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView; the reply comes after the view exists.
        if (isVisibleToUser) {
            boolean isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
            if (isArabic) {
                mLanguageType = "ar";
            } else {
                mLanguageType = "en";
            }
            fetchRecentBooking();
        }
    }

    private void fetchRecentBooking() {
        showProgress();
        ApiInterface retrofitInterface = ApiClient.getClient().create(ApiInterface.class);
        retrofitInterface.getRecentBooking(SharedPreferenceUtility.getInstance().get("user_id", 0), mLanguageType).enqueue(new Callback<CompleteBookingResponse>() {
            @Override
            public void onResponse(Call<CompleteBookingResponse> call, Response<CompleteBookingResponse> response) {
                dismissProgress();
                if (!isAdded()) {
                    return;
                }
                if (response.body() == null) {
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                int status = response.body().getStatus();
                String message = response.body().getMessage();
                int dataFlow = response.body().getDataFlow();
                listRecentBooking.clear();
                if (status == 200 && dataFlow == 1) {
                    try {
                        JsonArray jsonArray = response.body().getResponse1();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = new JSONObject(String.valueOf(jsonArray.get(i)));
                            CompleteBookingResponse localbookingResponse = new CompleteBookingResponse();
                            localbookingResponse.setId(object.optInt("id"));
                            localbookingResponse.setBookingId(object.optInt("booking_id"));
                            localbookingResponse.setOrder(object.optString("order"));
                            localbookingResponse.setCancelStatus(object.optInt("cancel_status"));
                            localbookingResponse.setCarName(object.optString("Car_name"));
                            localbookingResponse.setCustomerName(object.optString("Customer_Name"));
                            localbookingResponse.setStartDate(object.optString("startdate"));
                            localbookingResponse.setEndDate(object.optString("enddate"));
                            localbookingResponse.setStartTime(object.optString("starttime"));
                            localbookingResponse.setEndTime(object.optString("endtime"));
                            localbookingResponse.setTotalPrice(object.optString("price"));
                            localbookingResponse.setImageUrl(object.optString("Car_Image"));
                            localbookingResponse.setRating(object.optString("rating"));
                            listRecentBooking.add(localbookingResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                // The parent fragment's manager lets a row's screen replace the outer container.
                adapter = new BookingRecentAdapter(getActivity(), listRecentBooking, mListener, getParentFragment().getFragmentManager());
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<CompleteBookingResponse> call, Throwable t) {
                dismissProgress();
                if (isAdded()) {
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
