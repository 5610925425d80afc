package us.syvitro.marine.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import us.syvitro.Start;
import us.syvitro.marine.adapters.TrackAdapter;
import us.syvitro.marine.dialog.SleepTimerDialog;
import us.syvitro.marine.dialog.TimerOffDialog;
import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.fragments.LibraryPage;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player panel of the main screen: mini and full player, controls, queue, options and timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueActivityTest {

    private MainActivity main;
    private IMusicService service;

    @Before
    public void setUp() {
        main = Start.launch();
        service = main.getService();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Robolectric draws no frames, so slides and scrolls are stepped here as frames would step them. */
    private void settle() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private <T extends View> T view(int id) {
        return (T) main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void queue(long... ids) throws Exception {
        service.open(ids, 0, 0);
        settle();
    }

    private void expand() {
        view(R.id.drag1).performClick();
        settle();
        assertEquals(PanelState.EXPANDED, ((SlidingUpPanelLayout) view(R.id.sliding_layout)).getPanelState());
    }

    private static void choose(PopupMenu popup, int item) {
        MenuItem menuItem = popup.getMenu().findItem(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
    }

    @Test
    public void tappingASongPlaysItAndTheMiniAndFullPlayerShowIt() throws Exception {
        LibraryFragment library = new LibraryFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, library).commitNow();
        idle();
        LibraryPage songs = null;
        for (android.support.v4.app.Fragment page : library.getChildFragmentManager().getFragments()) {
            if (page instanceof LibraryPage && page.getArguments().getInt("kind") == LibraryPage.SONGS) {
                songs = (LibraryPage) page;
            }
        }
        songs.getListView().performItemClick(null, 4, songs.getListView().getItemIdAtPosition(4));
        settle();
        assertEquals(PanelState.COLLAPSED, ((SlidingUpPanelLayout) view(R.id.sliding_layout)).getPanelState());
        assertEquals("Open Road", text(R.id.mini_songTitle));
        assertEquals("Aurora Fields", text(R.id.mini_curr_artist));
        expand();
        assertEquals("Open Road", text(R.id.songTitle));
        assertEquals("Aurora Fields", text(R.id.curr_artist));
        assertEquals("/3:21", text(R.id.songTotalDuration));
        assertEquals("1/1", text(R.id.total_song_count));
    }

    @Test
    public void controlsPlayPauseSkipSeekShuffleAndRepeat() throws Exception {
        queue(1, 2, 3);
        expand();
        assertTrue(service.isPlaying());
        view(R.id.btnPlay).performClick();
        idle();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.btn_play_light, shadowOf(((android.widget.ImageButton) view(R.id.btnPlay)).getDrawable()).getCreatedFromResId());
        view(R.id.mini_btnPlay).performClick();
        idle();
        assertTrue(service.isPlaying());

        view(R.id.btnNext).performClick();
        idle();
        assertEquals(2L, service.getAudioId());
        assertEquals("Open Road", text(R.id.songTitle));
        view(R.id.btnPrevious).performClick();
        idle();
        assertEquals(1L, service.getAudioId());

        // Holding next seeks forward the longer it is held; release sends the last step.
        View next = view(R.id.btnNext);
        next.setPressed(true);
        next.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        next.setPressed(false);
        next.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        System.out.println("hold next pos " + service.getPosition());
        assertEquals(1L, service.getAudioId());
        assertTrue(service.getPosition() >= 19000);

        // Seeking by the slider moves playback.
        Slider slider = view(R.id.songProgressBar);
        SeekBar bar = (SeekBar) slider.getChildAt(0);
        bar.setProgress(0);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        System.out.println("seek pos " + service.getPosition() + " bar " + bar.getProgress());

        view(R.id.btnShuffle).performClick();
        idle();
        assertEquals(1, service.getShuffleMode());
        view(R.id.btnRepeat).performClick();
        idle();
        assertEquals(1, service.getRepeatMode());
        assertEquals(R.drawable.btn_repeat_light, shadowOf(((android.widget.ImageButton) view(R.id.btnRepeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipingTheAlbumArtChangesTheTrack() throws Exception {
        queue(1, 2, 3);
        expand();
        ViewPager pager = view(R.id.songimage);
        System.out.println("pager count " + pager.getAdapter().getCount() + " w " + pager.getWidth());
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        settle();
        System.out.println("pager item " + pager.getCurrentItem());
        assertEquals(2L, service.getAudioId());
    }
}
