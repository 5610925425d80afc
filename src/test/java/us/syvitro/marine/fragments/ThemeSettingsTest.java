/*
 * Opens the theme settings page over a running MainActivity and checks that colour, accent and
 * background picks are stored in Settings and reach the main screen, ThemeManager and the playback
 * service's preferences. setUp creates the library, the service, MainActivity and then
 * SettingsActivity with ThemeSettingsFragment opened through the SettingsActivityTest helpers. It
 * also loads R.array.theme_colors, so each pick's expected colour is palette[position]. The free
 * theme colour comes from a dialog grid, the pro accent from ThemeDrawableActivity for a result,
 * and the background from a tile in a RecyclerView.
 */
package us.syvitro.marine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.ankit.musicplayer.xenon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import us.syvitro.TestHost;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.SettingsActivity;
import us.syvitro.marine.activities.ThemeDrawableActivity;
import us.syvitro.marine.service.MusicService;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.syvitro.marine.activities.SettingsActivityTest.find;
import static us.syvitro.marine.activities.SettingsActivityTest.freshSettings;
import static us.syvitro.marine.activities.SettingsActivityTest.idle;
import static us.syvitro.marine.activities.SettingsActivityTest.idleUntil;
import static us.syvitro.marine.activities.SettingsActivityTest.open;
import static us.syvitro.marine.activities.SettingsActivityTest.shown;

/** Theme colour, accent and background picks are stored and recolour the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {

    /**
     * Created before the settings screen so it is alive while picks are applied and its toolbar
     * and background can be checked.
     */
    private MainActivity main;
    /**
     * Kept so its private preference bundle can be read after a pick.
     */
    private MusicService service;
    private SettingsActivity settings;
    private PreferenceFragmentCompat theme;
    private int[] palette;

    @Before
    public void setUp() {
        freshSettings();
        TestHost.library();
        service = TestHost.service();
        // MainActivity comes first, so the settings screen opens over it.
        main = Robolectric.setupActivity(MainActivity.class);
        idle();
        settings = Robolectric.setupActivity(SettingsActivity.class);
        theme = (PreferenceFragmentCompat) open(settings, ThemeSettingsFragment.class);
        // Grid positions match palette indexes: picking position 3 should store palette[3].
        palette = settings.getResources().getIntArray(R.array.theme_colors);
    }

    private int servicePref(String key) {
        // Reads the service's private "prefs" Bundle by reflection; getInt gives 0 for a key never
        // set.
        return ReflectionHelpers.<android.os.Bundle>getField(service, "prefs").getInt(key);
    }

    @Test
    public void freeThemeColourPickRecoloursTheMainScreen() {
        theme.findPreference("theme_color").performClick();
        idle();
        // The colour picker dialog is found by its "color" tag.
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("color");
        GridView grid = find(picker.getDialog().getWindow().getDecorView(), GridView.class);
        // The free picker offers eight colours.
        assertEquals(8, grid.getCount());
        grid.performItemClick(null, 3, grid.getItemIdAtPosition(3));
        idle();
        assertEquals(palette[3], Settings.getInstance(settings).getThemeColor());
        assertEquals(3, Settings.getInstance(settings).getThemeColorPosition());
        assertEquals(palette[3], ThemeManager.getInstance().getPrimaryColor());
        assertEquals(palette[3], ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(palette[3], servicePref("theme_color_new"));
        theme.findPreference("tinted_navigation_bar").performClick();
        // With the tinted bar on, the settings window's navigation bar takes the picked colour.
        assertEquals(palette[3], settings.getWindow().getNavigationBarColor());
    }

    @Test
    public void proAccentPickComesBackFromTheColourScreen() {
        // With proversion set, the accent pick goes through a separate screen for a result instead
        // of a dialog.
        Settings.getInstance(settings).putBoolean("proversion", true);
        theme.findPreference("accent_color").performClick();
        // The request intent is kept so the result can later be matched to it.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ThemeDrawableActivity.class.getName(), request.getComponent().getClassName());
        // The colour screen is built from the same intent, so any extras the request carries reach
        // it.
        ThemeDrawableActivity colours = Robolectric.buildActivity(ThemeDrawableActivity.class, request)
                .setup().get();
        GridView grid = find(shown(colours).getView(), GridView.class);
        grid.performItemClick(null, 12, grid.getItemIdAtPosition(12));
        // A tap on a tile returns RESULT_OK and finishes the screen.
        assertTrue(colours.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(colours).getResultCode());

        // Hands the colour screen's result back to the settings activity, as Android does on
        // return.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(colours).getResultIntent());
        idle();
        assertEquals(palette[12], Settings.getInstance(settings).getAccentColor());
        assertEquals(12, Settings.getInstance(settings).getAccentColorPosition());
        assertEquals(palette[12], servicePref("accent_color"));
    }

    @Test
    public void backgroundPickIsStoredAndShownOnTheMainScreen() throws Exception {
        theme.findPreference("theme_background").performClick();
        idle();
        // The background tiles sit in the shown fragment's RecyclerView.
        final RecyclerView tiles = (RecyclerView) shown(settings).getView().findViewById(R.id.songslist);
        // The tiles load asynchronously, so the test waits until the adapter holds all four.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tiles.getAdapter() != null && tiles.getAdapter().getItemCount() == 4;
            }
        });
        // Without a measure and layout the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 720, 1280);
        // Tile 2 is the green background.
        tiles.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(R.drawable.theme_bg_green, Settings.getInstance(settings).getBackgroundDrawable(settings));
        assertEquals(R.drawable.theme_bg_green,
                shadowOf(main.findViewById(R.id.background).getBackground()).getCreatedFromResId());
    }
}
