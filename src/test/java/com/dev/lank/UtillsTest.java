/*
 * Checks the shared helpers of com.dev.lank.util against Robolectric's Android:
 * SharedPreferenceUtility reads and defaults, Utills keyboard showing and hiding, the internet
 * check, and the price and free-service rows. Each test sets up its own views or system-service
 * state through Robolectric shadows, calls one helper, and checks the visible result. The
 * preferences test depends on order: it reads keys before anything is saved in the test, then
 * saves and reads them again.
 */
package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.lank.util.SharedPreferenceUtility;
import com.dev.lank.util.Utills;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules the shared helpers hold (saved values and defaults, keyboard, connectivity, price and service rows). */
@RunWith(RobolectricTestRunner.class)
public class UtillsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedValuesAreReadBackAndUnsavedKeysGiveTheDefault() {
        SharedPreferenceUtility preferences = SharedPreferenceUtility.getInstance();
        assertTrue(preferences.get("is_login", true));
        assertEquals(7, preferences.get("user_id", 7));
        // A null default makes an unsaved key give null rather than a primitive default, and the
        // cast picks the boxed overload.
        assertNull(preferences.get("user_id", (Integer) null));
        assertNull(preferences.get("is_arabic", (Boolean) null));
        assertEquals("none", preferences.get("username", "none"));
        // The one-argument get gives null for a key that was never saved.
        assertNull(preferences.get("username"));

        preferences.save("is_login", false);
        preferences.save("user_id", 0);
        preferences.save("is_arabic", Boolean.TRUE);
        preferences.save("username", "Mona");
        // A second getInstance call must see the values the first one saved.
        SharedPreferenceUtility again = SharedPreferenceUtility.getInstance();
        assertFalse(again.get("is_login", true));
        assertEquals(0, again.get("user_id", 7));
        assertEquals(Integer.valueOf(0), again.get("user_id", (Integer) null));
        assertEquals(Boolean.TRUE, again.get("is_arabic", (Boolean) null));
        assertEquals("Mona", again.get("username", "none"));
        assertEquals("Mona", again.get("username"));
        // Reads the raw SharedPreferences file named PREFERENCES_NAME, so save must write a plain
        // int there under the same key.
        assertEquals(0, context.getSharedPreferences(SharedPreferenceUtility.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt("user_id", 7));
    }

    @Test
    public void keyboardShowsForTheFieldAndHidesAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showKeyBoard must both focus the field and open the soft input, which the
        // InputMethodManager shadow records.
        Utills.showKeyBoard(field, activity);
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // hideKeyboard takes only the activity and must close the soft input that was opened for
        // the field.
        Utills.hideKeyboard(activity);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void onlyAConnectedNetworkCountsAsInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Utills.isConnectingToInternet(context));
        // An available mobile network that is still CONNECTING must count as no internet, so only
        // a connected network passes.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(Utills.isConnectingToInternet(context));
        // With no active network at all, the check gives false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(Utills.isConnectingToInternet(context));
    }

    @Test
    public void extraRowShowsOnlyWithAPriceAndServiceRowOnlyWithItsFlag() {
        TextView price = new TextView(context);
        LinearLayout row = new LinearLayout(context);
        Utills.setPrice(price, "15", row);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("15", price.getText().toString());
        // Each empty value ("", null or "0") must hide the row. The row is made visible again
        // before each call so that every case has to hide it itself.
        for (String none : new String[]{"", null, "0"}) {
            row.setVisibility(View.VISIBLE);
            Utills.setPrice(price, none, row);
            assertEquals(View.GONE, row.getVisibility());
        }

        ImageView icon = new ImageView(context);
        LinearLayout service = new LinearLayout(context);
        // The service row starts hidden, so the flag "1" must show it.
        service.setVisibility(View.GONE);
        Utills.freeServices(context, icon, "1", service);
        assertEquals(View.VISIBLE, service.getVisibility());
        // The Robolectric drawable shadow shows which resource the icon was loaded from, here
        // ic_service_included.
        assertEquals(R.drawable.ic_service_included, shadowOf(icon.getDrawable()).getCreatedFromResId());
        for (String off : new String[]{"0", "", null}) {
            // The row is shown again before each call, so "0", "" and null must each hide it.
            service.setVisibility(View.VISIBLE);
            Utills.freeServices(context, icon, off, service);
            assertEquals(View.GONE, service.getVisibility());
        }
    }
}
