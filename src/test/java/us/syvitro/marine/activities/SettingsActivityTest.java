/*
 * Tests that the settings activity opens each header's screen in its container and that Back
 * returns to the header list. It also checks that sub-screens open from within their parent
 * screen. Public static helpers do the shared work: they reset the Settings singleton, run the
 * main looper, press Back, and find the shown fragment and the first view of a type. setUp resets
 * Settings before each activity is built, so no test reads the store of an earlier one.
 */
package us.syvitro.marine.activities;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;

import com.ankit.musicplayer.xenon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import us.syvitro.marine.fragments.ThemeBackgroundFragment;
import us.syvitro.marine.fragments.ThemeSettingsFragment;
import us.syvitro.marine.settings.AboutSettingsFragment;
import us.syvitro.marine.settings.AudioFocusFragment;
import us.syvitro.marine.settings.AudioSettingsFragment;
import us.syvitro.marine.settings.BluetoothHeadsetFragment;
import us.syvitro.marine.settings.DisplaySettingsFragment;
import us.syvitro.marine.settings.FaqFragment;
import us.syvitro.marine.settings.GeneralSettingsFragment;
import us.syvitro.marine.settings.LetterPlaceholderFragment;
import us.syvitro.marine.settings.MetaDataFragment;
import us.syvitro.marine.settings.NowPlayingFragment;
import us.syvitro.marine.settings.RemoteSettingsFragment;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingsActivity lists the settings screens and opens each one; Back returns to the list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Settings is a singleton: a test must not see the store of the one before. */
    public static void freshSettings() {
        // Clearing the static field makes the next getInstance build a new Settings.
        ReflectionHelpers.setStaticField(Settings.class, "instance", null);
    }

    public static void idle() {
        // Runs every task queued on the main looper, so clicks and fragment transactions take
        // effect before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 500 tries, each sleeping 10 ms first, so about five seconds; the final assertion
        // fails if the condition never holds.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    public static void back(FragmentActivity activity) {
        activity.onBackPressed();
        idle();
    }

    public static Fragment shown(FragmentActivity activity) {
        // Whatever fragment currently fills the container, whether the header list or an opened
        // screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the header of the given screen in the list and returns the screen shown. */
    public static Fragment open(FragmentActivity activity, Class<?> screen) {
        // Assumes the header list is shown; on another fragment the cast throws.
        PreferenceScreen headers = ((PreferenceFragmentCompat) shown(activity)).getPreferenceScreen();
        for (int i = 0; i < headers.getPreferenceCount(); i++) {
            // Headers are matched by the fragment class name they open; with no match nothing is
            // clicked and the current screen is returned.
            if (screen.getName().equals(headers.getPreference(i).getFragment())) {
                headers.getPreference(i).performClick();
            }
        }
        idle();
        return shown(activity);
    }

    /** The first view of the given type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: the root itself is checked before its children, and children in index
        // order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The loop runs only for view groups; a plain view that is not of the type yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private SettingsActivity activity;

    @Before
    public void setUp() {
        // The reset must come before the activity is built, or it would read the previous test's
        // Settings.
        freshSettings();
        activity = Robolectric.setupActivity(SettingsActivity.class);
    }

    @Test
    public void opensEachScreenAndReturnsToTheList() {
        Class<?>[] screens = {GeneralSettingsFragment.class, DisplaySettingsFragment.class,
                ThemeSettingsFragment.class, NowPlayingFragment.class, AudioSettingsFragment.class,
                BluetoothHeadsetFragment.class, RemoteSettingsFragment.class, MetaDataFragment.class,
                LetterPlaceholderFragment.class, FaqFragment.class, AboutSettingsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // After each screen, Back must bring the header list back, or the next open would cast
            // the wrong fragment.
            assertEquals(screens[i], open(activity, screens[i]).getClass());
            back(activity);
            assertEquals(SettingsActivity.Headers.class, shown(activity).getClass());
        }
        // After eleven opens and backs, the title is the settings title again.
        assertEquals(activity.getString(R.string.settings), activity.getTitle());
    }

    @Test
    public void subScreensOpenFromTheirScreens() {
        ((PreferenceFragmentCompat) open(activity, AudioSettingsFragment.class))
                .findPreference("audio_focus").performClick();
        idle();
        assertEquals(AudioFocusFragment.class, shown(activity).getClass());
        // The activity title follows the sub-screen shown.
        assertEquals(activity.getString(R.string.audio_focus), activity.getTitle());
        back(activity);
        // Back from a sub-screen returns to its parent screen, not to the header list.
        assertEquals(AudioSettingsFragment.class, shown(activity).getClass());
        // A second Back reaches the header list, which open needs to find the Theme header.
        back(activity);
        ((PreferenceFragmentCompat) open(activity, ThemeSettingsFragment.class))
                .findPreference("theme_background").performClick();
        idle();
        assertEquals(ThemeBackgroundFragment.class, shown(activity).getClass());
        assertEquals(activity.getString(R.string.theme_background_pref), activity.getTitle());
    }
}
