/*
 * Shows a list of bookings in a RecyclerView, one item_fragment_booking_cancel row per
 * CompleteBookingResponse. onCreateViewHolder inflates a row, and its ViewHolder looks up the
 * child views once. onBindViewHolder then fills those views from the booking at that position: car
 * name, customer name with its first letter raised, start and end trip, total price and car image.
 * No click listeners are attached here, and getItemCount follows the current size of the list the
 * adapter holds.
 */
package com.dev.lank.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.lank.R;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.CompleteBookingResponse;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import java.util.ArrayList;

public class BookingCancelledAdapter extends RecyclerView.Adapter<BookingCancelledAdapter.ViewHolder> {

    /**
     * Bookings in display order; the adapter position is the index into this list.
     */
    private final ArrayList<CompleteBookingResponse> mValues;
    private final OnListFragmentInteractionListener mListener;
    private Context mContext;
    private FragmentManager manager;
    int postId;

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to it appear
     * after the adapter is notified; mContext supplies strings and the image loader while binding.
     */
    public BookingCancelledAdapter(Context mContext, ArrayList<CompleteBookingResponse> items, OnListFragmentInteractionListener listener, FragmentManager manager) {
        mValues = items;
        mListener = listener;
        this.mContext = mContext;
        this.manager = manager;
    }
    /**
     * Starts with a list of its own that is empty, so getItemCount returns 0 and no row is bound.
     */
    public BookingCancelledAdapter(OnListFragmentInteractionListener listener, FragmentManager manager) {
        mValues = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment_booking_cancel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final CompleteBookingResponse model = mValues.get(position);

        holder.mContentView.setText(model.getCarName());

        // An empty name fails substring(1) on an empty string; that exception is caught and the
        // row shows the empty name.
        if (model.getCustomerName() != null) {
            try {
                // Raises only the first character of the whole string and lowers the rest, e.g.
                // "aHMED ali" becomes "Ahmed ali".
                holder.tvCustomerName.setText(model.getCustomerName().substring(0, 1).toUpperCase() + model.getCustomerName().substring(1).toLowerCase());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                holder.tvCustomerName.setText(model.getCustomerName());
            }
        }

        // Produces "<start_trip> :<time> , <date>", with no space after the colon, unlike the
        // completed and recent lists.
        holder.tvStart.setText(mContext.getString(R.string.start_trip) +" :"+ model.getStartTime()+" , " +model.getStartDate());
        holder.tvEnd.setText(mContext.getString(R.string.end_trip)+" :"  + model.getEndTime()+" , "+model.getEndDate());

        boolean isArabic;
        // The language flag is read on every bind, so a language change reaches each row as it is
        // rebound.
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            // In Arabic the price string follows the amount directly: a total of 50 gives "<total>
            // - 50<price>". Otherwise a space separates them: "<total> - 50 <price>".
            holder.tvPrice.setText(mContext.getString(R.string.total) +" - "+  model.getTotalPrice() + mContext.getString(R.string.price));
        } else {
            holder.tvPrice.setText(mContext.getString(R.string.total) +" - "+model.getTotalPrice() + " " + mContext.getString(R.string.price));
        }

        String mImgUrl = model.getImageUrl();
        // A single space counts as no image; the placeholder goes in first, so a recycled holder
        // does not keep an earlier row's image.
        holder.mImageView.setImageResource(R.drawable.ic_car_placeholder);
        if (mImgUrl != null && !mImgUrl.equalsIgnoreCase(" ")) {
            Utills.Picasso(mContext, holder.mImageView,model.getImageUrl());
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type; the base class returns 0 for every position.
        return super.getItemViewType(position);
    }

    /**
     * Holds the row's child views so that binding does no repeated findViewById lookups.
     */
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
            // Debug text: the base description followed by the car name shown in the row.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
