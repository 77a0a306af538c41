package com.dev.lank.fragment;

import android.support.v7.widget.RecyclerView;

import com.dev.lank.adapters.BookingCompletedAdapter;
import com.dev.lank.model.CompleteBookingResponse;
import com.dev.lank.rest.ApiInterface;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Lists the user's completed bookings, fetched again each time the page becomes visible; one not
 * yet reviewed opens ReviewFragment from its row.
 */
public class BookingCompletedFragment extends BookingRecentFragment {

    public BookingCompletedFragment() {
    }

    @Override
    protected Call<CompleteBookingResponse> bookingCall(ApiInterface retrofitInterface, Integer userId, String language) {
        return retrofitInterface.getCompleteBooking(userId, language);
    }

    @Override
    protected void readRow(CompleteBookingResponse row, JSONObject object) {
        // The booking id is what ReviewFragment sends as booking_id.
        row.setPostId(object.optInt("booking_id"));
        row.setCarId(object.optInt("car_id"));
        row.setCarOwnerId(object.optInt("carowner_id"));
        row.setReviewStatus(object.optString("review_status"));
    }

    @Override
    protected RecyclerView.Adapter adapter(ArrayList<CompleteBookingResponse> list) {
        return new BookingCompletedAdapter(getActivity(), list, mListener, getParentFragment().getFragmentManager());
    }
}
