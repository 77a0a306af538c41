/*
 * Shows a three-group checklist of filter options for a car search, turns the ticked labels into
 * the request values the server expects, and replaces the checklist with a list of matching cars.
 * Each child tap toggles a check mark and adds or removes its label in one of three lists held on
 * Category: group 0 for fuel, group 1 for car features and group 2 for car groups. Pressing apply
 * reads those lists, maps localized labels to fixed keys, and stores the joined strings in fields.
 * fetchFilterListing then sends those strings, plus the search values taken from the fragment
 * arguments, to the server. A successful reply swaps the checklist for the results list.
 */
package com.dev.lank.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.lank.MyApplication;
import com.dev.lank.R;
import com.dev.lank.adapters.CarListAdapter;
import com.dev.lank.adapters.CarListingAdapter;
import com.dev.lank.interfaces.OnListFragmentInteractionListener;
import com.dev.lank.model.CarListingResponseModel;
import com.dev.lank.model.Category;
import com.dev.lank.rest.ApiClient;
import com.dev.lank.rest.ApiInterface;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds its views in onCreateView, and keeps the selection strings and search values in fields
 * between the apply click and the network callback.
 */
public class FilterFragment extends BaseFragment {


    public Button btnFilterApply;
    private Boolean isArabic;
    protected Context mContext;
    private OnListFragmentInteractionListener mListener;
    private ExpandableListView categoriesList;
    private ArrayList<Category> categories;
    private CarListAdapter adapter;
    RecyclerView list;
    /**
     * Cars are added here on each successful reply and this list is never cleared, so it grows
     * across repeated apply presses.
     */
    ArrayList<CarListingResponseModel> arraylistCar = new ArrayList<>();
    private CarListingAdapter adapter1;
    /**
     * Group captions chosen on apply; each one is set only when its group has a selection, so
     * otherwise it keeps the value from an earlier click.
     */
    String checkedParent, checkedParentTwo;
    String checkedParentOne = null;
    String typeName;

    String mLanguageType;
    /**
     * Rebuilt on every apply click, holding one string that joins the three group captions.
     */
    JSONArray parentName;
    /**
     * Comma-joined option keys sent as the filter values; typeName below is sent alongside it with
     * one type key per non-empty group.
     */
    String checkedValue;
    /**
     * Search values copied from the fragment arguments in onCreateView and passed unchanged to the
     * filter request.
     */
    String filterStartDate;
    String filterEndDate;
    String filterStartTime;
    String filterEndTime;
    String filterAreaId;
    String filterCountryId;
    String filterDriverAge;
    String filterDropAreaId;
    /**
     * Backs the results adapter; it is cleared before each successful reply is copied in, so it
     * holds only the latest results.
     */
    ArrayList<CarListingResponseModel> arrayListCarFilter = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FilterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_filter, container, false);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        list = view.findViewById(R.id.list);


        Utills.toolbackTitle(getString(R.string.filter), getActivity(), toolbar);
        setHasOptionsMenu(true);

        // The stored language flag picks the language code sent with the request: "ar" when it is
        // true, "en" otherwise.
        isArabic = SharedPreferenceUtility.getInstance().get("is_arabic", false);
        Log.d("arabicfilter", String.valueOf(isArabic));


        if(isArabic){

            mLanguageType = "ar";
        }
        else {

            mLanguageType = "en";
        }
        mContext = getActivity();
        categoriesList = view.findViewById(R.id.categories);
        btnFilterApply = view.findViewById(R.id.btnFilterApply);

        // The adapter and the tap handler below share this list, and each category's name is also
        // the tag used to find its header view.
        categories = Category.getCategories();
        Log.d("optionfilter", String.valueOf(isArabic));
        adapter = new CarListAdapter(getActivity(), categories, categoriesList);
        categoriesList.setAdapter(adapter);

        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // If no arguments were passed, the getString calls throw a NullPointerException that is
        // caught below, and every search field stays null.
        Bundle bundle = getArguments();
        try {

            filterStartDate = bundle.getString("sdate", " ");
            filterEndDate = bundle.getString("edate", "");
            filterStartTime = bundle.getString("stime", "");
            filterEndTime = bundle.getString("etime", "");
            filterAreaId = bundle.getString("aid", "");
            filterCountryId = bundle.getString("cid", "");
            filterDriverAge = bundle.getString("dage", "");
            filterDropAreaId = bundle.getString("did", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fragment starts in checklist mode; a successful reply switches to the results list
        // and hides the apply button.
        categoriesList.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        btnFilterApply.setVisibility(View.VISIBLE);
        btnFilterApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A new array on every press, so captions from earlier presses do not pile up.
                parentName = new JSONArray();

                String typepetrol = "";
                String type1 = "";
                String type2 = "";

                // List.toString gives "[a, b]", so stripping the brackets leaves the labels joined
                // by ", ".
                String value = Category.selection.toString().replaceAll("\\[", "").replaceAll("\\]", "");
                String value1 = Category.selectionOne.toString().replaceAll("\\[", "").replaceAll("\\]", "");
                String value2 = Category.selectionTwo.toString().replaceAll("\\[", "").replaceAll("\\]", "");
                // separators placed after the fuel part and after the car part
                String separator;
                String separator1;

                // A group gets a comma after it only when it and a later group are both non-empty,
                // so the joined strings below contain no stray commas.
                if (value.equalsIgnoreCase("")) {
                    separator = "";
                } else {
                    value.replace(MyApplication.getInstance().getString(R.string.filter_by_fuel), "fuelon");
                    separator = (value1 + value2).isEmpty() ? "" : ",";
                    typepetrol = "fuel";
                }
                if (value1.equalsIgnoreCase("")) {
                    separator1 = "";
                } else {
                    type1 = value1.replace(MyApplication.getInstance().getString(R.string.nac), "NAC");
                    type1 = type1.replace(MyApplication.getInstance().getString(R.string.ac), "AC");
                    type1 = type1.replace(MyApplication.getInstance().getString(R.string.four_doors), "4");
                    type1 = type1.replace(MyApplication.getInstance().getString(R.string.four_seats), "5");
                    Log.e("type2", type1);
                    separator1 = value2.isEmpty() ? "" : ",";
                }
                if (!value2.equalsIgnoreCase("")) {
                    value2.replaceAll(MyApplication.getInstance().getString(R.string.medium), "medium")
                            .replaceAll(MyApplication.getInstance().getString(R.string.large), "large")
                            .replaceAll(MyApplication.getInstance().getString(R.string.premium), "premium")
                            .replaceAll(MyApplication.getInstance().getString(R.string.pepple), "pepple")
                            .replaceAll(MyApplication.getInstance().getString(R.string.suvs), "suvs");
                    type2 = "cartype";
                }
                // Only the full-to-full label is mapped in the fuel part, so it becomes "fuelon"
                // and any other fuel label is sent as it is.
                value = value.replace(MyApplication.getInstance().getString(R.string.full_to_full), "fuelon");
                value1 = value1.replace(MyApplication.getInstance().getString(R.string.nac), "NAC");
                value1 = value1.replace(MyApplication.getInstance().getString(R.string.ac), "AC");
                value1 = value1.replace(MyApplication.getInstance().getString(R.string.four_doors), "4");
                value1 = value1.replace(MyApplication.getInstance().getString(R.string.four_seats), "5");

                value2 = value2.replace(MyApplication.getInstance().getString(R.string.medium), "medium");
                value2 = value2.replace(MyApplication.getInstance().getString(R.string.large), "large");
                value2 = value2.replace(MyApplication.getInstance().getString(R.string.premium), "premium");
                value2 = value2.replace(MyApplication.getInstance().getString(R.string.pepple), "pepple");
                value2 = value2.replace(MyApplication.getInstance().getString(R.string.suvs), "suvs");

                // These run after the localized labels have become "NAC", "AC", "4" and "5", so both
                // air conditioning options end up as the key "aircond", the doors option as "door"
                // and the seats option as "seats". "NAC" must be replaced before "AC", because
                // replacing "AC" first would leave "Naircond".
                type1 = type1.replace("NAC", "aircond");
                type1 = type1.replace("AC", "aircond");
                type1 = type1.replace("4", "door");
                type1 = type1.replace("5", "seats");

                // Example: with fuel and car group ticked and no feature, separator is "," because
                // value1 + value2 is not empty, and separator1 is "" because value1 is empty, so
                // typeName becomes "fuel,cartype".
                checkedValue = value + separator + value1 + separator1 + value2;
                typeName = typepetrol + separator + type1 + separator1 + type2;
                Log.e("typeName", typeName);
                // Fuel gets its caption only when full-to-full is the single ticked label; any
                // other selection gives an empty caption.
                if (Category.selection.size() > 0) {
                    if (Category.selection.toString().equalsIgnoreCase("[" + MyApplication.getInstance().getString(R.string.full_to_full) + "]"))
                        checkedParent = MyApplication.getInstance().getString(R.string.filter_by_fuel);
                    else
                        checkedParent = "";
                }

                if (Category.selectionOne.size() > 0) {
                    // Only the first label, in sorted order, is checked to decide whether group 1
                    // gets its caption.
                    if (Category.selectionOne.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.ac)) || Category.selectionOne.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.nac)) || Category.selectionOne.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.four_doors)) || Category.selectionOne.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.four_seats)))
                        checkedParentOne = MyApplication.getInstance().getString(R.string.filter_by_car);
                    else
                        checkedParentOne = "";
                }

                if (Category.selectionTwo.size() > 0) {
                    if (Category.selectionTwo.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.medium)) || Category.selectionTwo.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.large)) || Category.selectionTwo.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.premium)) || Category.selectionTwo.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.pepple)) || Category.selectionTwo.get(0).toString().equalsIgnoreCase(MyApplication.getInstance().getString(R.string.suvs)))
                        checkedParentTwo = MyApplication.getInstance().getString(R.string.filter_by_group);
                    else
                        checkedParentTwo = "";
                }

                // Unset captions are still joined in, so the string always has two commas.
                parentName.put(checkedParent + "," + checkedParentOne + "," + checkedParentTwo);

                // Runs only after checkedValue and typeName are set, because the request reads
                // them from the fields.
                fetchFilterListing();


            }
        });
        categoriesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {


            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The check state is flipped by hand, and the new state decides whether the label
                // is added to or removed from its group's list.
                CheckedTextView checkedTextView = v.findViewById(R.id.list_item_text_child);
                checkedTextView.toggle();

                // The header is found by its tag, the category name; if it is not on screen,
                // nothing is recorded, so the selection lists change only while the header view
                // exists.
                View headerView = categoriesList.findViewWithTag(categories.get(groupPosition).name);
                if (headerView != null) {
                    TextView listHeaderTextView = headerView.findViewById(R.id.list_item_text_subscriptions);
                    if (listHeaderTextView != null) {
                        if (groupPosition == 0) {
                            if (checkedTextView.isChecked()) {
                                // Each list is kept sorted after every add, so the header text and
                                // the strings built on apply follow natural string order.
                                Category.selection.add(checkedTextView.getText().toString());
                                Collections.sort(Category.selection,new CustomComparator());

                            } else {
                                // Removes only the first matching label.
                                Category.selection.remove(checkedTextView.getText().toString());

                            }
                            // The header shows the raw list text, for example "[a, b]".
                            listHeaderTextView.setText(Category.selection.toString());

                        } else if (groupPosition == 1) {
                            if (checkedTextView.isChecked()) {

                                Category.selectionOne.add(checkedTextView.getText().toString());
                                Collections.sort(Category.selectionOne,new CustomComparator());

                            } else {
                                Category.selectionOne.remove(checkedTextView.getText().toString());

                            }
                            listHeaderTextView.setText(Category.selectionOne.toString());
                        } else if (groupPosition == 2) {
                            if (checkedTextView.isChecked()) {

                                Category.selectionTwo.add(checkedTextView.getText().toString());
                                Collections.sort(Category.selectionTwo,new CustomComparator());
                            } else {
                                Category.selectionTwo.remove(checkedTextView.getText().toString());

                            }
                            listHeaderTextView.setText(Category.selectionTwo.toString());
                        }


                    }
                }
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
        return view;

    }


    /**
     * Factory with no arguments; callers that want search values must set the fragment arguments
     * themselves before it is attached.
     */
    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Every item added to the menu by the host activity is hidden while this fragment shows
        // the filter screen.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(false);
    }


    /**
     * Orders labels by String.compareTo, which compares characters one at a time, so the order is
     * case-sensitive and not locale-aware.
     */
    public class CustomComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }
    /**
     * Sends the filter request without blocking and handles the reply on Retrofit's callback; the
     * progress indicator shown here is dismissed in both callbacks.
     */
    private void fetchFilterListing() {
        showProgress();
        ApiInterface apiService = ApiClient.getClient()
                .create(ApiInterface.class);

        // The argument order must match the parameter order of getFilterCarListing; the two filter
        // strings and the language code sit between the pickup and drop-off fields.
        Call<CarListingResponseModel> call = apiService.getFilterCarListing(
                filterStartDate, filterEndDate, filterStartTime, filterEndTime, filterAreaId, filterCountryId
                , mLanguageType, checkedValue, typeName, filterDropAreaId, filterDriverAge);


        Log.e("filterDriverAge", filterDriverAge);
        Log.e("checkedValue", checkedValue);
        Log.e("typeName", typeName);
        call.enqueue(new Callback<CarListingResponseModel>() {
            @Override
            public void onResponse(Call<CarListingResponseModel> call, Response<CarListingResponseModel> response) {
                dismissProgress();
                if (response.body() != null) {
                    int status = response.body().getStatus();
                    String message = response.body().getMessage();
                    int dataFlow = response.body().getDataFlow();
                    // The views switch only when both status is 200 and dataFlow is 1; any other
                    // value in a non-null body leaves the checklist visible and shows no message.
                    if (status == 200 && dataFlow == 1) {
                        categoriesList.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        btnFilterApply.setVisibility(View.GONE);

                        try {
                            List<CarListingResponseModel> cars = response.body().getResponse();
                            Log.d("filterlist", String.valueOf(cars));
                            // Cleared before the size check, so a successful but empty reply also
                            // empties the filter list, though no adapter is set and the results
                            // list shows whatever it had before.
                            arrayListCarFilter.clear();


                            Log.e("listoferror", String.valueOf(cars));


                            if (cars.size() > 0) {
                                for (int i = 0; i < cars.size(); i++) {
                                    // Both lists take the same object references from the body;
                                    // the models are not copied.
                                    arraylistCar.add(response.body().getResponse().get(i));
                                    arrayListCarFilter.add(response.body().getResponse().get(i));


                                }

                                // The adapter is built from arrayListCarFilter, which already
                                // holds copies of the references. Clearing cars afterwards
                                // does not empty what is shown.
                                adapter1 = new CarListingAdapter(getActivity(), arrayListCarFilter, mListener, getFragmentManager());
                                list.setAdapter(adapter1);
                                cars.clear();
                                adapter1.notifyDataSetChanged();
                                // Also refreshes the checklist adapter, which is hidden at this
                                // point.
                                adapter.notifyDataSetChanged();


                            }

                        } catch (Exception e) {
                            // Any exception while reading the results, such as a null response
                            // list, ends here and shows the no-data toast.
                            e.printStackTrace();
                            ToastShow(getActivity(), "No Data Found.", Toast.LENGTH_SHORT).show();
                        }
                    }


                } else {
                    // A null body, for example from an unsuccessful HTTP status, gives the same
                    // no-data toast.
                    ToastShow(getActivity(), "No Data Found.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CarListingResponseModel> call, Throwable t) {
                // A network or parsing failure only hides the progress indicator; the checklist
                // stays visible and no message is shown.
                dismissProgress();
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


}
