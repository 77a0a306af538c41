package com.dev.lank.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.dev.lank.R;

/**
 * The user's bookings in three tabs, Recent, Completed and Cancelled. The pages live on the child
 * fragment manager, so each page reaches this fragment through getParentFragment().
 */
public class BookingPagerFragment extends BaseFragment {

    TabLayout tabLayout;
    ViewPager viewPager;

    public BookingPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_pager, container, false);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.my_bookings);
        setHasOptionsMenu(true);

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new BookingPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The notifications item stays, the filter is hidden; this runs after the pages show
        // every item in their onCreateOptionsMenu.
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(true);
    }

    private class BookingPagerAdapter extends FragmentPagerAdapter {

        BookingPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new BookingRecentFragment();
                case 1:
                    return new BookingCompletedFragment();
                default:
                    return new BookingCancelledFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.booking_tab_recent);
                case 1:
                    return getString(R.string.booking_tab_completed);
                default:
                    return getString(R.string.booking_tab_cancelled);
            }
        }
    }
}
