/*
 * Robolectric tests of the player panel on the main screen, run at a fixed width and height so
 * layout sizes are set. Each test launches the main screen and keeps its service. queue opens
 * songs on that service, and settle draws frames so panel and pager animations run. The tests act
 * through clicks, simulated touches, fake pager drags, adapter callbacks and popup menus. They
 * then check the service's queue, current id, position and modes, and the text the players show.
 * MainActivityTest reuses the static settle.
 */
package us.syvitro.marine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;
import com.gc.materialdesign.views.Slider;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import us.syvitro.Start;
import us.syvitro.marine.adapters.TrackAdapter;
import us.syvitro.marine.dialog.SleepTimerDialog;
import us.syvitro.marine.dialog.TimerOffDialog;
import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.fragments.LibraryPage;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.prefs.FragmentLauncher;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player panel of the main screen: mini and full player, controls, queue, options and timer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayQueueActivityTest {

    private MainActivity main;
    /**
     * Taken from the screen in setUp, so tests check the service the screen itself talks to.
     */
    private IMusicService service;

    @Before
    public void setUp() {
        main = Start.launch();
        service = main.getService();
        // Settles once, so each test starts after the launch animations have finished.
        settle();
    }

    private static void idle() {
        // Half a second of simulated time without drawing: enough for clicks and service calls,
        // but slides need settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Robolectric draws no frames: they are drawn here, so that slides and scrolls run. */
    static void settle(Activity activity) {
        // A 1 by 1 bitmap is enough: drawing only has to run the views' draw code, not produce
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms, close to one second. Each frame first runs the work that is due,
        // then draws the whole window.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private void settle() {
        settle(main);
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void queue(long... ids) throws Exception {
        // Replaces what the service plays with these ids, then settles so the panel shows the
        // change.
        service.open(ids, 0, 0);
        settle();
    }

    private void expand() {
        // A click on the drag area opens the full player; the assertion stops the test if the
        // panel did not expand.
        view(R.id.drag1).performClick();
        settle();
        assertEquals(PanelState.EXPANDED, panelState());
    }

    private PanelState panelState() {
        return ((SlidingUpPanelLayout) view(R.id.sliding_layout)).getPanelState();
    }

    private static void touch(View view, int action, float x) {
        // A single-pointer event at the view's vertical middle with the given x; down time 0 and
        // meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    private void hold(View button, long ms) {
        // Pressed state plus a long click start the hold. ms of simulated time then pass before
        // un-pressing and an up event end it.
        button.setPressed(true);
        button.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.setPressed(false);
        touch(button, MotionEvent.ACTION_UP, 5);
        idle();
    }

    /** Taps the item titled by a string resource in the popup menu on screen. */
    private void choose(int title) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Descends through first children until it reaches a ListView, so the menu list must lie
        // on the first-child chain of the popup content.
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        ListView list = (ListView) content;
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the string the resource resolves to against each MenuItem title, and clicks
            // every match.
            if (main.getString(title).equals(((MenuItem) list.getItemAtPosition(i)).getTitle().toString())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        settle();
    }

    @Test
    public void tappingASongPlaysItAndTheMiniAndFullPlayerShowIt() throws Exception {
        LibraryFragment library = new LibraryFragment();
        FragmentLauncher.show(main, library);
        idle();
        ListView songs = null;
        for (Fragment page : library.getChildFragmentManager().getFragments()) {
            // Picks the songs page out of the library's child fragments by its kind argument.
            if (page instanceof LibraryPage && page.getArguments().getInt("kind") == LibraryPage.SONGS) {
                songs = ((LibraryPage) page).getListView();
            }
        }
        // Position 4 is the fifth song, Open Road; the full player later shows 5/6, its place
        // among the six songs.
        songs.performItemClick(null, 4, songs.getItemIdAtPosition(4));
        settle();
        assertEquals(PanelState.COLLAPSED, panelState());
        assertEquals("Open Road", text(R.id.mini_songTitle));
        assertEquals("Aurora Fields", text(R.id.mini_curr_artist));
        expand();
        assertEquals("Open Road", text(R.id.songTitle));
        assertEquals("Aurora Fields", text(R.id.curr_artist));
        // Song 2 lasts 3:21, shown after a slash.
        assertEquals("/3:21", text(R.id.songTotalDuration));
        assertEquals("5/6", text(R.id.total_song_count));
    }

    @Test
    public void controlsPlayPauseSkipSeekShuffleAndRepeat() throws Exception {
        queue(1, 2, 3);
        expand();
        assertTrue(service.isPlaying());
        // The mini player's button and the full player's button toggle the same service state.
        view(R.id.mini_btnPlay).performClick();
        idle();
        assertFalse(service.isPlaying());
        view(R.id.btnPlay).performClick();
        idle();
        assertTrue(service.isPlaying());
        // While playing, the full button shows the pause image.
        assertEquals(R.drawable.btn_pause_light, shadowOf(((ImageButton) view(R.id.btnPlay)).getDrawable()).getCreatedFromResId());

        view(R.id.btnNext).performClick();
        idle();
        assertEquals("Open Road", text(R.id.songTitle));
        view(R.id.btnPrevious).performClick();
        idle();
        // Previous returns to song 1, checked by its id.
        assertEquals(1L, service.getAudioId());

        // Holding next or previous seeks 10 s per second held; the release sends the last step.
        view(R.id.btnPlay).performClick();
        long start = service.getPosition();
        hold(view(R.id.btnNext), 2000);
        assertEquals(1L, service.getAudioId());
        // Two seconds held gives 20 000 ms; the 300 ms tolerance allows for step timing.
        assertEquals(start + 20000, service.getPosition(), 300);
        hold(view(R.id.btnPrevious), 1000);
        assertEquals(1L, service.getAudioId());
        // One second on previous steps back 10 000 ms, from start + 20 000 to start + 10 000,
        // still on song 1.
        assertEquals(start + 10000, service.getPosition(), 300);

        // Dragging the slider to its middle seeks to the middle of the track.
        SeekBar bar = (SeekBar) ((Slider) view(R.id.songProgressBar)).getChildAt(0);
        // Down near the left end, then move and up at half the bar's width.
        touch(bar, MotionEvent.ACTION_DOWN, 1);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2);
        idle();
        // Song 1 lasts 185 000 ms, so the middle is 92 500 ms, allowed to be off by 18 500.
        assertEquals(185000 / 2, service.getPosition(), 185000 / 10);

        view(R.id.btnShuffle).performClick();
        idle();
        // After one click each, both the shuffle and the repeat mode read 1.
        assertEquals(1, service.getShuffleMode());
        view(R.id.btnRepeat).performClick();
        idle();
        assertEquals(1, service.getRepeatMode());
    }

    @Test
    public void swipingTheAlbumArtChangesTheTrack() throws Exception {
        queue(1, 2, 3);
        expand();
        ViewPager pager = view(R.id.songimage);
        pager.beginFakeDrag();
        // A drag left of 60% of the page width passes half a page, so the pager settles on the
        // next page, song 2.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        settle();
        assertEquals(2L, service.getAudioId());
    }

    @Test
    public void queueRowsPlayMoveSwipeAndOfferTheirMenu() throws Exception {
        queue(1, 2, 3, 4, 5);
        expand();
        // The playlist button shows the queue list inside the full player.
        view(R.id.btnPlaylist).performClick();
        settle();
        assertEquals(View.VISIBLE, view(R.id.playqueue_not_empty).getVisibility());
        RecyclerView list = view(R.id.play_queue);
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 2 is the third queued song, id 3, Harbour Lights.
        assertEquals("Harbour Lights", ((TextView) list.getChildAt(2).findViewById(R.id.track_title)).getText().toString());

        list.getChildAt(2).findViewById(R.id.track_container).performClick();
        idle();
        assertEquals(3L, service.getAudioId());

        // A drop moves the song in the queue; the playing song keeps playing.
        TrackAdapter adapter = main.playQueueAdapter;
        // Moves song 1 from the front to the end, giving 2, 3, 4, 5, 1; song 3 stays current and
        // is now second of five.
        adapter.onMoveItem(0, 4);
        idle();
        assertArrayEquals(new long[]{2, 3, 4, 5, 1}, service.getQueue());
        assertEquals(3L, service.getAudioId());
        assertEquals("2/5", text(R.id.total_song_count));

        // Swiping left runs swipe_gesture (0, remove); right runs swipe_gesture_right, here 3 (to the end).
        swipe(adapter, list, 0, SwipeableItemConstants.RESULT_SWIPED_LEFT);
        // Swiping row 0 left removes song 2.
        assertArrayEquals(new long[]{3, 4, 5, 1}, service.getQueue());
        Settings.getInstance(main).putString("swipe_gesture_right", "3");
        swipe(adapter, list, 1, SwipeableItemConstants.RESULT_SWIPED_RIGHT);
        // The right swipe on row 1, song 4, moves it to the end: 3, 5, 1, 4.
        assertArrayEquals(new long[]{3, 5, 1, 4}, service.getQueue());

        // The row popup: remove, then go to the artist of a row.
        list.getChildAt(1).findViewById(R.id.track_overflow).performClick();
        choose(R.string.remove);
        // Row 1 is song 5; removing it leaves 3, 1, 4.
        assertArrayEquals(new long[]{3, 1, 4}, service.getQueue());
        list.getChildAt(2).findViewById(R.id.track_overflow).performClick();
        // Row 2 is song 4, Copper Sky, by Brass Lanterns; Go to artist starts BrowseAlbumActivity
        // with that name.
        choose(R.string.go_artist);
        Intent artist = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseAlbumActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Brass Lanterns", artist.getStringExtra("artist"));
    }

    private static void swipe(TrackAdapter adapter, RecyclerView list, int position, int result) {
        // Calls the adapter's swipe callback directly, with the holder at that adapter position,
        // and runs the action it returns.
        adapter.onSwipeItem((TrackAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position), position, result)
                .performAction();
        idle();
    }

    @Test
    public void optionsPopupShowsLyricsAndRatingAndTogglesTheFavourite() throws Exception {
        // Song 4 alone; its lyrics view shows the no-lyrics text.
        queue(4);
        expand();
        view(R.id.playoption).performClick();
        choose(R.string.show_embedded_lyrics);
        assertEquals(View.VISIBLE, view(R.id.lyrics_scroll).getVisibility());
        assertEquals(main.getString(R.string.no_embedded_lyrics_found), text(R.id.lyrics));

        // The rating is set on the service before the popup opens; the rating bar then shows 4.
        service.setRating(4f);
        view(R.id.playoption).performClick();
        choose(R.string.show_rating);
        assertEquals(View.VISIBLE, view(R.id.ll_song_rating).getVisibility());
        assertEquals(4f, ((RatingBar) view(R.id.songrating)).getRating(), 0.01);

        view(R.id.playoption).performClick();
        choose(R.string.menu_add_to_favourite);
        assertTrue(service.isFavourite());
        view(R.id.playoption).performClick();
        // Once the song is a favourite, the popup offers the remove item in place of the add item.
        choose(R.string.menu_remove_from_favourite);
        assertFalse(service.isFavourite());

    }

    @Test
    public void volumeControlsSetTheMusicVolume() throws Exception {
        queue(1);
        // Written before expanding, so the full player shows the volume row when it opens.
        Settings.getInstance(main).putBoolean("show_volume_controls", true);
        expand();
        assertEquals(View.VISIBLE, view(R.id.ll_volume).getVisibility());
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar bar = view(R.id.volume_seek_bar);
        bar.setProgress(50);
        view(R.id.img_volume_up).performClick();
        // One up click moves the bar from 50 to 60.
        assertEquals(60, bar.getProgress());
        // The stream is set to 0.6 times its maximum, rounded down by the cast; for example 9 when
        // the maximum is 15.
        assertEquals((int) (0.6f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Without the system stream, the player's own volume follows the buttons.
        Settings.getInstance(main).putBoolean("use_global_stream", false);
        view(R.id.img_volume_down).performClick();
        // Down takes the bar from 60 to 50, which now sets the service's own volume to 0.5.
        assertEquals(0.5f, service.getVolume(), 0.01);
    }

    /** Opens the sleep-timer dialog of the moment and confirms it. */
    private DialogFragment confirmSleepTimer() {
        // The same call opens a different dialog depending on whether a timer runs; the dialog is
        // found under the tag Diag.
        main.showSleepTimerDialog();
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Diag");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void sleepTimerIsSetAndCancelled() throws Exception {
        queue(1);
        assertTrue(confirmSleepTimer() instanceof SleepTimerDialog);
        assertTrue(service.isSleepTimerActive());
        assertEquals(main.getString(R.string.sleep_timer_set, "30 Minutes"), ShadowToast.getTextOfLatestToast());
        // The stored value is 30 minutes in milliseconds, 1 800 000.
        assertEquals(30 * 60000L, Settings.getInstance(main).getPreferences().getLong("sleep_timer_new", 0));

        // With a timer running, the call opens the turn-off dialog. Confirming it clears the timer
        // and removes the stored value.
        assertTrue(confirmSleepTimer() instanceof TimerOffDialog);
        assertFalse(service.isSleepTimerActive());
        assertFalse(Settings.getInstance(main).getPreferences().contains("sleep_timer_new"));
    }
}
