/*
 * Drives the playback service the way the screens do, through its binder interface and the wrapper
 * helpers, under Robolectric. The main looper's clock is advanced with idle so that playback,
 * fades, timers and track completions happen in virtual time. setUp loads the test library, starts
 * the service and binds to it, so each test has two handles: the service object and the svc stub.
 * The service object is used for reflective field reads and direct onStartCommand calls; the stub
 * is used for commands. Results are checked through the shadowed notification, audio, telephony
 * and sensor managers, the compat media session read by reflection, and the playlist store.
 */
package us.syvitro.marine.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.Start;
import us.syvitro.TestHost;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.marine.utils.MusicServiceUtils;
import us.syvitro.playlists.PlaylistManager;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service as the screens drive it: queue, transport, modes, timer and session. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * The service object itself: reflection reads its private fields ("sessionController",
     * "player") through it, and notification button intents are handed straight to its
     * onStartCommand.
     */
    private MusicService service;
    /**
     * Binder-side handle the tests command through; it is assigned only inside onServiceConnected.
     */
    private IMusicService svc;

    @Before
    public void setUp() {
        // Loads the test media library before the service starts, so the ids the tests open
        // resolve to tracks.
        TestHost.library();
        service = TestHost.service();
        // Binds with the app's own utility, so the tests go through the same connection path the
        // screens use.
        MusicServiceUtils.bindToService(TestHost.app(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                svc = IMusicService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, null);
        // A zero-length idle runs the work already queued on the main looper, which lets the
        // connection callback assign svc before any test uses it.
        idle(Duration.ZERO);
    }

    /**
     * Advances Robolectric's paused main-looper clock by the given duration and runs every task
     * that falls due. Idling 3 s therefore lets 3 s of playback pass on the shadowed player.
     */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void playingAListShowsTheTrackOnTheScreenAndInTheNotification() {
        MainActivity main = Start.launch();
        // Plays ids 1, 2 and 3 starting at index 1, so the current track is id 2, whose title the
        // screen and the notification must both show.
        EffectsUtils.playSongs(main.getService(), new long[]{1, 2, 3}, IMusicService.NOW, 1);
        idle(Duration.ofMillis(500));

        assertTrue(EffectsUtils.isPlaying(main.getService()));
        assertEquals("Open Road", ((TextView) main.findViewById(R.id.songTitle)).getText().toString());

        NotificationManager manager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Open Road", shadowOf(notification).getContentTitle().toString());
        // The notification's tap intent must reopen MainActivity with the "notify" extra set to
        // true.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notify", false));
    }

    @Test
    public void playPauseSeekNextAndPrevious() throws Exception {
        // Id 4 plays from the start. After 3 s of idle its position is at least 3000 ms, and its
        // length, 176000 ms, comes from the test library.
        EffectsUtils.playSongs(svc, new long[]{4, 5, 6}, IMusicService.NOW, 0);
        idle(Duration.ofSeconds(3));
        assertTrue(EffectsUtils.getPositionMs(svc) >= 3000);
        assertEquals(176000, EffectsUtils.getDurationMs(svc));

        svc.pause();
        assertFalse(svc.isPlaying());
        // The seek is made while paused; the zero idle lets it complete before the position is
        // read.
        EffectsUtils.setPosition(60000, svc);
        idle(Duration.ZERO);
        assertEquals(60000, EffectsUtils.getPositionMs(svc));
        EffectsUtils.play(svc);
        assertTrue(svc.isPlaying());

        // From id 4 at index 0, one skip reaches id 5 at index 1. Two more skips go to index 2 and
        // then past the end to index 0.
        EffectsUtils.skipNext(svc);
        assertEquals("Slow Tide", EffectsUtils.getTitle(svc));
        EffectsUtils.skipNext(svc);
        EffectsUtils.skipNext(svc);
        // A skip at the end wraps round.
        assertEquals(0, EffectsUtils.getQueueIndex(svc));
        // Previous at index 0 stays at index 0 instead of wrapping to the end as next does.
        EffectsUtils.skipPrevious(svc);
        assertEquals(0, EffectsUtils.getQueueIndex(svc));
        EffectsUtils.skipNext(svc);
        EffectsUtils.skipPrevious(svc);
        assertEquals(4L, EffectsUtils.getAudioId(svc));
    }

    @Test
    public void repeatModesDecideWhatFollowsTheLastSong() throws Exception {
        // Starting the two-song queue at index 1 plays its last song first, so the queue runs out
        // after a single 176 s song.
        EffectsUtils.playSongs(svc, new long[]{6, 4}, IMusicService.NOW, 1);
        // Off: the queue ends after Copper Sky (176 s).
        idle(Duration.ofSeconds(177));
        assertFalse(svc.isPlaying());
        assertEquals(1, svc.getQueuePosition());

        // Each call steps off (0) to all (1) to one and back to off, so the third call at the end
        // returns to 0.
        svc.cycleRepeat();
        assertEquals(1, EffectsUtils.getRepeatMode(svc));
        // The mode change is also broadcast; the most recent broadcast carries the new mode in
        // "repeat_mode".
        List<Intent> sent = shadowOf(TestHost.app()).getBroadcastIntents();
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("repeat_mode", -1));
        // Play restarts at index 1. After 177 s, repeat all has wrapped past the end to index 0,
        // which holds id 6.
        svc.play(false);
        idle(Duration.ofSeconds(177));
        assertEquals("all: back to the start", 6L, svc.getAudioId());

        // Switching to repeat one while id 6 plays keeps the queue on id 6 instead of moving on to
        // id 4.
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
        // Shuffle is turned on after the queue is opened. With only two songs, next must land on
        // id 2, and prev returns to id 1 by retracing rather than by drawing at random.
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
        // Sorting a clone leaves the array returned by getQueue untouched. Equality after sorting
        // shows that SHUFFLE opened every id exactly once, in whatever order.
        long[] queue = svc.getQueue().clone();
        Arrays.sort(queue);
        assertArrayEquals(ids, queue);
        assertTrue(svc.isPlaying());
    }

    @Test
    public void queueEdits() throws Exception {
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        // Queue trace: {1, 2} playing index 0. NEXT inserts 5 right after the current song, giving
        // {1, 5, 2}, and addToQueue appends 6, giving {1, 5, 2, 6}.
        EffectsUtils.playSongs(svc, new long[]{5}, IMusicService.NEXT, 0);
        EffectsUtils.addToQueue(svc, TestHost.app(), new long[]{6});
        assertArrayEquals(new long[]{1, 5, 2, 6}, EffectsUtils.getQueue(svc));

        // Moving the playing song reports its new index.
        assertEquals(2, EffectsUtils.moveQueueItem(svc, 0, 2));
        assertArrayEquals(new long[]{5, 2, 1, 6}, svc.getQueue());
        assertEquals(1L, svc.getAudioId());

        // Removing index 0 (id 5) gives {2, 1, 6}, and the playing id 1 shifts down to index 1.
        svc.removeTrack(0);
        assertEquals(1, svc.getQueuePosition());
        // Removing index 1 removes the playing song itself, leaving {2, 6}. Id 6 now sits at that
        // index and keeps playing.
        svc.removeTrack(1);
        assertEquals("the next song takes the removed one's place", 6L, svc.getAudioId());
        assertTrue(svc.isPlaying());

        svc.setQueuePosition(0);
        assertEquals("Open Road", svc.getTrackName());
        // After clearQueue nothing plays, and the audio id reads -1, the value for no current
        // track.
        svc.clearQueue();
        assertEquals(0, EffectsUtils.getQueueSize(svc));
        assertFalse(svc.isPlaying());
        assertEquals(-1L, EffectsUtils.getAudioId(svc));
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        // A 60000 ms timer that does not wait for the song to end: playback continues at 59 s and
        // has stopped by 61 s, and the timer is then no longer active.
        svc.startSleepTimer(60000, false);
        assertTrue(EffectsUtils.isSleepTimerActive(svc));
        idle(Duration.ofSeconds(59));
        assertTrue(svc.isPlaying());
        idle(Duration.ofSeconds(2));
        assertFalse(svc.isPlaying());
        assertFalse(svc.isSleepTimerActive());

        // Finishing the song: it plays on past the timer and stops at its end, not on the next song.
        svc.play(false);
        // With the finish-song flag set, the 1000 ms timer expires almost at once, yet id 1 keeps
        // playing. Its end falls between 61 s and 191 s of idle, after which playback stops
        // without starting id 2.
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
        // Rating and favourite are set through the service for the current id 3. They are read
        // back both from PlaylistManager, keyed by that id, and from the service.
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
        // Moving to id 2 must replace the session metadata with id 2's title, artist and 201000 ms
        // duration.
        svc.next();
        MediaSessionCompat session = session();
        MediaMetadataCompat metadata = metadata();
        assertEquals("Open Road", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Aurora Fields", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(201000L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // No idle is needed between pause and the check: the session's playback state is updated
        // as the call returns.
        MediaControllerCompat controller = session.getController();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        svc.pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
    }

    @Test
    public void audioFocusLossesPauseAndItsReturnResumes() throws Exception {
        AudioManager audio = (AudioManager) TestHost.app().getSystemService(Context.AUDIO_SERVICE);
        // With "ignore_other_apps" set, opening a song requests no audio focus, so no focus
        // request has been recorded yet.
        EffectsUtils.setPref(svc, "ignore_other_apps", true);
        svc.open(new long[]{1}, IMusicService.NOW, 0);
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        EffectsUtils.setPref(svc, "ignore_other_apps", false);
        // Once the preference is cleared, play requests focus; the listener recorded with that
        // request is driven directly below.
        svc.play(false);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(svc.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(svc.isPlaying());
        // A permanent loss pauses only when "pause_on_focus_lost" is true. A transient loss pauses
        // regardless, and a later gain resumes.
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
        // The shadow's call-state change reaches the service's listener before the assertions run.
        // Ringing pauses, and idle after off-hook resumes.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(svc.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(svc.isPlaying());
        // With "resume_after_phone_call" false, playback stays paused after the call.
        EffectsUtils.setPref(svc, "resume_after_phone_call", false);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(svc.isPlaying());
        // With "pause_on_phone_call" false as well, ringing no longer pauses.
        EffectsUtils.setPref(svc, "pause_on_phone_call", false);
        svc.play(false);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(svc.isPlaying());
    }

    private MediaSessionCompat session() throws Exception {
        // Two reflective hops: from the service's "sessionController" field to that controller's
        // "session" field. Renaming either field makes this throw.
        return (MediaSessionCompat) read(read(service, MusicService.class, "sessionController"),
                MediaSessionController.class, "session");
    }

    /** Robolectric's framework session keeps no metadata, so it is read where the compat session keeps it. */
    private MediaMetadataCompat metadata() throws Exception {
        // Two more reflective hops: from the compat session's "mImpl" field to "mMetadata", on the
        // API 21 implementation class named by its binary name.
        return (MediaMetadataCompat) read(read(session(), MediaSessionCompat.class, "mImpl"),
                Class.forName("android.support.v4.media.session.MediaSessionCompat$MediaSessionImplApi21"), "mMetadata");
    }

    @Test
    public void previousRestartsASongPlayedPastThreeSecondsUnlessSetToGoBack() throws Exception {
        // The queue starts at index 1 (id 2). After 4 s, more than 3 s in, prev restarts id 2 at
        // position 0 instead of leaving it.
        svc.open(new long[]{1, 2}, IMusicService.NOW, 1);
        idle(Duration.ofSeconds(4));
        svc.prev();
        idle(Duration.ZERO);
        assertEquals(2L, svc.getAudioId());
        assertEquals(0, svc.getPosition());
        // Called right after the restart, with the position under 3 s, prev does go back to id 1.
        svc.prev();
        assertEquals(1L, svc.getAudioId());
        // With "previous" set, prev goes back to the earlier song even 4 s into the current one.
        svc.setPref("previous", true);
        svc.next();
        idle(Duration.ofSeconds(4));
        svc.prev();
        assertEquals(1L, svc.getAudioId());
    }

    @Test
    public void randomPlayOpensListsInShuffleForProUsersOnly() throws Exception {
        Settings settings = Settings.getInstance(TestHost.app());
        // "play_random" is written through Settings, not setPref. On its own it leaves open
        // unshuffled; open shuffles only once "proversion" is also true.
        settings.putBoolean("play_random", true);
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        assertEquals(0, svc.getShuffleMode());
        settings.putBoolean("proversion", true);
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        assertEquals(1, svc.getShuffleMode());
    }

    @Test
    public void crossFadesOnPlayAndPauseAndBetweenSongs() throws Exception {
        // A cross-fade of 1000 ms, given as a string value. Volume rises linearly from 0: halfway,
        // at 500 ms, it is 0.5.
        svc.setPref("cross_fade", true);
        svc.setPref("cross_fade_duration", "1000");
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        // Reads the service's private "player" field so that its shadow's volume and state can be
        // inspected.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) read(service, MusicService.class, "player"));
        assertEquals(0f, player.getLeftVolume(), 0f);
        idle(Duration.ofMillis(500));
        assertEquals(0.5f, player.getLeftVolume(), 0.01f);
        // Pausing fades down from the current level, 0.5, over the full 1000 ms. After 500 ms that
        // gives 0.5 × (1 − 0.5) = 0.25.
        svc.pause();
        idle(Duration.ofMillis(500));
        assertEquals("from where the fade got to", 0.25f, player.getLeftVolume(), 0.01f);
        // The player stays started while it fades out and is paused only once the fade has run;
        // 1100 ms after the pause the state is PAUSED.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        idle(Duration.ofMillis(600));
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

        svc.setPref("cross_fade", false);
        // Only the between-songs fade is on now, so play starts at full volume 1.
        svc.setPref("cross_fade_songs", true);
        // The seek leaves about one and a half seconds of id 1. One idle reaches the middle of the
        // end fade, and the next passes into the middle of id 2's fade-in.
        svc.seek(183500);
        idle(Duration.ZERO);
        svc.play(false);
        assertEquals(1f, player.getLeftVolume(), 0f);
        idle(Duration.ofMillis(1000));
        assertEquals("the end fades out", 0.5f, player.getLeftVolume(), 0.01f);
        idle(Duration.ofMillis(1000));
        assertEquals(2L, svc.getAudioId());
        assertEquals("the next song fades in", 0.5f, player.getLeftVolume(), 0.01f);
    }

    @Test
    public void gaplessHandsOverToTheNextSongPreparedAhead() throws Exception {
        final List<ShadowMediaPlayer> made = new ArrayList<>();
        // Records every MediaPlayer created after this point. The first one must be the player
        // prepared ahead for track 2.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                made.add(shadow);
            }
        });
        // With gapless on, opening the queue prepares id 2's player ahead of time while id 1
        // plays.
        svc.setPref("gapless", true);
        svc.open(new long[]{1, 2, 3}, IMusicService.NOW, 0);
        ShadowMediaPlayer ahead = made.get(0);
        assertEquals(DataSource.toDataSource(TestHost.path(2)), ahead.getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARED, ahead.getState());
        // Seeking near id 1's end lets it finish within 2 s. The prepared player is then started
        // for id 2, and a new player is created and set to track 3's file.
        svc.seek(184000);
        idle(Duration.ofSeconds(2));
        assertEquals(2L, svc.getAudioId());
        assertEquals(ShadowMediaPlayer.State.STARTED, ahead.getState());
        assertEquals(DataSource.toDataSource(TestHost.path(3)), made.get(1).getDataSource());
    }

    @Test
    public void pausedForTheServiceTimeoutTheServiceStopsAndItsNotificationGoes() throws Exception {
        // A timeout of 2 covers 120 s of pause. At 119 s the notification and the service are
        // still there; at 121 s the notification is gone and the service has stopped itself.
        svc.setPref("service_timeout", 2);
        svc.open(new long[]{1}, IMusicService.NOW, 0);
        svc.pause();
        ShadowNotificationManager manager = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        idle(Duration.ofSeconds(119));
        assertEquals(1, manager.size());
        assertFalse(shadowOf(service).isStoppedBySelf());
        idle(Duration.ofSeconds(2));
        assertEquals(0, manager.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void shakeSkipsAndFaceDownPausesWhilePlaying() throws Exception {
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Both sensor features are turned on before opening, so the service registers its
        // accelerometer listener when playback starts.
        svc.setPref("shake", true);
        svc.setPref("flip_to_pause", true);
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        // Default thresholds: a shake 8 past gravity, a turn 10 past face up (0) towards face down (2g).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, 18.8f}).build());
        assertEquals(2L, svc.getAudioId());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, -9.8f}).build());
        // Face down pauses playback, and pausing unregisters the accelerometer listener, so
        // sensors are watched only during playback.
        assertFalse(svc.isPlaying());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void notificationButtonsSendCommandsWithTintAndPlaceInQueue() throws Exception {
        svc.setPref("tint_notification", true);
        svc.setPref("theme_color_new", 0xFF3F51B5);
        svc.setPref("show_total_tracks", true);
        // Opening five songs at index 2 puts the place in the queue at 2 + 1 over 5, shown as
        // "3/5" in the sub-text.
        svc.open(new long[]{1, 2, 3, 4, 5}, IMusicService.NOW, 2);
        Notification notification = notification();
        assertEquals(0xFF3F51B5, notification.color);
        assertEquals("3/5", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // While playing, the middle of the three actions is play/pause, titled "Pause". Action 2
        // is next and action 0 is previous.
        assertEquals("Pause", notification.actions[1].title.toString());
        press(2);
        assertEquals(3, svc.getQueuePosition());
        // Previous just after the skip, under 3 s into the song, goes back to index 2 rather than
        // restarting.
        press(0);
        assertEquals(2, svc.getQueuePosition());
        // Without the previous button only two actions remain, so index 0 becomes play/pause.
        // Pressing it pauses, and its title becomes "Play".
        svc.setPref("previous_track_button", false);
        assertEquals(2, notification().actions.length);
        press(0);
        assertFalse(svc.isPlaying());
        assertEquals("Play", notification().actions[0].title.toString());
    }

    @Test
    public void ignoringOtherAppsWhilePlayingGivesTheFocusBack() throws Exception {
        AudioManager audio = (AudioManager) TestHost.app().getSystemService(Context.AUDIO_SERVICE);
        svc.open(new long[]{1}, IMusicService.NOW, 0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Turning on "ignore_other_apps" during playback abandons focus with the same listener. A
        // transient loss then leaves playback running.
        svc.setPref("ignore_other_apps", true);
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(svc.isPlaying());
    }

    @Test
    @Config(shadows = EmbeddedArt.class)
    public void notificationAndLockScreenSettingsShowAtOnce() throws Exception {
        svc.open(new long[]{1, 2}, IMusicService.NOW, 0);
        // The settings are changed after opening; each setPref is applied to the current
        // notification and session at once.
        svc.setPref("tint_notification", true);
        svc.setPref("theme_color_new", 0xFF3F51B5);
        assertEquals(0xFF3F51B5, notification().color);
        svc.setPref("blur_album_art_lock_screen", true);
        // The shadowed 64-pixel art, divided by 16 in the blur, gives a width of 4.
        assertEquals(4, metadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART).getWidth());
    }

    private Notification notification() {
        // The playback notification is posted with id 1.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private void press(int button) {
        // Delivers the action's saved intent straight to onStartCommand, with flags 0 and start id
        // 1, without going through the system.
        service.onStartCommand(shadowOf(notification().actions[button].actionIntent).getSavedIntent(), 0, 1);
    }

    @Test
    public void lockScreenControlsFollowTheSetting() throws Exception {
        // Written to Settings before opening, so the service starts with lock-screen controls off
        // and its session inactive. A later setPref activates the session.
        Settings.getInstance(TestHost.app()).putBoolean("enable_lockscreen", false);
        svc.open(new long[]{1}, IMusicService.NOW, 0);
        assertFalse(session().isActive());
        svc.setPref("enable_lockscreen", true);
        assertTrue(session().isActive());
    }

    @Test
    @Config(shadows = EmbeddedArt.class)
    public void lockScreenArtIsBlurred() throws Exception {
        svc.setPref("blur_album_art_lock_screen", true);
        svc.open(new long[]{1}, IMusicService.NOW, 0);
        // BlurLoader shrinks the art by 16; shown at full size it is blurred.
        assertEquals(4, metadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART).getWidth());
    }

    /** The host's part: the tracks' files carry a 64-pixel picture. */
    @Implements(MediaMetadataRetriever.class)
    public static class EmbeddedArt extends ShadowMediaMetadataRetriever {
        @Implementation
        protected byte[] getEmbeddedPicture() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
    }

    /**
     * getDeclaredField finds only fields declared on exactly the given class, which is why callers
     * pass the class. A renamed field throws NoSuchFieldException.
     */
    static Object read(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
