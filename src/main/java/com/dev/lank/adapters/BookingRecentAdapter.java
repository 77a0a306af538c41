/*
 * Lists current bookings in a RecyclerView and lets the user cancel one through the server.
 * onBindViewHolder fills each row like the other booking lists, shows the cancel label, hides the
 * review label and wires both clicks. Tapping cancel on a booking whose cancel status is 1 copies
 * its id, booking id, order and the current language into adapter fields. sendCancelBookingData
 * then sends them with Retrofit while a progress dialog shows. A reply with status 200 and
 * dataflow 1 sets the remembered booking's cancel status to 0 and redraws, so its label reads
 * cancelled and later taps do nothing; other outcomes only show a toast.
 */
package com.dev.lank.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.fragment.ReviewFragment;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.CompleteBookingResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingRecentAdapter extends RecyclerView.Adapter<BookingRecentAdapter.ViewHolder> {

    private final ArrayList<CompleteBookingResponse> mValues;
    private final OnListFragmentInteractionListener mListener;
    private Context mContext;
    /**
     * Language flag written by the cancel click; onBindViewHolder declares a local of the same
     * name and does not use this field.
     */
    private Boolean isArabic;
    private FragmentManager manager;
    /**
     * mcancelId, mCancelBookingId and mCancelPosition are state shared between the cancel click
     * and sendCancelBookingData, so they always describe the most recent cancel tap. postId is
     * written by the review click.
     */
    int postId, mcancelId, mCancelBookingId, mCancelPosition;
    /**
     * Order value of the booking being cancelled; it is sent as-is in the request.
     */
    private String mCancelOrder;
    /**
     * Language code "ar" or "en" sent with the cancel request.
     */
    private String mLanguageType;

    public BookingRecentAdapter(Context mContext, ArrayList<CompleteBookingResponse> items, OnListFragmentInteractionListener listener, FragmentManager manager) {
        mValues = items;
        mListener = listener;
        this.mContext = mContext;
        this.manager = manager;
    }
    public BookingRecentAdapter(OnListFragmentInteractionListener listener, FragmentManager manager) {
        mValues = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment_booking, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final CompleteBookingResponse model = mValues.get(position);
        holder.mContentView.setText(model.getCarName());

        // Visibility is set on every bind, so a recycled holder always shows cancel and hides
        // review whatever state it had before.
        holder.tvCancel.setVisibility(View.VISIBLE);
        // Cancel status 1 shows the cancel action; any other value shows the booking as already
        // cancelled.
        holder.tvCancel.setText(model.getCancelStatus() == 1 ? R.string.cancel_booking : R.string.cancelled);
        holder.tvReview.setVisibility(View.GONE);

        if (model.getCustomerName() != null) {
            try {
                // Raises only the first character and lowers the rest, e.g. "oMAR" becomes "Omar".
                holder.tvCustomerName.setText(model.getCustomerName().substring(0, 1).toUpperCase() + model.getCustomerName().substring(1).toLowerCase());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                holder.tvCustomerName.setText(model.getCustomerName());
            }
        }

        holder.tvStart.setText(mContext.getString(R.string.start_trip) +" : " + model.getStartTime()+" , "+model.getStartDate());
        holder.tvEnd.setText(mContext.getString(R.string.end_trip)+" : " + model.getEndTime()+" , "+model.getEndDate());

        boolean isArabic;
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            holder.tvPrice.setText(mContext.getString(R.string.total) + " - " + model.getTotalPrice() + mContext.getString(R.string.price));
        } else {
            holder.tvPrice.setText(mContext.getString(R.string.total) +" - "+model.getTotalPrice() + " " + mContext.getString(R.string.price));
        }

        String mImgUrl = model.getImageUrl();
        // The placeholder goes in before any load, so a recycled row never keeps an earlier image;
        // a null URL or one of a single space leaves the placeholder showing.
        holder.mImageView.setImageResource(R.drawable.ic_car_placeholder);
        if (mImgUrl != null && !mImgUrl.equalsIgnoreCase(" ")) {
            Utills.Picasso(mContext, holder.mImageView, model.getImageUrl());
        }

        holder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A cancel status of 1 means the booking can still be cancelled
                if (model.getCancelStatus() == 1) {
                    // Remembers the bind-time position; onResponse later uses it to find the
                    // booking to mark cancelled.
                    mCancelPosition = position;
                    CompleteBookingResponse responses = mValues.get(mCancelPosition);
                    mcancelId = responses.getId();
                    mCancelOrder = responses.getOrder();
                    mCancelBookingId = responses.getBookingId();
                    // Qualified so that it writes the adapter field; an unqualified isArabic here
                    // would mean the local declared in onBindViewHolder, which shadows the field.
                    BookingRecentAdapter.this.isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
                    if (BookingRecentAdapter.this.isArabic) {
                        mLanguageType = "ar";
                    } else {
                        mLanguageType = "en";
                    }
                    // The fields are all set just above, and the request reads them right away
                    // when the call is built.
                    sendCancelBookingData();
                }
            }
        });

        holder.tvReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Opens ReviewFragment with only the post id in its bundle, replacing
                    // R.id.container and adding to the back stack.
                    CompleteBookingResponse responses = mValues.get(position);
                    postId = responses.getPostId();

                    ReviewFragment reviewFragment = new ReviewFragment();
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", postId);
                    reviewFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, reviewFragment, reviewFragment.getClass().getName());
                    fragmentTransaction.addToBackStack(reviewFragment.getClass().getName());
                    fragmentTransaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final TextView mContentView;
        public final TextView tvCustomerName,tvStart,tvEnd,tvPrice,tvReview,tvCancel;
        public String mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.image);
            mContentView = view.findViewById(R.id.item_name);

            tvCustomerName = view.findViewById(R.id.tvCustomerName);
            tvStart = view.findViewById(R.id.tvStart);
            tvEnd = view.findViewById(R.id.tvEnd);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvReview = view.findViewById(R.id.tvReview);
            tvCancel = view.findViewById(R.id.tv_cancel_booking_cancel);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }

    /**
     * Needs mcancelId, mCancelBookingId, mCancelOrder and mLanguageType set beforehand, as the
     * cancel click does.
     */
    private void sendCancelBookingData() {

        // The dialog is dismissed in both onResponse and onFailure, so it closes whatever the
        // outcome.
        final ProgressDialog mLoader = Utills.showProgressDialog(mContext, mContext.getResources().getString(R.string.please_wait));
        mLoader.show();

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // Arguments are taken from the adapter fields at this moment, so a later tap cannot change
        // a request already built.
        Call<ResponseBody> call = apiService.sendCancelCarBooking(mcancelId,
                mCancelBookingId,
                mCancelOrder,
                mLanguageType);

        // enqueue runs the request off the main thread. Retrofit on Android delivers the callbacks
        // on the main thread, so the toasts and notifyDataSetChanged below run where UI work is
        // allowed.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                mLoader.dismiss();

                try {
                    // response.body() is null for non-2xx replies; that reads as an empty reply,
                    // which shows the server error.
                    String mResponse = response.body() != null ? response.body().string() : "";
                    if (mResponse.equals("")) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject mJsonResponse = new JSONObject(mResponse);
                        // optInt returns 0 for a missing or non-numeric key, so a reply without
                        // status or dataflow takes the failure branch.
                        int status = mJsonResponse.optInt("status");
                        int dataflow = mJsonResponse.optInt("dataflow");
                        String message = mJsonResponse.optString("message");

                        // Both values must match; status 200 with dataflow 0, for example, shows
                        // the server's message and changes nothing.
                        if (status == 200 && dataflow == 1) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            try {
                                // Sets status 0 on the booking at the last tapped position, and
                                // both the bound label and the click check read that status.
                                CompleteBookingResponse responses = mValues.get(mCancelPosition);
                                responses.setCancelStatus(0);
                                // Redraws every row so the cancelled label appears on the booking
                                // just cancelled.
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Reading the response body failed; the user sees the generic server error.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The body was not valid JSON, so it is reported as a server error.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                mLoader.dismiss();
                // Connection, timeout or other transport failure: the booking keeps its cancel
                // status, so the user can tap again.
                Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });

    }


}
