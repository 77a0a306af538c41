/*
 * Shows a rating form with a star bar and a comment box, and posts the review to the backend
 * through Retrofit. onCreateView reads the post, car owner and car ids from the fragment
 * arguments, keeps the latest whole-star count in ratingStar through the bar listener, and picks
 * "ar" or "en" from shared preferences. The submit button calls sendRatingData only when the
 * comment is non-blank and the rating is non-zero. A reply with status 200 and dataflow 1 pops
 * this fragment and opens HomeActivity; any other reply shows a toast and keeps the form.
 */
package com.dev.lank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.activity.HomeActivity;
import com.dev.lank.model.LoginResponse;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewFragment extends BaseFragment {
    Button btnReviewSubmit;
    EditText etReviewComment;
    RatingBar rBar;
    int ratingStar;
    int postId;
    int carOwnerId;
    int carId;
    private Boolean isArabic;
    private String mLanguageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        // The toolbar is looked up in the host activity, not in the inflated view, so the activity
        // layout must contain R.id.toolbar.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // Without this, onPrepareOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
        rBar = view.findViewById(R.id.rBar);
        etReviewComment = view.findViewById(R.id.etReviewComment);
        btnReviewSubmit = view.findViewById(R.id.btnReviewSubmit);

        toolbar.setTitle(getString(R.string.reviews));

        Bundle bundle = getArguments();
        // If there are no arguments, bundle is null and getInt throws; the catch leaves all three
        // ids at 0. A missing key also gives 0 from getInt, without throwing.
        try {
            postId = bundle.getInt("id");
            carOwnerId = bundle.getInt("carowner_id");
            carId = bundle.getInt("car_id");
        } catch (NullPointerException e) {
            e.printStackTrace();
            postId = 0;
        }


        rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                Log.e("ratingbar", String.valueOf(ratingBar));
                Log.e("rating", String.valueOf(rating));
                // The float is truncated, so 3.5 stars becomes 3 and 0.5 becomes 0, which the
                // submit check treats as no rating.
                ratingStar = (int) rating;

            }
        });

        btnReviewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.hideKeyboard(getActivity());
                // Trimming first means a comment of only spaces counts as empty.
                if (!etReviewComment.getText().toString().trim().equalsIgnoreCase("") && ratingStar != 0) {
                    sendRatingData();
                } else {
                    ToastShow(getActivity(), getResources().getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With no stored flag this defaults to false, so requests go out with "en".
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }
        return view;
    }

    private void sendRatingData() {
        showProgress();
        // Falls back to user id 0 when none is stored.
        int user_id = SharedPreferenceUtility.getInstance().get("user_id", 0);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final Call<LoginResponse> call = apiService.getrating(user_id, carId, ratingStar, etReviewComment.getText().toString().trim(), mLanguageType, carOwnerId, postId);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                dismissProgress();
                // The reply can arrive after the fragment is detached. The progress is dismissed
                // first, and then this guard stops getActivity and getResources from being used on
                // a detached fragment.
                if (!isAdded()) return;
                if (response.body() == null) {
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                } else {

                    int status = response.body().getStatus();
                    int dataflow = response.body().getDataFlow();
                    String message = response.body().getMessage();
                    if (status == 200 && dataflow == 1) {
                        ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                        startActivity(new Intent(getActivity(), HomeActivity.class));
                    } else {
                        ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }


            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                dismissProgress();
                if (!isAdded()) return;
                ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // getItem works by position, so the host menu must have at least two items or this throws
        // IndexOutOfBoundsException.
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(true);

    }
}
