/*
 * Sends media-key, headset-plug, noisy-audio and Bluetooth-disconnect broadcasts to the app and
 * checks the playback service's state through its binder. Robolectric only records service starts,
 * so deliver hands each recorded MusicService start intent to onStartCommand. setUp builds the
 * library and service, queues ids 1, 2 and 3 paused on track 1, and gives each test its own time
 * slot. key sends one event at an exact time; press sends a 50 ms down/up pair and moves time 2000
 * ms on, so consecutive presses never count as one multi-tap.
 */
package us.syvitro.marine.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

import us.syvitro.Start;
import us.syvitro.TestHost;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media keys, headset taps, noisy audio and headset plugging, through to the playback service. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonIntentReceiverTest {

    /** The receiver keeps its tap times in static fields, so each test's key times start later. */
    private static long clock = 1000000L;

    /**
     * Kept so deliver can call onStartCommand on it.
     */
    private MusicService service;
    /**
     * The binder interface that the assertions use.
     */
    private IMusicService svc;
    /**
     * Event time for the next key; press advances it.
     */
    private long time;

    @Before
    public void setUp() throws Exception {
        TestHost.library();
        service = TestHost.service();
        svc = IMusicService.Stub.asInterface(service.onBind(new Intent(TestHost.app(), MusicService.class)));
        // Every test starts paused on track 1 of a three-track queue.
        svc.open(new long[]{1, 2, 3}, IMusicService.NOW, 0);
        svc.pause();
        // Each test's first key time lies 100000 ms past the previous test's, far beyond any tap
        // window.
        time = clock += 100000;
    }

    private static void idle(long ms) {
        // Advances the simulated main-looper clock; 0 runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void key(int code, int action, long at) {
        // Down time and event time are the same, with a repeat count of 0.
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(at, at, action, code, 0)));
        // Runs the receiver for the broadcast before the next key is sent.
        idle(0);
    }

    private void press(int code) {
        key(code, KeyEvent.ACTION_DOWN, time);
        key(code, KeyEvent.ACTION_UP, time + 50);
        time += 2000;
        deliver();
    }

    /** Hands the commands started for MusicService to it, as Android would. */
    private void deliver() {
        Intent started;
        // Drains every recorded start; those for other services, such as HeadphoneService, are
        // dropped.
        while ((started = shadowOf(TestHost.app()).getNextStartedService()) != null) {
            if (MusicService.class.getName().equals(started.getComponent().getClassName())) {
                // Flags 0 and start id 1.
                service.onStartCommand(started, 0, 1);
            }
        }
    }

    @Test
    public void mediaKeysBecomeServiceCommands() throws Exception {
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(svc.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(2L, svc.getAudioId());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(1L, svc.getAudioId());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(svc.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(svc.isPlaying());
        idle(5000);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        idle(0);
        assertFalse(svc.isPlaying());
        // Stop also rewinds the position to 0.
        assertEquals(0L, svc.getPosition());
    }

    @Test
    public void headsetTapsCountOnceTheyStop() throws Exception {
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse("a tap waits for a second one", svc.isPlaying());
        // 800 ms later the single tap is acted on, and its command is then delivered.
        idle(800);
        deliver();
        assertTrue("one tap toggles", svc.isPlaying());

        // A bare down/up pair followed by press makes two taps; press then moves time on.
        key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, time);
        key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, time + 50);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        idle(800);
        deliver();
        assertEquals("two taps skip", 2L, svc.getAudioId());

        for (int i = 0; i < 3; i++) {
            // Three taps 300 ms apart.
            key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, time + i * 300);
            key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, time + i * 300 + 50);
        }
        // No wait: the third tap acts straight away.
        idle(0);
        deliver();
        assertEquals("three taps go back at once", 1L, svc.getAudioId());
    }

    @Test
    public void longPressOpensTheMainScreen() {
        key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, time);
        // A second ACTION_DOWN 1500 ms after the first, before any ACTION_UP, is a held key.
        key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, time + 1500);
        key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, time + 1600);
        Intent started = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from outside an activity, so it needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noisyAudioPausesUnlessHeadsetKeysAreIgnored() throws Exception {
        svc.play(false);
        // commit writes synchronously, so the receiver sees the value at once.
        Settings.getInstance(TestHost.app()).getPreferences().edit().putBoolean("obey_headset", false).commit();
        TestHost.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        deliver();
        assertTrue(svc.isPlaying());

        Settings.getInstance(TestHost.app()).getPreferences().edit().putBoolean("obey_headset", true).commit();
        TestHost.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        deliver();
        assertFalse(svc.isPlaying());
    }

    @Test
    public void pluggingAHeadsetPlaysWhenStartOnConnectIsOn() throws Exception {
        Settings.getInstance(TestHost.app()).getPreferences().edit().putBoolean("start_on_connect", true).commit();
        // The launch starts HeadphoneService when start_on_connect is on; the loop drains the
        // recorded starts to find it.
        Start.launch();
        Intent started;
        boolean headphoneService = false;
        while ((started = shadowOf(TestHost.app()).getNextStartedService()) != null) {
            headphoneService |= HeadphoneService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(headphoneService);
        // A headset already in when the service starts is no new plug.
        TestHost.app().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Creates the service directly, since the start above was only recorded.
        Robolectric.buildService(HeadphoneService.class).create();
        idle(0);
        deliver();
        assertFalse(svc.isPlaying());
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(0);
        deliver();
        assertTrue(svc.isPlaying());
    }

    /**
     * Broadcasts, runs the receiver and delivers any MusicService command.
     */
    private void send(Intent intent) {
        TestHost.app().sendBroadcast(intent);
        idle(0);
        deliver();
    }

    @Test
    public void unplugPausesOnlyWithPauseOnDisconnect() throws Exception {
        svc.play(false);
        Settings.getInstance(TestHost.app()).getPreferences().edit().putBoolean("pause_on_disconnect", false).commit();
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(svc.isPlaying());
    }

    @Test
    public void plugResumesWhatAnUnplugPausedAndSetsTheVolume() throws Exception {
        AudioManager audio = (AudioManager) TestHost.app().getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        // Set on the service through its binder rather than in Settings.
        EffectsUtils.setPref(svc, "resume_on_connect", false);
        svc.play(false);
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // With resume off, a plug after the noisy pause leaves playback paused and the volume
        // unchanged.
        send(plug);
        assertFalse(svc.isPlaying());
        assertEquals("no volume chosen yet", volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        EffectsUtils.setPref(svc, "resume_on_connect", true);
        Settings.getInstance(TestHost.app()).setHeadsetConnectVolume(0.4f);
        send(plug);
        assertFalse("a user's pause stays", svc.isPlaying());
        // Playback is resumed by hand, so the next noisy pause is one the plug may undo.
        svc.play(false);
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        send(plug);
        assertTrue(svc.isPlaying());
        // The plug volume is a fraction of the stream maximum, rounded: with a maximum of 15, 0.4
        // × 15 gives 6.
        assertEquals(Math.round(0.4f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bluetoothDisconnectPausesWhenOn() throws Exception {
        svc.play(false);
        EffectsUtils.setPref(svc, "pause_on_bluetooth_disconnect", false);
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertTrue(svc.isPlaying());
        EffectsUtils.setPref(svc, "pause_on_bluetooth_disconnect", true);
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertFalse(svc.isPlaying());
    }

    @Test
    public void headsetTapsRunTheActionsChosenForThem() throws Exception {
        // The tap-count actions are stored as strings.
        Settings.getInstance(TestHost.app()).getPreferences().edit().putString("single_press", "1")
                .putString("double_press", "0").putString("triple_press", "1").commit();
        int[] taps = {1, 2, 3};
        // Traced: one tap skips to id 2 and plays, two taps pause, three taps skip to id 3 and
        // play again.
        for (int n : taps) {
            for (int i = 0; i < n; i++) {
                key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, time + i * 300);
                key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, time + i * 300 + 50);
            }
            time += 2000;
            idle(800);
            deliver();
            assertEquals("a double tap toggles", n != 2, svc.isPlaying());
        }
        assertEquals("single and triple taps skip", 3L, svc.getAudioId());
    }

    @Test
    public void headsetTapsThroughTheMediaSessionRunTheChosenAction() throws Exception {
        Settings.getInstance(TestHost.app()).getPreferences().edit().putString("single_press", "1").commit();
        // Reads the service's session controller, then its session, by reflection, and takes the
        // framework MediaSession beneath it.
        Object session = ((MediaSessionCompat) MusicServiceTest.read(MusicServiceTest.read(service, MusicService.class,
                "sessionController"), MediaSessionController.class, "session")).getMediaSession();
        // The framework hands a headset button to the active session's callback on its handler.
        Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton", RemoteUserInfo.class, Intent.class);
        dispatch.setAccessible(true);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Sent as if from the system, with the "android" package and uid and pid 1000.
            dispatch.invoke(session, new RemoteUserInfo("android", 1000, 1000), new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
        }
        // As with broadcast taps, a single tap acts only after the wait.
        idle(800);
        deliver();
        assertEquals("one tap skips", 2L, svc.getAudioId());
    }
}
