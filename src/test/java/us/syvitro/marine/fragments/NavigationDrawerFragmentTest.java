/*
 * Launches the main activity and checks that the navigation drawer lists one row per entry of
 * R.array.drawer_array, each with its title and an icon, and that the first icon is the headset
 * drawable. It then opens the drawer through the toolbar's home item, taps the settings row and
 * checks that the row is checked, the drawer closes and SettingsActivity starts.
 * LibraryFragmentTest.idle does the waiting between steps.
 */
package us.syvitro.marine.fragments;

import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import us.syvitro.Start;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer: its items, the toolbar button, and a tap reaching MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    @Test
    public void drawerListsItsItemsAndReportsATapToTheActivity() {
        MainActivity main = Start.launch();
        // Lets the drawer fragment's view and list finish setting up before they are read.
        LibraryFragmentTest.idle(main);
        NavigationDrawerFragment drawer =
                (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView list = (ListView) drawer.getView().findViewById(R.id.drawer_list);
        String[] titles = main.getResources().getStringArray(R.array.drawer_array);
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each row is built fresh with a null convertView, so no recycled row's title or icon
            // leaks into the check.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.row_title)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.row_icon)).getDrawable() != null);
        }
        ImageView first = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_icon);
        // The shadow records which resource id the drawable was loaded from.
        assertEquals(R.drawable.ic_headset_white_24dp, shadowOf(first.getDrawable()).getCreatedFromResId());

        // The toolbar's button opens the drawer.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        LibraryFragmentTest.idle(main);
        assertTrue(drawer.isDrawerOpen());

        // Item 4 (settings) is checked, the drawer closes and MainActivity opens the settings.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        LibraryFragmentTest.idle(main);
        assertTrue(list.isItemChecked(3));
        assertFalse(drawer.isDrawerOpen());
        // The drawer only reports the tap; MainActivity starts the settings screen.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
