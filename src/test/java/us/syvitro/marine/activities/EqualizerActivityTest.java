/*
 * Robolectric tests of the equalizer screen, which binds to the music service with the equalizer
 * action. setUp registers the host service's binder for that intent, so the bind succeeds without
 * a real connection. open builds and shows the screen, then waits for its fragments' loaders. One
 * test changes the controls, destroys the screen and opens a new one to check what was kept. The
 * other inserts a preset into the database, picks it and deletes it.
 */
package us.syvitro.marine.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ankit.musicplayer.xenon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import us.syvitro.TestHost;
import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.support.EqualizerDatabase;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer screen: band levels, presets and the sound effects, kept between visits. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Before
    public void setUp() {
        TestHost.library();
        MusicService service = TestHost.service();
        Intent bind = new Intent(TestHost.app(), MusicService.class).setAction(MusicService.EQUALIZER_ACTION);
        // Robolectric answers a bindService call for an intent equal to this one with the given
        // component and binder, so the screen's action must match.
        shadowOf(TestHost.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(TestHost.app(), MusicService.class), service.onBind(bind));
    }

    private static ActivityController<EqualizerActivity> open() {
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        // Half a second of simulated time lets posted setup work run before the loader check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The sound effects' saved levels arrive from a loader's background thread.
        for (int i = 0; i < 300 && loading(controller.get()); i++) {
            // At most 300 steps of 10 ms, about 3 s of simulated time in all; unlike
            // BrowseScreens.idle, this never sleeps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return controller;
    }

    private static boolean loading(EqualizerActivity activity) {
        // Only each attached fragment's own loader manager is checked, not the activity's.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getLoaderManager().hasRunningLoaders()) {
                return true;
            }
        }
        return false;
    }

    private static SeekBar bar(EqualizerActivity activity, int id) {
        return (SeekBar) activity.findViewById(id);
    }

    /**
     * Band i maps to child 3 + 2i: band 0 is child 3 and band 6 is child 15, stepping over one
     * child between bands.
     */
    private static SeekBar band(EqualizerActivity activity, int index) {
        // The bands follow the switch and the preset row.
        return (SeekBar) ((LinearLayout) activity.findViewById(R.id.eq_bands)).getChildAt(3 + 2 * index);
    }

    @Test
    public void levelsAreSavedOnLeavingAndRestoredOnReturn() {
        ActivityController<EqualizerActivity> controller = open();
        EqualizerActivity activity = controller.get();
        // The click turns bass boost on; the new screen checks it on both its switch and in
        // Settings.
        activity.findViewById(R.id.switch_bass_boost).performClick();
        bar(activity, R.id.bass_boost_seekbar).setProgress(500);
        bar(activity, R.id.virtualizer_seekbar).setProgress(300);
        bar(activity, R.id.loudness_seekbar).setProgress(1200);
        ((AppCompatSpinner) activity.findViewById(R.id.reverb_spinner)).setSelection(2);
        band(activity, 0).setProgress(24);
        // Idles so that listeners posted by the control changes run before the screen is torn
        // down.
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the screen is the step under test; the fresh screen from open must read the
        // levels back.
        controller.pause().stop().destroy();

        EqualizerActivity again = open().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_bass_boost)).isChecked());
        assertTrue(Settings.isBassBoostEnabled(again));
        assertEquals(500, bar(again, R.id.bass_boost_seekbar).getProgress());
        assertEquals(300, bar(again, R.id.virtualizer_seekbar).getProgress());
        assertEquals(1200, bar(again, R.id.loudness_seekbar).getProgress());
        assertEquals(2, ((AppCompatSpinner) again.findViewById(R.id.reverb_spinner)).getSelectedItemPosition());
        assertEquals(24, band(again, 0).getProgress());
    }

    @Test
    public void presetsFillTheBandsAndCanBeDeleted() {
        EqualizerDatabase database = EqualizerDatabase.getInstance(TestHost.app());
        // A preset with seven band values, expected as the spinner's last entry, after Custom at
        // position 0.
        database.insertPreset("Test preset", 20, 18, 14, 12, 15, 19, 22);
        EqualizerActivity activity = open().get();
        AppCompatSpinner presets = (AppCompatSpinner) activity.findViewById(R.id.eq_preset_spinner);
        int count = presets.getAdapter().getCount();
        assertEquals("Custom", presets.getAdapter().getItem(0));
        // Choosing it fills band 0 with its first value, 20, and band 6 with its last, 22.
        presets.setSelection(count - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, band(activity, 0).getProgress());
        assertEquals(22, band(activity, 6).getProgress());

        // Delete removes the selected preset; both the spinner and the database names end one
        // short of the spinner's earlier count.
        activity.findViewById(R.id.eq_delete_preset).performClick();
        assertEquals(count - 1, presets.getAdapter().getCount());
        assertEquals(count - 1, database.getPresetNames(activity).length);
    }
}
