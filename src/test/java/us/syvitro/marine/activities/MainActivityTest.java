/*
 * Robolectric tests of the main screen, opened through Start.launch before each test, with the
 * navigation drawer fragment kept in a field. tapDrawer clicks a drawer row and returns whatever
 * intent the screen started next. Each item is then checked by the fragment now in the container,
 * a toast, a dialog tag or that intent. settle reuses the frame drawing of PlayQueueActivityTest,
 * so the sliding panel's animations finish before its state is read.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ankit.musicplayer.xenon.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import us.syvitro.Start;
import us.syvitro.marine.dialog.SleepTimerDialog;
import us.syvitro.marine.fragments.EqualizerFragment;
import us.syvitro.marine.fragments.HelpFragment;
import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.fragments.NavigationDrawerFragment;
import us.syvitro.marine.fragments.NowPlayingFragment;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its start, the drawer's actions, the theme broadcasts and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    /**
     * Found once in setUp by its container id; the tests open and close it and click its list.
     */
    private NavigationDrawerFragment drawer;

    @Before
    public void setUp() {
        main = Start.launch();
        drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    private static void idle() {
        // One second of simulated time, with no frames drawn; panel slides need settle instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private PanelState settle() {
        // Draws frames so that the panel's slide runs to its end before the state is read.
        PlayQueueActivityTest.settle(main);
        return panel().getPanelState();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private SlidingUpPanelLayout panel() {
        return (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
    }

    /** Taps drawer item n (from 1) and returns the screen it started, if any. */
    private Intent tapDrawer(int item) {
        // Rows are zero-based in the list, so item n is position n - 1.
        ListView list = (ListView) drawer.getView().findViewById(R.id.drawer_list);
        list.performItemClick(null, item - 1, list.getItemIdAtPosition(item - 1));
        idle();
        // Null when the tap started no activity. Each call takes the intent off Robolectric's
        // queue, so one tap's intent never reaches the next check.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        // Items that go through a chooser carry the real intent in its EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startShowsTheLibraryBelowTheToolbarAndNoPlayerWhileNothingIsQueued() {
        // The service is bound during launch, so getService is already set.
        assertNotNull(main.getService());
        assertTrue(content() instanceof LibraryFragment || content() instanceof NowPlayingFragment);
        assertTrue(content().isVisible());
        assertNotNull(main.getSupportActionBar());
        // With an empty queue the panel stays hidden.
        assertEquals(PanelState.HIDDEN, settle());
    }

    @Test
    public void openedWhileASongPlaysShowsThePanelCollapsedOrFromTheNotificationExpanded() throws Exception {
        // Songs 1 and 2 are queued, then a fresh screen is built; with a song playing, its panel
        // opens collapsed.
        main.getService().open(new long[]{1, 2}, 0, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PanelState.COLLAPSED, settle());
        // From the notification, the panel opens expanded.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("notify", true)).setup().get();
        assertEquals(PanelState.EXPANDED, settle());
    }

    @Test
    public void eachDrawerItemReachesMainActivityAndDoesItsThing() throws Exception {
        String pkg = main.getPackageName();
        // With nothing queued, item 1 starts nothing and shows the toast saying nothing is
        // playing.
        assertNull(tapDrawer(1));
        assertEquals(main.getString(R.string.nothing_is_playing_or_queued_play_songs_to_see_this), ShadowToast.getTextOfLatestToast());
        main.getService().open(new long[]{1, 2}, 0, 0);
        settle();
        // With a queue, item 1 expands the panel; the back press after it collapses it again.
        tapDrawer(1);
        assertEquals(PanelState.EXPANDED, settle());
        main.onBackPressed();

        Fragment before = content();
        // Item 2 puts a new EqualizerFragment in the container in place of the previous fragment.
        tapDrawer(2);
        assertTrue(content() instanceof EqualizerFragment);
        assertNotSame(before, content());

        tapDrawer(3);
        assertTrue(content() instanceof HelpFragment);

        // Items 4 and 5 start SettingsActivity and EqualizerActivity. Item 6 opens a market
        // details URI for the package named by pro_package_name.
        assertEquals(SettingsActivity.class.getName(), tapDrawer(4).getComponent().getClassName());
        assertEquals(EqualizerActivity.class.getName(), tapDrawer(5).getComponent().getClassName());
        assertEquals("market://details?id=" + main.getString(R.string.pro_package_name), tapDrawer(6).getDataString());

        // Item 7 starts no screen but adds the sleep timer dialog under the tag Diag.
        assertNull(tapDrawer(7));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Diag") instanceof SleepTimerDialog);

        // Item 8 shares, through a chooser, text that contains this app's own package id.
        Intent share = chosen(tapDrawer(8));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));

        // Item 9 opens the market details URI of this package; item 10 opens a mailto chooser.
        assertEquals("market://details?id=" + pkg, tapDrawer(9).getDataString());
        assertEquals("mailto:feedback@mail.example", chosen(tapDrawer(10)).getDataString());

        // Item 11 starts the excluded folders screen with type 2, the same extra
        // ExcludedPathActivityTest uses.
        Intent excluded = tapDrawer(11);
        assertEquals(ExcludedPathActivity.class.getName(), excluded.getComponent().getClassName());
        assertEquals(2, excluded.getIntExtra("type", 0));
    }

    @Test
    public void theThreeThemeBroadcastsRecolourTheScreen() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        Settings settings = Settings.getInstance(main);

        // The setting is written as well as the extra sent, so the check holds whichever of the
        // two the screen reads.
        settings.putInt("theme_color_new", 0xFF3F51B5);
        broadcasts.sendBroadcast(new Intent("theme_color_changed").putExtra("color", 0xFF3F51B5));
        idle();
        assertEquals(0xFF3F51B5, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());

        settings.putInt("accent_color", 0xFF00C853);
        broadcasts.sendBroadcast(new Intent("accent_color_changed").putExtra("color", 0xFF00C853));
        idle();
        // The progress bar wraps its SeekBar as first child; the thumb tint checked is that
        // child's.
        SeekBar slider = (SeekBar) ((ViewGroup) main.findViewById(R.id.songProgressBar)).getChildAt(0);
        assertEquals(0xFF00C853, slider.getThumbTintList().getDefaultColor());

        // This broadcast carries a drawable resource id in its color extra, not a colour.
        broadcasts.sendBroadcast(new Intent("theme_background_changed").putExtra("color", R.drawable.theme_bg_blue));
        idle();
        for (int id : new int[]{R.id.background, R.id.bg}) {
            // Both background views must be built from that same drawable resource.
            assertEquals(R.drawable.theme_bg_blue, shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void backClosesThePanelThenTheDrawerThenTheScreen() throws Exception {
        main.getService().open(new long[]{1, 2}, 0, 0);
        settle();
        // Panel expanded and drawer open together: the starting point for the back presses.
        main.expandPanel();
        drawer.openDrawer();
        settle();

        main.onBackPressed();
        // The first back collapses the panel and leaves the drawer open.
        assertEquals(PanelState.COLLAPSED, settle());
        assertTrue(drawer.isDrawerOpen());

        // The second back closes the drawer while the screen stays.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen());
        assertFalse(main.isFinishing());

        // The screen asks for a second press before it closes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // No time passes between the two presses here.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
