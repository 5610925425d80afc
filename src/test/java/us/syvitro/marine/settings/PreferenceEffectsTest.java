/*
 * Opens SettingsActivity's preference screens through helpers shared with SettingsActivityTest,
 * and drives preferences by clicks, dialog buttons or direct change-listener calls. The checks
 * cover each preference's effect: values reaching the bound service's prefs Bundle, dialogs,
 * started activities and services, toasts, and enabled states. One activity is created lazily per
 * test and reused, and screens are switched with open and back. Tests that need the playback
 * service call startMain first, which assigns the static service field that servicePrefs reads.
 */
package us.syvitro.marine.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ankit.musicplayer.xenon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import us.syvitro.TestHost;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.SettingsActivity;
import us.syvitro.marine.service.HeadphoneService;
import us.syvitro.marine.service.MusicService;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.syvitro.marine.activities.SettingsActivityTest.back;
import static us.syvitro.marine.activities.SettingsActivityTest.find;
import static us.syvitro.marine.activities.SettingsActivityTest.freshSettings;
import static us.syvitro.marine.activities.SettingsActivityTest.idle;
import static us.syvitro.marine.activities.SettingsActivityTest.idleUntil;
import static us.syvitro.marine.activities.SettingsActivityTest.open;

/** Each preference screen gives its preferences the effects their code names. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceEffectsTest {

    /**
     * Null until the first screen() call in a test; later calls reuse it.
     */
    private SettingsActivity activity;

    @Before
    public void setUp() {
        freshSettings();
    }

    /**
     * Creates the settings activity on first use, then opens a fragment of the given type on it.
     * Because the activity is shared, callers step back between screens.
     */
    private PreferenceFragmentCompat screen(Class<?> type) {
        if (activity == null) {
            activity = Robolectric.setupActivity(SettingsActivity.class);
        }
        return (PreferenceFragmentCompat) open(activity, type);
    }

    /**
     * Pops the current screen first, so the next one opens from the settings list.
     */
    private PreferenceFragmentCompat backTo(Class<?> type) {
        back(activity);
        return screen(type);
    }

    /** The main screen, as the start leaves it, with the playback service bound. */
    private static ActivityController<MainActivity> startMain() {
        TestHost.library();
        // The only place the static service is assigned. servicePrefs relies on startMain having
        // run earlier in the same test.
        service = TestHost.service();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the main screen's start-up work, including the service binding, finish before the
        // test goes on.
        idle();
        return main;
    }

    private static MusicService service;

    private static Bundle servicePrefs() {
        // Reads the service's private "prefs" Bundle, the copy of the settings the service acts
        // on.
        return ReflectionHelpers.getField(service, "prefs");
    }

    @Test
    public void changesReachTheServiceAndTheThresholdDialogStoresItsValue() {
        startMain();
        PreferenceFragmentCompat general = screen(GeneralSettingsFragment.class);
        general.findPreference("shake").performClick();
        idle();
        assertTrue(servicePrefs().getBoolean("shake"));

        Preference threshold = general.findPreference("shake_threshold");
        // The default threshold shows as "8.0". Setting the seek bar to 24 and confirming stores
        // 12.0 in Settings, the summary and the service alike.
        assertEquals("8.0", threshold.getSummary().toString());
        threshold.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(24);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(12f, Settings.getInstance(activity).getShakeThreshold(), 0f);
        assertEquals("12.0", threshold.getSummary().toString());
        assertEquals(12f, servicePrefs().getFloat("shake_threshold"), 0f);
    }

    @Test
    public void choosingTabsRecreatesTheMainScreen() {
        ActivityController<MainActivity> main = startMain();
        MainActivity before = main.get();
        // Tab choice is a pro feature, so pro is set before clicking; the dialog sits in the
        // fragment tagged "Diag".
        Settings.getInstance(TestHost.app()).putBoolean("proversion", true);
        screen(DisplaySettingsFragment.class).findPreference("choose_tab").performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Diag")).getDialog();
        // Clicking item 0 turns the first tab off, so the stored value starts "0:n;1:y;". The main
        // activity must then be a new instance.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Settings.getInstance(activity).getString("choose_tab", "").startsWith("0:n;1:y;"));
        assertNotSame(before, main.get());
    }

    @Test
    public void linksOpenTheirPages() {
        screen(AboutSettingsFragment.class).findPreference("privacy_policy").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The privacy preference opens the link string through ACTION_VIEW.
        assertEquals(activity.getString(R.string.privacy_policy_link),
                page.getDataString());

        backTo(MetaDataFragment.class).findPreference("get_scrobble_droid").performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("scrobbler"));
    }

    @Test
    public void deletingImagesToastsTheCount() throws Exception {
        // Three empty files in the two image cache folders, so the toast must count 3.
        for (String name : new String[]{"album_images/1", "album_images/2", "artist_images/3"}) {
            File file = new File(TestHost.app().getCacheDir(), name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        screen(MetaDataFragment.class).findPreference("delete_all_images").performClick();
        // The toast appears only after later looper work, so the main looper is idled until one
        // exists.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("3 images deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOnConnectStartsAndStopsTheHeadphoneService() {
        Preference startOnConnect = screen(BluetoothHeadsetFragment.class).findPreference("start_on_connect");
        // The first click, turning the option on, starts HeadphoneService; the second click stops
        // it.
        startOnConnect.performClick();
        assertEquals(HeadphoneService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        startOnConnect.performClick();
        assertEquals(HeadphoneService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void proFeaturesAreDisabledUntilPro() {
        // Screens and keys are paired by index: each key is looked up on the screen at the same
        // position.
        Class<?>[] screens = {AudioSettingsFragment.class, BluetoothHeadsetFragment.class,
                DisplaySettingsFragment.class, MetaDataFragment.class, NowPlayingFragment.class,
                RemoteSettingsFragment.class};
        String[] keys = {"cross_fade", "single_press", "choose_tab", "show_top_rated", "single_tap",
                "invert_notification"};
        // Both states are checked in one test. Each screen is left with back, so the next screen()
        // opens on the same activity.
        for (boolean pro : new boolean[]{false, true}) {
            Settings.getInstance(TestHost.app()).putBoolean("proversion", pro);
            for (int i = 0; i < screens.length; i++) {
                Preference preference = screen(screens[i]).findPreference(keys[i]);
                assertEquals(keys[i], pro, preference.isEnabled());
                // Without pro, the summary is replaced by the buy-pro text as well as the
                // preference being disabled.
                if (!pro) {
                    assertEquals(activity.getString(R.string.buy_pro_version_for_feature),
                            preference.getSummary());
                }
                back(activity);
            }
        }
    }

    @Test
    public void nowPlayingBackgroundSwitchesTheArtOptions() {
        PreferenceFragmentCompat nowPlaying = screen(NowPlayingFragment.class);
        Preference margin = nowPlaying.findPreference("margin_album_art");
        Preference background = nowPlaying.findPreference("background");
        assertFalse(margin.isEnabled());
        // Background "1" enables the album-art margin and disables "album_art_below_toolbar". Any
        // other value, here "x", disables the margin again.
        assertTrue(background.callChangeListener("1"));
        assertTrue(margin.isEnabled());
        assertFalse(nowPlaying.findPreference("album_art_below_toolbar").isEnabled());
        background.callChangeListener("x");
        assertFalse(margin.isEnabled());
    }

    @Test
    public void aboutDialogsAndTheFaqShowTheirPages() {
        PreferenceFragmentCompat about = screen(AboutSettingsFragment.class);
        String[] keys = {"open source", "changelog"};
        String[] pages = {"licenses.html", "changelog.html"};
        for (int i = 0; i < keys.length; i++) {
            about.findPreference(keys[i]).performClick();
            // Each about dialog wraps a WebView whose last loaded URL must be the matching asset
            // page.
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("file:///android_asset/" + pages[i],
                    shadowOf((WebView) dialog.getCustomView()).getLastLoadedUrl());
            dialog.dismiss();
        }
        back(activity);
        // The FAQ fragment's own view is the WebView, not a dialog.
        WebView faq = (WebView) open(activity, FaqFragment.class).getView();
        assertEquals("file:///android_asset/Faq.html", shadowOf(faq).getLastLoadedUrl());
    }
}
