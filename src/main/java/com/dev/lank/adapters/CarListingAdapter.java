/*
 * Shows car offers in a RecyclerView, one row per CarListingResponseModel, and opens a booking
 * screen when a row is tapped. onCreateViewHolder inflates the row layout, and ViewHolder finds
 * its views once. onBindViewHolder fills those views from the model at that position, loading
 * images through Utills and building labels from string resources. A tap turns the whole model
 * into JSON with Gson, puts it in the arguments of a new BookFragment and swaps that fragment into
 * the container with a back-stack entry. Binding needs mContext and tapping needs manager, and
 * only the four-argument constructor sets both.
 */
package com.dev.lank.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.fragment.BookFragment;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.CarListingResponseModel;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CarListingAdapter extends RecyclerView.Adapter<CarListingAdapter.ViewHolder> {

    /**
     * The caller's own list object, not a copy, so a caller that changes it must call a notify
     * method before the RecyclerView shows the change.
     */
    private final ArrayList<CarListingResponseModel> mValues;
    private final OnListFragmentInteractionListener mListener;
    private Context mContext;
    private FragmentManager manager;

    /**
     * The context is used for strings, toasts and image loading, and the fragment manager for the
     * transaction that runs when a row is tapped.
     */
    public CarListingAdapter(Context context, ArrayList<CarListingResponseModel> items, OnListFragmentInteractionListener listener,FragmentManager fragmentManager) {
        mValues = items;
        mListener = listener;
        this.mContext = context;
        this.manager = fragmentManager;
    }

    /**
     * Starts from an empty list, so getItemCount returns 0 here; only the listener is stored, and
     * the context and fragment manager stay unset.
     */
    public CarListingAdapter(OnListFragmentInteractionListener listener, FragmentManager fragmentManager) {
        mValues = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment_carlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The model for this row; the same index is read again when the row is tapped.
        final CarListingResponseModel mCarResponseData = mValues.get(position);

        // On test devices, show the position of cars whose minimum cash-booking time exceeds the hour difference
        if (mCarResponseData.getMincashbook() > mCarResponseData.getHourdiff()){
            if(Utills.isMyTestDevice(mContext)){
                Toast.makeText(mContext,position+" "+"",Toast.LENGTH_SHORT).show();
            }
        }

        String carUrl= mCarResponseData.getCarImage();

        // Every view update sits in one try, so an exception, such as a null field or a rating
        // that is not a number, stops filling at that point and leaves the later views with the
        // values of the recycled row.
        try{
            // Only null or a single space counts as no image and shows the app icon; an empty
            // string still goes to Picasso.
            if (carUrl == null || carUrl.equalsIgnoreCase(" ")){
                holder.mImageView.setImageResource(R.drawable.app_icon);
            }else {
                Utills.Picasso(mContext,holder.mImageView,mCarResponseData.getCarImage());
            }

            if(!mCarResponseData.getCompany_Logo().equalsIgnoreCase("")){
                // Shown again here, since a recycled row may have hidden it for a car without one.
                holder.mSuppilerImage.setVisibility(View.VISIBLE);
                Utills.PicassoCompany(mContext, holder.mSuppilerImage, mCarResponseData.getCompany_Logo());
            }else{
                // INVISIBLE rather than GONE keeps the logo's space, so rows with and without a
                // logo line up the same way.
                holder.mSuppilerImage.setVisibility(View.INVISIBLE);
            }


            // Any value other than "yes", in any case, including an empty one, shows the diesel
            // label.
            if (mCarResponseData.getPetrol().equalsIgnoreCase("yes")){
                holder.tvPetrol.setText(mContext.getString(R.string.petrol));
            }else{
                holder.tvPetrol.setText(mContext.getString(R.string.diesel));
            }
            // An empty door count shows as the doors label, a space and 0.
            if (mCarResponseData.getNumDoors().equalsIgnoreCase("")){
                holder.tvNumDoors.setText(mContext.getString(R.string.doors)+" "+0);
            }else {
                holder.tvNumDoors.setText(mContext.getString(R.string.doors)+" "+mCarResponseData.getNumDoors());
            }
            holder.tvNumSeats.setText(mContext.getString(R.string.seats)+" "+ mCarResponseData.getNumSeats());
            holder.mContentView.setText(mCarResponseData.getCarName());
            // The color is appended straight after the label, with no space added between them.
            holder.acType.setText(mContext.getString(R.string.color)+mCarResponseData.getColor());


            Log.e("trans",String.valueOf(mCarResponseData.getTransmission()));
            if (mCarResponseData.getTransmission().equalsIgnoreCase(mContext.getString(R.string.auto_transmission))){
                holder.tvTransmission.setText(mCarResponseData.getTransmission());
            }else{
                holder.tvTransmission.setText(mCarResponseData.getTransmission());
            }


            if (SharedPreferenceUtility.getInstance().get("is_arabic", false)) {
                // The text is the total price, a space and then the price label, so with a price
                // of 250 it reads 250 followed by that label.
                holder.tvTotalPrice.setText(String.format("%s", String.format("%s",mCarResponseData.getTotal_price()) + " "+ mContext.getString(R.string.price)));
            } else {
                holder.tvTotalPrice.setText(String.format("%s",mCarResponseData.getTotal_price()) + " "+ mContext.getString(R.string.price));

            }


            holder.tvSuitcase.setText(mContext.getString(R.string.suticase)+" "+ mCarResponseData.getSuitcases());
            // An empty rating becomes 0.0 stars and "4.5" becomes 4.5; text that is not a number
            // throws NumberFormatException, which the catch below prints.
            holder.rating1.setRating(Float.parseFloat(mCarResponseData.getRating().equals("") ?  "0.0" : mCarResponseData.getRating()));

        }catch (Exception e){
            e.printStackTrace();
        }

        // Set on each bind, so a recycled row's earlier listener is replaced.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CarListingResponseModel data = mValues.get(position);
                Log.d(":::::::::"," "+data+" "+data.getDriver_age());
                BookFragment mBookFragment = new BookFragment();
                FragmentTransaction mFragmentTransaction = manager.beginTransaction();
                Bundle mBundle = new Bundle();
                // The whole model goes to the booking screen as one JSON string under the key
                // carLisingData.
                mBundle.putString("carLisingData", new Gson().toJson(data));
                mBookFragment.setArguments(mBundle);
                // The class name serves as both the fragment tag and the back-stack name, and
                // addToBackStack makes Back return to this list.
                mFragmentTransaction.replace(R.id.container,mBookFragment,mBookFragment.getClass().getName());
                mFragmentTransaction.addToBackStack(mBookFragment.getClass().getName());
                mFragmentTransaction.commit();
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

    /**
     * Finds each row view once when the row is created, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final ImageView mSuppilerImage;
        public final TextView mContentView, tvPetrol, tvNumDoors, tvNumSeats, acType, tvSuitcase, tvTransmission, tvTotalPrice;
        public final RatingBar rating1;
        public String mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.image);
            mSuppilerImage = view.findViewById(R.id.iv_suppiler_logo);
            mContentView = view.findViewById(R.id.item_name);
            tvPetrol = view.findViewById(R.id.tvPetrol);
            tvNumDoors = view.findViewById(R.id.tvNumDoors);
            tvNumSeats = view.findViewById(R.id.tvNumSeats);
            acType = view.findViewById(R.id.acType);
            tvSuitcase = view.findViewById(R.id.tvSuitcase);
            tvTransmission = view.findViewById(R.id.tvTransmission);
            tvTotalPrice = view.findViewById(R.id.tvTotalPrice);
            rating1 = view.findViewById(R.id.rating);

        }

        @Override
        public String toString() {
            // Adds the car name text to the default description, which makes logged holders easier
            // to tell apart.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
