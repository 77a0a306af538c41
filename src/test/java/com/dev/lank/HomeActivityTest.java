/*
 * Starts the home screen under Robolectric on a 360 by 640 dp screen with native graphics, once
 * the shared servers are up. It checks that the country and area spinners fill from the server's
 * replies and that the toolbar carries its menu. It then draws the whole window into a bitmap and
 * writes it out as a PNG under target.
 */
package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;

import com.dev.lank.activity.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: HomeActivity shows the search screen with its lists from the server; README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HomeActivityTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before the class's tests and brings up the servers the app's requests go to,
        // so the spinners below have data to load.
        TestSupport.startServers();
    }

    @Test
    public void startShowsSearchWithCountriesAndAreasFromServerAndWritesPicture() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Spinner country = activity.findViewById(R.id.et_pick_location_country);
        Spinner area = activity.findViewById(R.id.et_pick_location_area);
        // The adapters are set only after the server lists arrive, so the test waits for both
        // spinners before it reads item 0 of either.
        TestSupport.until(() -> country.getAdapter() != null && area.getAdapter() != null);
        assertEquals("Kuwait", country.getAdapter().getItem(0));
        assertEquals("Kuwait City", area.getAdapter().getItem(0));
        assertTrue(activity.findViewById(R.id.nav_view) != null);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu holds two items, and the second stays hidden on this screen.
        assertEquals(2, menu.size());
        assertFalse(menu.getItem(1).isVisible());
        // Notifications shows as its icon, not as a word that the centred title runs under.
        assertTrue(menu.getItem(0).getIcon() != null);

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out window at the configured qualifiers, and
        // ARGB_8888 keeps full colour for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Try-with-resources closes the stream even when compress throws. The path is relative to
        // the working directory, so the target folder must already exist or the stream fails to
        // open.
        try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
