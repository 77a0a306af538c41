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
 * cancellable one can be cancelled from its row. BookingCompletedFragment lists the completed ones
 * the same way.
 */
public class BookingRecentFragment extends BaseFragment {

    RecyclerView recyclerView;
    private String mLanguageType;
    OnListFragmentInteractionListener mListener;
    ArrayList<CompleteBookingResponse> listBooking = new ArrayList<>();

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
            fetchBooking();
        }
    }

    /** The list this page asks for. */
    protected Call<CompleteBookingResponse> bookingCall(ApiInterface retrofitInterface, Integer userId, String language) {
        return retrofitInterface.getRecentBooking(userId, language);
    }

    /** Copies the row's fields that this page's adapter reads. */
    protected void readRow(CompleteBookingResponse row, JSONObject object) {
        row.setId(object.optInt("id"));
        row.setBookingId(object.optInt("booking_id"));
        row.setOrder(object.optString("order"));
        row.setCancelStatus(object.optInt("cancel_status"));
    }

    protected RecyclerView.Adapter adapter(ArrayList<CompleteBookingResponse> list) {
        // The parent fragment's manager lets a row's screen replace the outer container.
        return new BookingRecentAdapter(getActivity(), list, mListener, getParentFragment().getFragmentManager());
    }

    private void fetchBooking() {
        showProgress();
        ApiInterface retrofitInterface = ApiClient.getClient().create(ApiInterface.class);
        bookingCall(retrofitInterface, SharedPreferenceUtility.getInstance().get("user_id", 0), mLanguageType).enqueue(new Callback<CompleteBookingResponse>() {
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
                listBooking.clear();
                if (status == 200 && dataFlow == 1) {
                    try {
                        JsonArray jsonArray = response.body().getResponse();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = new JSONObject(String.valueOf(jsonArray.get(i)));
                            CompleteBookingResponse localbookingResponse = new CompleteBookingResponse();
                            readRow(localbookingResponse, object);
                            localbookingResponse.setCarName(object.optString("Car_name"));
                            localbookingResponse.setCustomerName(object.optString("Customer_Name"));
                            localbookingResponse.setStartDate(object.optString("startdate"));
                            localbookingResponse.setEndDate(object.optString("enddate"));
                            localbookingResponse.setStartTime(object.optString("starttime"));
                            localbookingResponse.setEndTime(object.optString("endtime"));
                            localbookingResponse.setTotalPrice(object.optString("price"));
                            localbookingResponse.setImageUrl(object.optString("Car_Image"));
                            localbookingResponse.setRating(object.optString("rating"));
                            listBooking.add(localbookingResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                recyclerView.setAdapter(adapter(listBooking));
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
