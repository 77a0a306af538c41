package com.dev.lank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.dev.lank.MyApplication;
import com.dev.lank.R;
import com.dev.lank.fragment.AboutUsFragment;
import com.dev.lank.fragment.BookingPagerFragment;
import com.dev.lank.fragment.ContactUsFragment;
import com.dev.lank.fragment.NotificationFragment;
import com.dev.lank.fragment.ProfileFragment;
import com.dev.lank.fragment.SearchFragment;
import com.dev.lank.util.CenteredToolbar;
import com.dev.lank.util.Constant;
import com.dev.lank.util.LanguageContextWrapper;
import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

/**
 * The launcher: a drawer around the toolbar and the container in which the app's fragments show,
 * starting with the search screen. Guests may browse; entries that need a user open the login.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /** The drawer header's picture of the user; ProfileFragment updates it. */
    public static ImageView mImgProfile;
    private DrawerLayout mDrawer;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        CenteredToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mImgProfile = navigationView.getHeaderView(0).findViewById(R.id.img_profile);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SearchFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utills.Picasso(this, mImgProfile, SharedPreferenceUtility.getInstance().get(Constant.USERIMAGE, ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notification) {
            openForUser(new NotificationFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_search) {
            // Popping the whole back stack brings back the search screen that onCreate put first.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (id == R.id.nav_bookings) {
            openForUser(new BookingPagerFragment());
        } else if (id == R.id.nav_profile) {
            openForUser(new ProfileFragment());
        } else if (id == R.id.nav_contact) {
            Utills.replaceFragment(new ContactUsFragment(), getSupportFragmentManager());
        } else if (id == R.id.nav_about) {
            Utills.replaceFragment(new AboutUsFragment(), getSupportFragmentManager());
        } else if (id == R.id.nav_language) {
            MyApplication.isARABIC = !MyApplication.isARABIC;
            SharedPreferenceUtility.getInstance().save(Constant.IS_ARABIC, MyApplication.isARABIC);
            MyApplication.getInstance().applyLanguage();
            recreate();
        } else if (id == R.id.nav_login) {
            openLogin();
        }
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /** Shows the fragment to a logged-in user; a guest goes to the login first. */
    private void openForUser(Fragment fragment) {
        if (SharedPreferenceUtility.getInstance().get(Constant.IS_LOGIN, false)) {
            Utills.replaceFragment(fragment, getSupportFragmentManager());
        } else {
            openLogin();
        }
    }

    /** Opens the login so that it comes back here when done. */
    private void openLogin() {
        SharedPreferenceUtility.getInstance().save(Constant.IS_DRAWER, true);
        startActivity(new Intent(this, LoginActivity.class));
    }

    /** Hands a permission result, asked for with the activity, on to the fragment in the container. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
