package us.syvitro.marine.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import us.syvitro.Start;
import us.syvitro.TestHost;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.marine.utils.MusicServiceUtils;
import us.syvitro.playlists.PlaylistManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service as the screens drive it: queue, transport, modes, timer and session. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private MusicService service;
    private IMusicService svc;

    @Before
    public void setUp() {
        TestHost.library();
        service = TestHost.service();
        MusicServiceUtils.bindToService(TestHost.app(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                svc = IMusicService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, null);
        idle(Duration.ZERO);
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void playingAListShowsTheTrackOnTheScreenAndInTheNotification() {
        MainActivity main = Start.launch();
        EffectsUtils.playSongs(main.getService(), new long[]{1, 2, 3}, IMusicService.NOW, 1);
        idle(Duration.ofMillis(500));

        assertTrue(EffectsUtils.isPlaying(main.getService()));
        assertEquals("Open Road", ((TextView) main.findViewById(R.id.songTitle)).getText().toString());

        NotificationManager manager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Open Road", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notify", false));
    }

    @Test
    public void playPauseSeekNextAndPrevious() throws Exception {
        EffectsUtils.playSongs(svc, new long[]{4, 5, 6}, IMusicService.NOW, 0);
        idle(Duration.ofSeconds(3));
        assertTrue(EffectsUtils.getPositionMs(svc) >= 3000);
        assertEquals(176000, EffectsUtils.getDurationMs(svc));

        svc.pause();
        assertFalse(svc.isPlaying());
        EffectsUtils.setPosition(60000, svc);
        idle(Duration.ZERO);
        assertEquals(60000, EffectsUtils.getPositionMs(svc));
        EffectsUtils.play(svc);
        assertTrue(svc.isPlaying());

        EffectsUtils.skipNext(svc);
        assertEquals("Slow Tide", EffectsUtils.getTitle(svc));
        EffectsUtils.skipNext(svc);
        EffectsUtils.skipNext(svc);
        // A skip at the end wraps round.
        assertEquals(0, EffectsUtils.getQueueIndex(svc));
        EffectsUtils.skipPrevious(svc);
        assertEquals(0, EffectsUtils.getQueueIndex(svc));
        EffectsUtils.skipNext(svc);
        EffectsUtils.skipPrevious(svc);
        assertEquals(4L, EffectsUtils.getAudioId(svc));
    }

    @Test
    public void repeatModesDecideWhatFollowsTheLastSong() throws Exception {
        EffectsUtils.playSongs(svc, new long[]{6, 4}, IMusicService.NOW, 1);
        // Off: the queue ends after Copper Sky (176 s).
        idle(Duration.ofSeconds(177));
        assertFalse(svc.isPlaying());
        assertEquals(1, svc.getQueuePosition());

        svc.cycleRepeat();
        assertEquals(1, EffectsUtils.getRepeatMode(svc));
        List<Intent> sent = shadowOf(TestHost.app()).getBroadcastIntents();
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("repeat_mode", -1));
        svc.play(false);
        idle(Duration.ofSeconds(177));
        assertEquals("all: back to the start", 6L, svc.getAudioId());

        svc.cycleRepeat();
        idle(Duration.ofSeconds(159));
        assertTrue("one: the song again", svc.isPlaying());
        assertEquals(6L, svc.getAudioId());
        svc.cycleRepeat();
        assertEquals(0, svc.getRepeatMode());
    }

    @Test
    public void shuffleAndShufflePlay() throws Exception {
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        svc.toggleShuffle();
        assertEquals(1, EffectsUtils.getShuffleMode(svc));
        svc.next();
        assertEquals(2L, svc.getAudioId());
        svc.prev();
        assertEquals("previous retraces the shuffle", 1L, svc.getAudioId());
        svc.toggleShuffle();
        assertEquals(0, svc.getShuffleMode());

        long[] ids = {1, 2, 3, 4, 5, 6};
        EffectsUtils.playSongs(svc, ids, IMusicService.SHUFFLE, 0);
        long[] queue = svc.getQueue().clone();
        Arrays.sort(queue);
        assertArrayEquals(ids, queue);
        assertTrue(svc.isPlaying());
    }

    @Test
    public void queueEdits() throws Exception {
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        EffectsUtils.playSongs(svc, new long[]{5}, IMusicService.NEXT, 0);
        EffectsUtils.addToQueue(svc, TestHost.app(), new long[]{6});
        assertArrayEquals(new long[]{1, 5, 2, 6}, EffectsUtils.getQueue(svc));

        // Moving the playing song reports its new index.
        assertEquals(2, EffectsUtils.moveQueueItem(svc, 0, 2));
        assertArrayEquals(new long[]{5, 2, 1, 6}, svc.getQueue());
        assertEquals(1L, svc.getAudioId());

        svc.removeTrack(0);
        assertEquals(1, svc.getQueuePosition());
        svc.removeTrack(1);
        assertEquals("the next song takes the removed one's place", 6L, svc.getAudioId());
        assertTrue(svc.isPlaying());

        svc.setQueuePosition(0);
        assertEquals("Open Road", svc.getTrackName());
        svc.clearQueue();
        assertEquals(0, EffectsUtils.getQueueSize(svc));
        assertFalse(svc.isPlaying());
        assertEquals(-1L, EffectsUtils.getAudioId(svc));
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        svc.startSleepTimer(60000, false);
        assertTrue(EffectsUtils.isSleepTimerActive(svc));
        idle(Duration.ofSeconds(59));
        assertTrue(svc.isPlaying());
        idle(Duration.ofSeconds(2));
        assertFalse(svc.isPlaying());
        assertFalse(svc.isSleepTimerActive());

        // Finishing the song: it plays on past the timer and stops at its end, not on the next song.
        svc.play(false);
        svc.startSleepTimer(1000, true);
        idle(Duration.ofSeconds(60));
        assertTrue(svc.isPlaying());
        idle(Duration.ofSeconds(130));
        assertFalse(svc.isPlaying());
        assertEquals(1L, svc.getAudioId());
        assertFalse(svc.isSleepTimerActive());
    }

    @Test
    public void ratingAndFavouriteAreStoredForTheSong() throws Exception {
        svc.open(new long[]{3}, IMusicService.NOW, 0);
        svc.setRating(4f);
        EffectsUtils.toggleFavourite(svc);
        assertEquals(4f, PlaylistManager.getInstance(TestHost.app()).getRating(3), 0f);
        assertTrue(PlaylistManager.getInstance(TestHost.app()).isFavorite(3));
        assertTrue(EffectsUtils.isFavourite(svc));
        assertEquals(4f, svc.getRating(), 0f);
    }

    @Test
    public void mediaSessionFollowsTheTrack() throws Exception {
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        svc.next();
        MediaSessionCompat session = (MediaSessionCompat) read(read(service, MusicService.class, "sessionController"),
                MediaSessionController.class, "session");
        // Robolectric's framework session keeps no metadata, so it is read where the compat session keeps it.
        MediaMetadataCompat metadata = (MediaMetadataCompat) read(read(session, MediaSessionCompat.class, "mImpl"),
                Class.forName("android.support.v4.media.session.MediaSessionCompat$MediaSessionImplApi21"), "mMetadata");
        assertEquals("Open Road", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Aurora Fields", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(201000L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        MediaControllerCompat controller = session.getController();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        svc.pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
    }

    @Test
    public void audioFocusLossesPauseAndItsReturnResumes() throws Exception {
        AudioManager audio = (AudioManager) TestHost.app().getSystemService(Context.AUDIO_SERVICE);
        EffectsUtils.setPref(svc, "ignore_other_apps", true);
        svc.open(new long[]{1}, IMusicService.NOW, 0);
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        EffectsUtils.setPref(svc, "ignore_other_apps", false);
        svc.play(false);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(svc.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(svc.isPlaying());
        EffectsUtils.setPref(svc, "pause_on_focus_lost", false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(svc.isPlaying());
        EffectsUtils.setPref(svc, "pause_on_focus_lost", true);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(svc.isPlaying());
    }

    @Test
    public void aCallPausesAndItsEndResumes() throws Exception {
        TelephonyManager phone = (TelephonyManager) TestHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        svc.open(new long[]{1}, IMusicService.NOW, 0);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(svc.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(svc.isPlaying());
        EffectsUtils.setPref(svc, "resume_after_phone_call", false);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(svc.isPlaying());
        EffectsUtils.setPref(svc, "pause_on_phone_call", false);
        svc.play(false);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(svc.isPlaying());
    }

    private static Object read(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
