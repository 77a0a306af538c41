/*
 * Lists completed bookings in a RecyclerView and lets the user open a review screen for one not
 * yet reviewed. onBindViewHolder fills each item_fragment_booking row from its
 * CompleteBookingResponse and sets the review label from the booking's review status. When that
 * status is "1", tapping the label builds a ReviewFragment with the booking's post, car owner and
 * car ids. The fragment goes into R.id.container through the FragmentManager passed to the
 * constructor, and the change is added to the back stack, so Back returns to the list.
 */
package com.dev.lank.adapters;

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

import com.dev.lank.R;
import com.dev.lank.fragment.ReviewFragment;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.CompleteBookingResponse;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import java.util.ArrayList;

public class BookingCompletedAdapter extends RecyclerView.Adapter<BookingCompletedAdapter.ViewHolder> {

    private final ArrayList<CompleteBookingResponse> mValues;
    private final OnListFragmentInteractionListener mListener;
    private Context mContext;
    private FragmentManager manager;
    int postId;

    /**
     * Keeps the caller's list, context and FragmentManager; the manager is used only when the
     * review label is tapped.
     */
    public BookingCompletedAdapter(Context mContext, ArrayList<CompleteBookingResponse> items, OnListFragmentInteractionListener listener, FragmentManager manager) {
        mValues = items;
        mListener = listener;
        this.mContext = mContext;
        this.manager = manager;
    }
    /**
     * Starts with a list of its own that is empty, so getItemCount returns 0 and no row is bound.
     */
    public BookingCompletedAdapter(OnListFragmentInteractionListener listener, FragmentManager manager) {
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

        // An empty name throws inside substring, which is caught; the row then shows the empty
        // name.
        if (model.getCustomerName() != null) {
            try {
                // Only the first character is raised and the rest lowered, e.g. "sARA" becomes
                // "Sara".
                holder.tvCustomerName.setText(model.getCustomerName().substring(0, 1).toUpperCase() + model.getCustomerName().substring(1).toLowerCase());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                holder.tvCustomerName.setText(model.getCustomerName());
            }
        }

        // Produces "<start_trip> : <time> , <date>", with a space after the colon.
        holder.tvStart.setText(mContext.getString(R.string.start_trip) +" : "+ model.getStartTime()+" , " +model.getStartDate());
        holder.tvEnd.setText(mContext.getString(R.string.end_trip)+" : "  + model.getEndTime()+" , "+model.getEndDate());

        boolean isArabic;
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            // In Arabic no space separates the amount and the price string: a total of 50 gives
            // "<total> - 50<price>", against "<total> - 50 <price>" in the else branch.
            holder.tvPrice.setText(mContext.getString(R.string.total) +" - "+  model.getTotalPrice() + mContext.getString(R.string.price));
        } else {
            holder.tvPrice.setText(mContext.getString(R.string.total) +" - "+model.getTotalPrice() + " " + mContext.getString(R.string.price));
        }

        String mImgUrl = model.getImageUrl();
        // A null URL or a single space skips loading; the placeholder goes in first, so a recycled
        // row does not keep an earlier image.
        holder.mImageView.setImageResource(R.drawable.ic_car_placeholder);
        if (mImgUrl != null && !mImgUrl.equalsIgnoreCase(" ")) {
            Utills.Picasso(mContext, holder.mImageView,model.getImageUrl());
        }


        // Review status "1" shows the add-review prompt; any other value shows the booking as
        // already reviewed.
        if (model.getReviewStatus().equals("1")){
            holder.tvReview.setText(R.string.add_review);
        }else {
            holder.tvReview.setText(R.string.reviewed);
        }

        // Binding sets a new listener each time, replacing the one left by the holder's previous
        // row, so a recycled row acts on its current booking.
        holder.tvReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only bookings that have not been reviewed yet open the review screen
                if (model.getReviewStatus().equals("1")){
                    // Reads the booking again through the position captured at bind time; this is
                    // the same object as model unless the list changed after binding.
                    CompleteBookingResponse responses = mValues.get(position);
                    postId = responses.getPostId();

                    ReviewFragment reviewFragment = new ReviewFragment();
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    Bundle bundle = new Bundle();
                    // The keys "id", "carowner_id" and "car_id" form ReviewFragment's argument
                    // bundle; postId is kept in the field as well.
                    bundle.putInt("id", postId);
                    bundle.putInt("carowner_id", responses.getCarOwnerId());
                    bundle.putInt("car_id", responses.getCarId());
                    reviewFragment.setArguments(bundle);
                    // replace removes whatever fragment R.id.container holds and shows the review
                    // screen in its place; the class name serves as the fragment tag.
                    fragmentTransaction.replace(R.id.container, reviewFragment, reviewFragment.getClass().getName());
                    // With this back-stack entry, pressing Back reverses the replace and brings
                    // the list back.
                    fragmentTransaction.addToBackStack(reviewFragment.getClass().getName());
                    // commit schedules the transaction to run on the main thread instead of
                    // running it at once.
                    fragmentTransaction.commit();
                }
            }
        });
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
     * Holds the row's child views, looked up once when the holder is created.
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
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
