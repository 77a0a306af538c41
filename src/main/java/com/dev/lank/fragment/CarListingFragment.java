package com.dev.lank.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dev.lank.R;
import com.dev.lank.adapters.CarListingAdapter;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.CarListingResponseModel;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the cars that match the search values passed by SearchFragment, one page at a time: the
 * next page is asked for when the list is scrolled to its last row. The toolbar's filter item
 * opens FilterFragment with the same search values.
 */
public class CarListingFragment extends BaseFragment {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CarListingAdapter adapter;
    private OnListFragmentInteractionListener mListener;
    ArrayList<CarListingResponseModel> arrayListCar = new ArrayList<>();
    String mLanguageType;
    String startDate, endDate, startTime, endTime, driverAge, countryId, pickAreaId, dropAreaId;
    /**
     * The last page loaded; isLoading blocks a second request while one runs, and isLastPage
     * stops asking once a page comes back empty.
     */
    int mPageId = 0;
    boolean isLoading = false;
    boolean isLastPage = false;

    public CarListingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        Utills.toolbackTitle(getString(R.string.car_listing_title), getActivity(), toolbar);
        setHasOptionsMenu(true);

        boolean isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        if (isArabic) {
            mLanguageType = "ar";
        } else {
            mLanguageType = "en";
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            startDate = bundle.getString("startdate");
            endDate = bundle.getString("enddate");
            startTime = bundle.getString("starttime");
            endTime = bundle.getString("endtime");
            driverAge = bundle.getString("age");
            countryId = bundle.getString("country");
            pickAreaId = bundle.getString("areapick");
            dropAreaId = bundle.getString("droparea");
        }

        recyclerView = view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds arrayListCar by reference, so appended pages show after a notify.
        adapter = new CarListingAdapter(getActivity(), arrayListCar, mListener, getFragmentManager());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading && !isLastPage && arrayListCar.size() > 0
                        && layoutManager.findLastVisibleItemPosition() == arrayListCar.size() - 1) {
                    fetchCarListing(mPageId + 1);
                }
            }
        });

        // Coming back from the back stack keeps the pages already loaded.
        if (mPageId == 0) {
            fetchCarListing(1);
        }
        return view;
    }

    private void fetchCarListing(final int pageId) {
        isLoading = true;
        showProgress();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<CarListingResponseModel> call = apiService.getCarListing(startDate, endDate, startTime, endTime,
                driverAge, pickAreaId, dropAreaId, countryId, mLanguageType, String.valueOf(pageId));
        call.enqueue(new Callback<CarListingResponseModel>() {
            @Override
            public void onResponse(Call<CarListingResponseModel> call, Response<CarListingResponseModel> response) {
                dismissProgress();
                isLoading = false;
                if (response.body() == null) {
                    if (isAdded()) {
                        ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                int status = response.body().getStatus();
                int dataFlow = response.body().getDataFlow();
                String message = response.body().getMessage();
                List<CarListingResponseModel> cars = response.body().getResponse();
                if (status == 200 && dataFlow == 1 && cars != null && cars.size() > 0) {
                    mPageId = pageId;
                    arrayListCar.addAll(cars);
                    adapter.notifyDataSetChanged();
                } else {
                    isLastPage = true;
                    // Only the first page tells the user that nothing was found; a later empty
                    // page just ends the list.
                    if (pageId == 1 && isAdded()) {
                        ToastShow(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CarListingResponseModel> call, Throwable t) {
                dismissProgress();
                isLoading = false;
                if (isAdded()) {
                    ToastShow(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            FilterFragment fragment = new FilterFragment();
            Bundle bundle = new Bundle();
            bundle.putString("sdate", startDate);
            bundle.putString("edate", endDate);
            bundle.putString("stime", startTime);
            bundle.putString("etime", endTime);
            bundle.putString("aid", pickAreaId);
            bundle.putString("cid", countryId);
            bundle.putString("dage", driverAge);
            bundle.putString("did", dropAreaId);
            fragment.setArguments(bundle);
            Utills.replaceFragment(fragment, getFragmentManager());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the filter, item 1 of the activity's menu, is shown on this screen.
        menu.getItem(1).setVisible(true);
        menu.getItem(0).setVisible(false);
    }
}
