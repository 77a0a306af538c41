/*
 * Shows notifications in a RecyclerView and, when any row is tapped, moves to BookingPagerFragment
 * through Utills.replaceFragment. onBindViewHolder fills the title, time and description from each
 * NotoficationResponse and loads its image with Picasso when it has one. The three-argument
 * constructor keeps the caller's list, context and fragment manager, while the two-argument one
 * keeps none of them and starts from an empty list.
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
import com.dev.lank.fragment.BookingPagerFragment;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.NotoficationResponse;
import com.dev.lank.util.Utills;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final ArrayList<NotoficationResponse> mValues;
    private Context mContext;
    private FragmentManager manager;

    /**
     * Stores the caller's list object itself, so changes to it show up only after a notify call.
     */
    public NotificationAdapter(Context context, ArrayList<NotoficationResponse> items, FragmentManager fragmentManager) {
        mValues = items;
        this.mContext = context;
        this.manager =fragmentManager;
    }

    /**
     * Ignores both arguments and starts with an empty list; the context and manager stay unset.
     */
    public NotificationAdapter(OnListFragmentInteractionListener listener, FragmentManager fragmentManager) {
        mValues = new ArrayList<>();
}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NotoficationResponse mNotoficationResponse = mValues.get(position);

        // An empty name shows the fixed text "Name", and a null name throws from equalsIgnoreCase
        // before anything else in the row is set.
        if (mNotoficationResponse.getNoticeName().equalsIgnoreCase("")){
            holder.mNotificationTitle.setText("Name");
        }else {
            holder.mNotificationTitle.setText(mNotoficationResponse.getNoticeName());
        }

        holder.mNotificationTime.setText(mNotoficationResponse.getNoticeTime());
        holder.mNotificationDescription.setText(mNotoficationResponse.getNoticeDes());

        holder.mNotificationDescription.setText(mNotoficationResponse.getNoticeDes());
        // The layout's icon goes in first, so a recycled row without an image does not keep an
        // earlier one.
        holder.mImageView.setImageResource(R.drawable.ic_notification);
        // Only null skips loading, so an empty string is still handed to Picasso.
        if (mNotoficationResponse.getNoticeImage() !=null){
            Utills.Picasso(mContext, holder.mImageView, mNotoficationResponse.getNoticeImage());
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row opens the same screen, whichever notification was tapped.
                Utills.replaceFragment(new BookingPagerFragment(),manager);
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
     * Finds the image and the three text views once, when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final TextView mNotificationTitle, mNotificationTime, mNotificationDescription;
        public String mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.image);
            mNotificationTitle = view.findViewById(R.id.notification_title);
            mNotificationTime = view.findViewById(R.id.notification_time);
            mNotificationDescription = view.findViewById(R.id.notification_description);
        }

        @Override
        public String toString() {
            // Adds the title text to the default description for logging.
            return super.toString() + " '" + mNotificationTitle.getText() + "'";
        }
    }
}
