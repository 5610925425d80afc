/*
 * Runs playback for the app's screens. Clients binding with EQUALIZER_ACTION get EqualizerStub and
 * all others get ServiceStub, while notification buttons, media-button intents and session
 * controls arrive as PREFIX commands or SessionCallback calls. The queue holds MediaStore ids.
 * queuePosition picks one of them, openCurrent loads it into the MediaPlayer, and play, pause,
 * next and prev act on that player. Queue, track, play-state, mode and position changes go through
 * notifyChange, which broadcasts to the screens, feeds the session and rebuilds the notification
 * on track and play-state changes. Settings pushed by setPref sit in a Bundle that is read before
 * the stored Settings.
 */
package us.syvitro.marine.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.loaders.BlurLoader;
import us.syvitro.marine.support.EqualizerDatabase;
import us.syvitro.model.Song;
import us.syvitro.playlists.PlaylistManager;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.Settings;

/**
 * The playback service: the queue, a MediaPlayer on the track's file, the media session, the
 * playback notification and the sound effects on the player's audio session.
 */
public class MusicService extends Service {

    /**
     * The change broadcasts and the command actions that onStartCommand compares share this
     * prefix, so command() and the comparisons there must build their strings the same way.
     */
    private static final String PREFIX = "MusicServicecom.example.musicplayer.xenon.";
    private static final String META_CHANGED = PREFIX + "META_CHANGED";
    private static final String PLAYSTATE_CHANGED = PREFIX + "PLAYSTATE_CHANGED";
    private static final String QUEUE_CHANGED = PREFIX + "QUEUE_CHANGED";
    private static final String MODE_CHANGED = PREFIX + "MODE_CHANGED";
    private static final String POSITION_CHANGED = PREFIX + "POSITION_CHANGED";

    /** The bind action that gets the effects binder instead of the player's. */
    public static final String EQUALIZER_ACTION = "us.syvitro.marine.service.EQUALIZER";

    /**
     * startForeground, notify and cancel all use this id, so they act on one notification.
     */
    private static final int NOTIFICATION_ID = 1;

    /** Stored reverb spinner positions (None, Large Hall ... Plate) as PresetReverb presets. */
    private static final short[] REVERB_PRESETS = {PresetReverb.PRESET_NONE, PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_PLATE};

    /** The centre frequencies (Hz) of the seven stored equalizer levels. */
    private static final int[] EQ_FREQUENCIES = {50, 130, 320, 800, 2000, 5000, 12500};

    private final SessionController sessionController = new MediaSessionController();
    private final IMusicService.Stub binder = new ServiceStub();
    private final IEqualizerService.Stub equalizerBinder = new EqualizerStub();
    /**
     * Created while the service is constructed, so fades, timers and the idle timeout run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Random random = new Random();
    /**
     * These are MediaStore audio ids; open adds every id it gets, so an id can appear twice.
     */
    private final ArrayList<Long> queue = new ArrayList<>();
    /** Positions played before, so that previous retraces a shuffle. */
    private final ArrayList<Integer> history = new ArrayList<>();
    /** The values that the screens push through setPref. */
    private final Bundle prefs = new Bundle();

    private ComponentName mediaButtonReceiver;
    private MediaPlayer player;
    private Song currentSong;
    /**
     * Set to -1 when nothing is queued, at the start and by clearQueue; otherwise it is an index
     * into queue.
     */
    private int queuePosition = -1;
    /**
     * This is true only after a successful prepare or a handOver. start, seek, position and
     * duration all check it.
     */
    private boolean prepared;
    /**
     * The service's own play flag, set by play and pause. During a fade-out the player still runs
     * while this is already false.
     */
    private boolean playing;
    /**
     * 0 is off and 1 is on.
     */
    private int shuffleMode;
    /**
     * 0 is no repeat, 1 repeats the queue and 2 repeats the song (see onTrackEnded).
     */
    private int repeatMode;
    /**
     * The level the player returns to after fades, and the target of every fade-in.
     */
    private float volume = 1f;
    private boolean sleepTimerActive;
    private boolean sleepCompleteSong;
    private boolean stopAtSongEnd;

    /**
     * Each effect stays null where the device cannot create it, so every use checks for null.
     */
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb reverb;
    private LoudnessEnhancer loudness;
    private Equalizer equalizer;

    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            // With "finish the song", playback stops when the current song ends instead.
            if (sleepCompleteSong && playing) {
                // onTrackEnded reads this flag, cancels the timer and stops.
                stopAtSongEnd = true;
                return;
            }
            // The timer counts as over only now, not while it waits for the song to end.
            sleepTimerActive = false;
            pause();
        }
    };

    /** Why playback last paused on its own, so that it plays again when that is over. */
    private boolean pausedForFocus;
    /**
     * Set only when a call paused playing, so a call during silence does not start music when it
     * ends.
     */
    private boolean pausedForCall;
    /**
     * Set by the PAUSE command's unplugged extra and cleared by the next plug or by takeFocus.
     */
    private boolean pausedForUnplug;
    /**
     * Tells showSettings whether there is a notification worth rebuilding.
     */
    private boolean notificationShown;

    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int change) {
            final Settings settings = Settings.getInstance(MusicService.this);
            // With ignore_other_apps on, focus changes do nothing at all.
            if (prefs.getBoolean("ignore_other_apps", settings.ignoreOtherApps())) {
                return;
            }
            if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // The flag records whether music was playing, so a gain only resumes what this
                // loss stopped.
                pausedForFocus = playing;
                pause();
            } else if (change == AudioManager.AUDIOFOCUS_LOSS) {
                // A permanent loss sets no flag, so a later gain does not restart playback.
                if (prefs.getBoolean("pause_on_focus_lost", settings.pauseOnFocusLost())) {
                    pause();
                }
            } else if (change == AudioManager.AUDIOFOCUS_GAIN && pausedForFocus) {
                play();
            }
        }
    };

    /** A headset plugged in, or a Bluetooth device gone. */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Settings settings = Settings.getInstance(context);
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                final String key = "pause_on_bluetooth_disconnect";
                // With nothing stored, a Bluetooth disconnect pauses.
                if (prefs.getBoolean(key, settings.getBoolean(key, true))) {
                    pause();
                }
                return;
            }
            // The plug broadcast is sticky: the state replayed on registering is not a new plug.
            if (isInitialStickyBroadcast() || intent.getIntExtra("state", 0) != 1) {
                return;
            }
            // A plug-in resumes only after a pause that the unplug command caused.
            if (pausedForUnplug) {
                pausedForUnplug = false;
                if (prefs.getBoolean("resume_on_connect", settings.resumeOnConnect())) {
                    play();
                }
            }
            // Left alone until the volume on connect has been chosen.
            final String volumeKey = "headset_connect_volume";
            if (prefs.containsKey(volumeKey) || settings.getPreferences().contains(volumeKey)) {
                final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The setting is a share of the music stream's maximum. For example, 0.5 of 15
                // steps is 7.5, which rounds to 8; flag 0 shows no volume UI.
                final float share = prefs.getFloat(volumeKey, settings.getHeadsetConnectVolume());
                audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                        Math.round(share * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
            }
        }
    };

    /** A call ringing or taken, and its end. */
    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(final int state, final String number) {
            final Settings settings = Settings.getInstance(MusicService.this);
            // Both ringing and an active call count here.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                if (playing && prefs.getBoolean("pause_on_phone_call", settings.pauseOnPhoneCall())) {
                    pause();
                    pausedForCall = true;
                }
            } else if (pausedForCall) {
                pausedForCall = false;
                // When the call ends the flag is cleared, whether or not playback resumes.
                if (prefs.getBoolean("resume_after_phone_call", settings.resumeAfterPhoneCall())) {
                    play();
                }
            }
        }
    };

    /** Listens for calls, plugs and Bluetooth disconnects while the service lives. */
    @SuppressWarnings("deprecation")
    private void listenForInterruptions() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // This is unregistered only in stopListeningForInterruptions, which onDestroy calls.
        registerReceiver(connectionReceiver, filter);
    }

    @SuppressWarnings("deprecation")
    private void stopListeningForInterruptions() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
                PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(connectionReceiver);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
    }

    /** Playing again clears what paused it, and takes audio focus unless other apps are ignored. */
    @SuppressWarnings("deprecation")
    private void takeFocus() {
        // Starting play makes any earlier pause reason stale, so a later focus gain, call end or
        // plug-in does not replay on its own account.
        pausedForFocus = false;
        pausedForCall = false;
        pausedForUnplug = false;
        // With ignore_other_apps on, no focus is requested, so focusListener gets no changes.
        if (!prefs.getBoolean("ignore_other_apps", Settings.getInstance(this).ignoreOtherApps())) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /** Cross-fades step the volume this many times over cross_fade_duration. */
    private static final int FADE_STEPS = 10;

    /** Gapless: the following song, prepared ahead in a second player. */
    private MediaPlayer nextPlayer;
    /**
     * The MediaStore id of the song in nextPlayer, which openCurrent compares to hand the player
     * over.
     */
    private long nextId = -1;
    private float fadeFrom;
    private float fadeTo;
    private float fadeLevel;
    /** Past FADE_STEPS while no fade runs. */
    private int fadeStep = FADE_STEPS + 1;
    /**
     * Runs once the last step of the running fade is reached; it is null for fades that just leave
     * the volume.
     */
    private Runnable fadeEnd;
    /** Set when a song's end fades out, so that the song after it fades in. */
    private boolean fadedOut;
    /** One shake skips one song: others within a second are the same shake. */
    private long shakeQuietUntil;

    private final MediaPlayer.OnCompletionListener onEnd = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mp) {
            // Every track end, on the player now current, goes through onTrackEnded; handOver
            // keeps this listener on the new player.
            onTrackEnded();
        }
    };

    private final Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            // The fade is linear. From 0 to 1, step 4 gives 0.4, and steps 0 to 10 set the volume
            // 11 times.
            fadeLevel = fadeFrom + (fadeTo - fadeFrom) * fadeStep / FADE_STEPS;
            player.setVolume(fadeLevel, fadeLevel);
            // The last step leaves fadeStep at FADE_STEPS + 1, which currentLevel reads as no fade
            // running. For example, a 3000 ms duration posts each step 300 ms apart.
            if (fadeStep++ < FADE_STEPS) {
                handler.postDelayed(this, crossFadeDuration() / FADE_STEPS);
            } else if (fadeEnd != null) {
                fadeEnd.run();
            }
        }
    };

    /** The end of a fade-out on pause. */
    private final Runnable pausePlayer = new Runnable() {
        @Override
        public void run() {
            // The player is checked because it may already have stopped while the fade ran.
            if (player.isPlaying()) {
                player.pause();
            }
            // The volume is put back so that the paused player is not left at 0.
            player.setVolume(volume, volume);
        }
    };

    private final Runnable endFade = new Runnable() {
        @Override
        public void run() {
            // The flag makes the next play fade in from silence.
            fadedOut = true;
            // No end runnable is given, so the player keeps running at 0 until it completes.
            fade(currentLevel(), 0f, null);
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The notification goes too, since true removes it with the foreground state.
            stopForeground(true);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            notificationShown = false;
            // This ends the started state; the service is destroyed once no client is bound
            // either.
            stopSelf();
        }
    };

    private final SensorEventListener motion = new SensorEventListener() {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            final Settings settings = Settings.getInstance(MusicService.this);
            // Accelerometer values are in m/s², x, y and z.
            final float x = event.values[0];
            final float y = event.values[1];
            final float z = event.values[2];
            final long now = SystemClock.elapsedRealtime();
            // A shake is the pull beyond gravity; the turn runs from 0 face up to 2g face down.
            if (prefs.getBoolean("shake", settings.shakeEnabled()) && now >= shakeQuietUntil
                    && Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
                    > prefs.getFloat("shake_threshold", settings.getShakeThreshold())) {
                // Readings in the next 1000 ms are ignored, so one shake skips once.
                shakeQuietUntil = now + 1000;
                // true lets a shake wrap from the last song to the first.
                next(true);
            } else if (prefs.getBoolean("flip_to_pause", settings.flipToPause())
                    && SensorManager.GRAVITY_EARTH - z > prefs.getFloat("flip_threshold", settings.getFlipThreshold())) {
                // A flip pauses on each reading past the threshold; pause does nothing once
                // stopped.
                pause();
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The same component goes to the session on start and on stop.
        mediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        listenForInterruptions();
        // This player is reset per track in openCurrent and replaced only by handOver.
        player = new MediaPlayer();
        player.setOnCompletionListener(onEnd);
        // Runs after the player exists, because the effects attach to its audio session id.
        setupEffects();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Any other action, or none, gets the player's binder.
        return EQUALIZER_ACTION.equals(intent.getAction()) ? equalizerBinder : binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The intent is null when the system restarts the sticky service.
        if (intent != null) {
            final String action = intent.getAction();
            if ((PREFIX + "PLAY").equals(action)) {
                play();
            } else if ((PREFIX + "PAUSE").equals(action)) {
                // An unplug's pause may be undone by the next plug (resume_on_connect).
                final boolean unplugged = playing && intent.getBooleanExtra("unplugged", false);
                pause();
                pausedForUnplug = unplugged;
            } else if ((PREFIX + "TOGGLEPLAYPAUSE").equals(action)) {
                if (playing) {
                    pause();
                } else {
                    play();
                }
            } else if ((PREFIX + "STOP").equals(action)) {
                stop();
            } else if ((PREFIX + "NEXT").equals(action)) {
                // A user's skip wraps at the end of the queue.
                next(true);
            } else if ((PREFIX + "PREV").equals(action)) {
                prev();
            }
            // Releases the wake lock that MediaButtonIntentReceiver took for this command.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        // The system restarts the service after killing it, with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The sleep, fade, end-fade and timeout runnables are dropped, so none runs on a released
        // player.
        handler.removeCallbacksAndMessages(null);
        stopListeningForInterruptions();
        sessionController.stop(this, mediaButtonReceiver);
        sessionController.release();
        stopForeground(true);
        // The effects are released before the player whose session they use.
        releaseEffects();
        stopFollowing();
        player.release();
        super.onDestroy();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The playback position in ms. */
    public long getPosition() {
        // The position is 0 while no track is prepared, never the reset player's value.
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** The current track, or null when the queue is empty. */
    public Song getCurrentSong() {
        return currentSong;
    }

    public void initMediaSession() {
        // Clients call this once bound; applyLockScreen then sets the session's active state.
        sessionController.start(this, mediaButtonReceiver, new SessionCallback());
        applyLockScreen();
    }

    @SuppressWarnings("deprecation")
    public void registerMediaButtonReceiver(final ComponentName component) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(component);
    }

    @SuppressWarnings("deprecation")
    public void unregisterMediaButtonReceiver(final ComponentName component) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(component);
    }

    public void refreshMetadata() {
        if (currentSong != null) {
            // Without a song the session keeps its last metadata.
            sessionController.updateMetadata(this, currentSong);
        }
    }

    /** The picture embedded in the current file, or null. */
    public Bitmap getAlbumArt() {
        if (currentSong == null) {
            return null;
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(currentSong.getPath());
            final byte[] art = retriever.getEmbeddedPicture();
            // This is null when the file has no picture or it cannot be decoded.
            return art != null ? BitmapFactory.decodeByteArray(art, 0, art.length) : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Released in finally, so every return path frees the retriever.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void open(final long[] ids, final int mode, final int position) {
        // Nothing changes: the queue, position and playback stay as they were.
        if (ids == null || ids.length == 0) {
            return;
        }
        final ArrayList<Long> list = new ArrayList<>();
        for (final long id : ids) {
            list.add(id);
        }
        // For example, NEXT with [x, y] on [a, b, c] while a plays gives [a, x, y, b, c]. The
        // history is cleared because positions have shifted.
        if (!queue.isEmpty() && (mode == IMusicService.NEXT || mode == IMusicService.LAST)) {
            queue.addAll(mode == IMusicService.NEXT ? queuePosition + 1 : queue.size(), list);
            history.clear();
            notifyChange(QUEUE_CHANGED);
            return;
        }
        final Settings settings = Settings.getInstance(this);
        // Random play (a pro feature) opens each list in shuffle mode.
        if (prefs.getBoolean("play_random", settings.isPro() && settings.getBoolean("play_random", false))) {
            // This changes how next chooses and leaves the list's order alone.
            shuffleMode = 1;
            notifyChange(MODE_CHANGED);
        }
        if (mode == IMusicService.SHUFFLE) {
            // SHUFFLE reorders the list itself, and play then starts at index 0.
            Collections.shuffle(list, random);
        }
        queue.clear();
        queue.addAll(list);
        history.clear();
        // For example, NOW with position 7 on a five-song list starts at 0, as do NEXT or LAST
        // into an empty queue.
        queuePosition = mode == IMusicService.NOW && position >= 0 && position < queue.size() ? position : 0;
        notifyChange(QUEUE_CHANGED);
        openCurrent(true);
    }

    /** Loads the track at queuePosition into the player, and plays it if asked. */
    private void openCurrent(final boolean play) {
        // Kept so that, when not asked to play, the screens still learn that playback stopped.
        final boolean wasPlaying = playing;
        playing = false;
        prepared = false;
        // Returns the player to the idle state that setDataSource needs, and drops the previous
        // track.
        player.reset();
        // A song gone from MediaStore gives null, leaves prepared false and so makes play do
        // nothing.
        currentSong = queuePosition >= 0 ? loadSong(queue.get(queuePosition)) : null;
        // The gapless player already holds this song, so it takes over instead of preparing it
        // again.
        if (currentSong != null && nextPlayer != null && currentSong.getId() == nextId) {
            handOver();
        } else if (currentSong != null) {
            try {
                player.setDataSource(currentSong.getPath());
                // Prepares on the calling thread; a failure leaves prepared false and is only
                // logged.
                player.prepare();
                player.setVolume(volume, volume);
                prepared = true;
            } catch (Exception e) {
                Log.w("MusicService", "Cannot play " + currentSong.getPath(), e);
            }
        }
        // Runs after prepared is known, because prepareNext only chains onto a prepared player.
        prepareNext();
        notifyChange(META_CHANGED);
        if (play) {
            play();
        } else if (wasPlaying) {
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private Song loadSong(final long id) {
        final Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Song.PROJECTION,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, the same as a null cursor.
            return cursor.moveToFirst() ? Song.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private void play() {
        if (prepared) {
            // Focus is taken before start, which also clears the old pause reasons.
            takeFocus();
            player.start();
            playing = true;
            // A prepared player implies a loaded song, so currentSong is not null here.
            PlaylistManager.getInstance(this).addRecentlyPlayed(currentSong.getId());
            notifyChange(PLAYSTATE_CHANGED);
            // fadeIn sets the volume in every case and arms the end fade for this position.
            fadeIn();
        }
    }

    private void pause() {
        if (playing) {
            // With cross_fade the player keeps running until pausePlayer, while the flag drops at
            // once.
            fadeOut();
            playing = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void stop() {
        pause();
        // The player stays loaded at 0, so play starts the same song again.
        seek(0);
    }

    private void seek(final long ms) {
        if (prepared) {
            // Positions pass to MediaPlayer as int ms.
            player.seekTo((int) ms);
            notifyChange(POSITION_CHANGED);
            // The end fade is rescheduled from the new position; it is only armed while playing.
            scheduleEndFade(ms);
        }
    }

    /** Goes to the next track; at the end of the queue only repeat-all or a user's skip wraps. */
    private void next(final boolean force) {
        if (queue.isEmpty()) {
            return;
        }
        // A single song cannot shuffle, so it follows the plain rules below.
        if (shuffleMode == 1 && queue.size() > 1) {
            // The history is what prev pops in shuffle mode.
            history.add(queuePosition);
            final int pick = random.nextInt(queue.size() - 1);
            // This picks among the other songs only. With 5 songs and position 2, pick 0..3 maps
            // to 0, 1, 3, 4.
            queuePosition = pick >= queuePosition ? pick + 1 : pick;
        } else if (queuePosition + 1 < queue.size()) {
            queuePosition++;
        } else if (repeatMode == 1 || force) {
            queuePosition = 0;
        } else {
            stop();
            return;
        }
        openCurrent(true);
    }

    private void prev() {
        if (queue.isEmpty()) {
            return;
        }
        // Unless previous always goes back, a song played past 3 s starts again.
        if (!prefs.getBoolean("previous", Settings.getInstance(this).playPreviousEnabled()) && getPosition() > 3000) {
            seek(0);
            play();
            return;
        }
        // In shuffle, previous retraces the positions next recorded, newest first.
        if (shuffleMode == 1 && !history.isEmpty()) {
            queuePosition = history.remove(history.size() - 1);
        } else if (queuePosition > 0) {
            queuePosition--;
        } else if (repeatMode == 1) {
            // With repeat-all the first song steps back to the last; without it, the first song
            // starts again.
            queuePosition = queue.size() - 1;
        }
        openCurrent(true);
    }

    private void onTrackEnded() {
        // Captured before handOver can clear nextPlayer, so the check below can tell whether
        // playback moved on.
        final MediaPlayer ahead = nextPlayer;
        // A sleep timer with "finish the song" ends here.
        if (stopAtSongEnd) {
            cancelSleepTimer();
            stop();
        } else if (prefs.getBoolean("stop_after_each_song", Settings.getInstance(this).stopAfterEachSong())) {
            stop();
        } else if (repeatMode == 2) {
            player.seekTo(0);
            player.start();
            fadeIn();
        } else {
            // false makes the end of the queue stop unless repeat-all is on.
            next(false);
        }
        // A gapless player that started on its own stops where playback did not go on to its song.
        if (ahead != null && ahead == nextPlayer) {
            prepareNext();
        }
    }

    private void cancelSleepTimer() {
        handler.removeCallbacks(sleepTask);
        // All three flags reset, so a cancelled "finish the song" does not stop later.
        sleepTimerActive = false;
        stopAtSongEnd = false;
    }

    private long getAudioId() {
        return currentSong != null ? currentSong.getId() : -1;
    }

    /** Sends the broadcast the screens listen for and hands it to the media session. */
    private void notifyChange(final String what) {
        final Intent intent = new Intent(what);
        // The id is -1 when no song is loaded.
        intent.putExtra("id", getAudioId());
        intent.putExtra("repeat_mode", repeatMode);
        intent.putExtra("shuffle_mode", shuffleMode);
        sendBroadcast(intent);
        sessionController.onServiceEvent(this, what, mediaButtonReceiver);
        // Queue, mode and position changes leave the notification and the timeout alone.
        if (META_CHANGED.equals(what) || PLAYSTATE_CHANGED.equals(what)) {
            updateNotification();
            followPlayState();
        }
    }

    private void updateNotification() {
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The flag follows whether a song is loaded.
        notificationShown = currentSong != null;
        if (currentSong == null) {
            // With no song the notification is removed, as after clearQueue.
            stopForeground(true);
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("notify", true);
        // The notification is posted on channel "playback".
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "playback")
                .setSmallIcon(R.drawable.ic_stat_playing)
                .setContentTitle(currentSong.getTitle())
                .setContentText(currentSong.getArtist())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(playing);
        addControls(builder);
        final Notification notification = builder.build();
        // Kept in the foreground while playing, so that playback outlives the screens.
        if (playing) {
            // While paused, false keeps the notification and notify reposts it as not ongoing, so
            // it can be dismissed.
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    private int crossFadeDuration() {
        // Read on each use, in ms: it is the whole fade's length and, in scheduleEndFade, the time
        // cut off before the song's end.
        return DeviceUtils.parseOrDefault(prefs.getString("cross_fade_duration", null),
                Settings.getInstance(this).getCrossFadeDuration());
    }

    /** Steps the player's volume from one level to another, then runs end (if any). */
    private void fade(final float from, final float to, final Runnable end) {
        // A new fade replaces one in progress rather than running beside it.
        handler.removeCallbacks(fadeTask);
        fadeFrom = from;
        fadeTo = to;
        fadeEnd = end;
        // Equal levels start at the last step, so the volume is set once and end runs at once.
        fadeStep = from == to ? FADE_STEPS : 0;
        // The first step runs synchronously; later ones are posted.
        fadeTask.run();
    }

    /** The player's volume now: mid-fade, where the fade has got to. */
    private float currentLevel() {
        // Pausing at 0.4 in a fade-in thus fades out from 0.4, not from volume.
        return fadeStep <= FADE_STEPS ? fadeLevel : volume;
    }

    /** As play starts: with cross_fade, or after a song's faded end, the volume rises from silence. */
    private void fadeIn() {
        final boolean fadeIn = fadedOut || prefs.getBoolean("cross_fade", Settings.getInstance(this).crossFade());
        // Without a fade, fade(volume, volume) sets the volume in one step.
        fade(fadeIn ? 0f : volume, volume, null);
        // Cleared so that only the song right after a faded end fades in for that reason.
        fadedOut = false;
        scheduleEndFade(player.getCurrentPosition());
    }

    /** Pauses the player, after a fade-out with cross_fade. */
    private void fadeOut() {
        // A paused song must not start its end fade later.
        handler.removeCallbacks(endFade);
        if (prefs.getBoolean("cross_fade", Settings.getInstance(this).crossFade())) {
            fade(currentLevel(), 0f, pausePlayer);
        } else {
            player.pause();
        }
    }

    /** With cross_fade_songs, the song's last cross_fade_duration ms fade out. */
    private void scheduleEndFade(final long position) {
        handler.removeCallbacks(endFade);
        if (playing && prefs.getBoolean("cross_fade_songs", Settings.getInstance(this).crossFadeSongs())) {
            // For example, a 180000 ms song at 60000 ms with a 3000 ms fade posts the fade after
            // 117000 ms.
            handler.postDelayed(endFade, player.getDuration() - position - crossFadeDuration());
        }
    }

    /** With gapless, the next song in the queue waits prepared in a second player on the same audio session. */
    private void prepareNext() {
        // The old next player is detached from the current one before it is released.
        if (nextPlayer != null) {
            player.setNextMediaPlayer(null);
            nextPlayer.release();
            nextPlayer = null;
        }
        // Only with a prepared current song, a following index and gapless on; it takes queue
        // order at queuePosition + 1.
        final Song song = prepared && queuePosition + 1 < queue.size()
                && prefs.getBoolean("gapless", Settings.getInstance(this).gapless())
                ? loadSong(queue.get(queuePosition + 1)) : null;
        if (song == null) {
            return;
        }
        final MediaPlayer next = new MediaPlayer();
        try {
            // Shares the session, so the effects made in setupEffects keep applying after
            // handOver.
            next.setAudioSessionId(player.getAudioSessionId());
            next.setDataSource(song.getPath());
            next.prepare();
            // Android starts this player when the current one completes.
            player.setNextMediaPlayer(next);
            nextPlayer = next;
            nextId = song.getId();
        } catch (Exception e) {
            // On failure nothing is chained, and nextPlayer stays null.
            next.release();
        }
    }

    /** The player prepared ahead becomes the current one (it may already play, as Android starts it). */
    private void handOver() {
        // The finished player is released.
        player.release();
        player = nextPlayer;
        nextPlayer = null;
        // The completion listener moves over, so onTrackEnded keeps firing for later songs.
        player.setOnCompletionListener(onEnd);
        player.setVolume(volume, volume);
        prepared = true;
    }

    /** On each play-state change: the idle timeout and the motion sensor follow playback. */
    private void followPlayState() {
        // Any pending timeout is dropped on each change; playing keeps the service alive.
        handler.removeCallbacks(timeoutTask);
        if (!playing) {
            // The timeout setting is in minutes. For example, 5 gives 300000 ms, after which
            // timeoutTask ends the service.
            handler.postDelayed(timeoutTask,
                    prefs.getInt("service_timeout", Settings.getInstance(this).getServiceTimeout()) * 60000L);
        }
        listenToMotion();
    }

    /** The accelerometer is listened to only while playing with shake or flip_to_pause on. */
    private void listenToMotion() {
        final Settings settings = Settings.getInstance(this);
        final SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Unregistering first avoids a second registration.
        sensors.unregisterListener(motion);
        if (playing && (prefs.getBoolean("shake", settings.shakeEnabled())
                || prefs.getBoolean("flip_to_pause", settings.flipToPause()))) {
            sensors.registerListener(motion, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** On destroy: the sensor and the player prepared ahead are let go. */
    private void stopFollowing() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(motion);
        // nextPlayer is released here because onDestroy releases only player itself.
        if (nextPlayer != null) {
            nextPlayer.release();
        }
    }

    /** A setting handed over shows at once in the notification (while one is shown) and the session art. */
    private void showSettings() {
        // A setting change does not bring back a notification that is gone.
        if (notificationShown) {
            updateNotification();
        }
        refreshMetadata();
    }

    /** Without enable_lockscreen the session is inactive, so the lock screen shows no controls. */
    private void applyLockScreen() {
        sessionController.setActive(prefs.getBoolean("enable_lockscreen", Settings.getInstance(this).enableLockscreen()));
    }

    /** The art that the session's metadata carries, blurred with blur_album_art_lock_screen. */
    Bitmap getLockScreenArt() {
        final Bitmap art = getAlbumArt();
        if (art == null || !prefs.getBoolean("blur_album_art_lock_screen",
                Settings.getInstance(this).blurAlbumArtLockScreen())) {
            return art;
        }
        // With a null current blur, drawable 1 is the scaled-down art, 1/16 per side: a 512 px
        // cover becomes 32 px.
        return ((BitmapDrawable) new BlurLoader(this, null, art).loadInBackground().drawable.getDrawable(1)).getBitmap();
    }

    /** The buttons, each a command for onStartCommand, the theme tint and the place in the queue. */
    private void addControls(final NotificationCompat.Builder builder) {
        final Settings settings = Settings.getInstance(this);
        if (prefs.getBoolean("previous_track_button", settings.previousTrackButton())) {
            builder.addAction(R.drawable.btn_prev_light, getString(R.string.previous), command("PREV", 1));
        }
        builder.addAction(playing ? R.drawable.btn_pause_light : R.drawable.btn_play_light,
                getString(playing ? R.string.pause : R.string.play), command("TOGGLEPLAYPAUSE", 2));
        builder.addAction(R.drawable.btn_next_light, getString(R.string.next), command("NEXT", 3));
        if (prefs.getBoolean("tint_notification", settings.tintNotification())) {
            // The tint is the pushed theme colour, or Settings' colour.
            builder.setColor(prefs.getInt("theme_color_new", settings.getThemeColor()));
        }
        // As the player shows it, e.g. "3/5".
        if (prefs.getBoolean("show_total_tracks", settings.showTotalTracks())) {
            builder.setSubText(queuePosition + 1 + "/" + queue.size());
        }
    }

    private PendingIntent command(final String action, final int requestCode) {
        // The explicit class sends the command to this service's onStartCommand.
        return PendingIntent.getService(this, requestCode, new Intent(PREFIX + action).setClass(this, MusicService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Creates the effects on the player's session with the stored levels and switches. */
    private void setupEffects() {
        final int session = player.getAudioSessionId();
        // The stored levels come from the same store that EqualizerLoader reads.
        final EqualizerDatabase database = EqualizerDatabase.getInstance(this);
        // Stored as bass boost, reverb position, virtualizer, loudness.
        final int[] levels = database.getSoundEffectsValues();
        // Each effect is optional on a device: one that cannot be made stays null.
        try {
            // Priority 0 attaches to the player's audio session.
            bassBoost = new BassBoost(0, session);
            bassBoost.setStrength((short) levels[0]);
            bassBoost.setEnabled(Settings.isBassBoostEnabled(this));
        } catch (RuntimeException e) {
            bassBoost = null;
        }
        try {
            reverb = new PresetReverb(0, session);
            // The stored value is the spinner position, 0 to 6, mapped to a PresetReverb constant.
            reverb.setPreset(REVERB_PRESETS[levels[1]]);
            reverb.setEnabled(Settings.isReverbEnabled(this));
        } catch (RuntimeException e) {
            reverb = null;
        }
        try {
            virtualizer = new Virtualizer(0, session);
            virtualizer.setStrength((short) levels[2]);
            virtualizer.setEnabled(Settings.isVirtualizerEnabled(this));
        } catch (RuntimeException e) {
            virtualizer = null;
        }
        // LoudnessEnhancer exists from API 19; below that, loudness stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                loudness = new LoudnessEnhancer(session);
                // The gain is in millibels.
                loudness.setTargetGain(levels[3]);
                loudness.setEnabled(Settings.isLoudnessEnhancerEnabled(this));
            } catch (RuntimeException e) {
                loudness = null;
            }
        }
        try {
            equalizer = new Equalizer(0, session);
            // The band levels are set before the switch is applied.
            applyEqualizerLevels(database.getEqualizerValues());
            equalizer.setEnabled(Settings.isEqualizerEnabled(this));
        } catch (RuntimeException e) {
            equalizer = null;
        }
    }

    /** Levels run 0..31 with 16 flat; each goes to the device band that holds its frequency. */
    private void applyEqualizerLevels(final int[] levels) {
        if (equalizer == null) {
            return;
        }
        // The upper end of the device's band level range, in millibels.
        final short max = equalizer.getBandLevelRange()[1];
        for (int i = 0; i < levels.length && i < EQ_FREQUENCIES.length; i++) {
            // getBand takes milliHertz. For example, 800 Hz becomes 800000, and -1 means no band
            // holds it.
            final short band = equalizer.getBand(EQ_FREQUENCIES[i] * 1000);
            if (band >= 0) {
                // The device's top level is max. With max 1500, level 24 gives 750, 16 gives 0 and
                // 0 gives -1500.
                equalizer.setBandLevel(band, (short) ((levels[i] - 16) * max / 16));
            }
        }
    }

    private void releaseEffects() {
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (reverb != null) {
            reverb.release();
        }
        if (virtualizer != null) {
            virtualizer.release();
        }
        if (loudness != null) {
            loudness.release();
        }
        if (equalizer != null) {
            equalizer.release();
        }
    }

    /** The media session's transport controls (and the media keys on API 21+). */
    public final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onSkipToNext() {
            next(true);
        }

        @Override
        public void onSkipToPrevious() {
            prev();
        }

        @Override
        public void onStop() {
            stop();
        }

        @Override
        public void onSeekTo(final long pos) {
            seek(pos);
        }

        @Override
        public void onFastForward() {
            // A fast-forward seeks 10 s ahead of the position now.
            seek(getPosition() + 10000);
        }

        /** Headset buttons reach the session on Android 5 and later; they follow the receiver's rules. */
        @Override
        public boolean onMediaButtonEvent(final Intent mediaButtonEvent) {
            // true marks the button as handled, so the session does not act on it again.
            new MediaButtonIntentReceiver().onReceive(MusicService.this, mediaButtonEvent);
            return true;
        }

        @Override
        public void onPlayFromMediaId(final String mediaId, final Bundle extras) {
            // The media id is read as a MediaStore id; NOW replaces the queue with that one song.
            open(new long[]{Long.parseLong(mediaId)}, IMusicService.NOW, 0);
        }
    }

    /** The player's binder: every call runs on the service in this process. */
    private final class ServiceStub extends IMusicService.Stub {
        @Override
        public void open(final long[] ids, final int mode, final int position) {
            MusicService.this.open(ids, mode, position);
        }

        @Override
        public void play(final boolean fromFocus) {
            MusicService.this.play();
        }

        @Override
        public void pause() {
            MusicService.this.pause();
        }

        @Override
        public boolean isPlaying() {
            // This is the service's flag, so it is false already during a fade-out.
            return playing;
        }

        @Override
        public void next() {
            // A skip from a screen wraps at the end of the queue.
            MusicService.this.next(true);
        }

        @Override
        public void prev() {
            MusicService.this.prev();
        }

        @Override
        public long getPosition() {
            return MusicService.this.getPosition();
        }

        @Override
        public long getDuration() {
            // The duration is 0 while no track is prepared.
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public void seek(final long ms) {
            MusicService.this.seek(ms);
        }

        @Override
        public long getAudioId() {
            return MusicService.this.getAudioId();
        }

        @Override
        public String getTrackName() {
            return currentSong != null ? currentSong.getTitle() : null;
        }

        @Override
        public String getArtistName() {
            return currentSong != null ? currentSong.getArtist() : null;
        }

        @Override
        public long getArtistId() {
            return currentSong != null ? currentSong.getArtistId() : -1;
        }

        @Override
        public String getAlbumName() {
            return currentSong != null ? currentSong.getAlbum() : null;
        }

        @Override
        public long getAlbumId() {
            return currentSong != null ? currentSong.getAlbumId() : -1;
        }

        @Override
        public String getPath() {
            return currentSong != null ? currentSong.getPath() : null;
        }

        @Override
        public long[] getQueue() {
            // Callers get a snapshot array, not the live list.
            final long[] ids = new long[queue.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = queue.get(i);
            }
            return ids;
        }

        @Override
        public int getQueuePosition() {
            return queuePosition;
        }

        @Override
        public int getQueueSize() {
            return queue.size();
        }

        @Override
        public void setQueuePosition(final int index) {
            // An out-of-range index is ignored.
            if (index >= 0 && index < queue.size()) {
                // The old position is pushed, so that prev in shuffle returns to it.
                history.add(queuePosition);
                queuePosition = index;
                openCurrent(true);
            }
        }

        @Override
        public int moveQueueItem(final int from, final int to) {
            if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size()) {
                return queuePosition;
            }
            queue.add(to, queue.remove(from));
            // For example, in [a, b, c, d] with b playing at 1, moving 0 to 2 gives [b, c, a, d]
            // and position 0.
            if (from == queuePosition) {
                queuePosition = to;
            } else if (from < queuePosition && to >= queuePosition) {
                queuePosition--;
            } else if (from > queuePosition && to <= queuePosition) {
                queuePosition++;
            }
            // Shuffle history positions no longer match after a move.
            history.clear();
            notifyChange(QUEUE_CHANGED);
            return queuePosition;
        }

        @Override
        public void removeTrack(final int index) {
            if (index < 0 || index >= queue.size()) {
                return;
            }
            queue.remove(index);
            history.clear();
            // Removing the last song clears the queue as clearQueue does.
            if (queue.isEmpty()) {
                clearQueue();
                return;
            }
            final boolean current = index == queuePosition;
            if (index < queuePosition) {
                queuePosition--;
            } else if (current && queuePosition >= queue.size()) {
                queuePosition = 0;
            }
            notifyChange(QUEUE_CHANGED);
            // The playing song went: its successor takes its place, in the same play state.
            if (current) {
                openCurrent(playing);
            }
        }

        @Override
        public void clearQueue() {
            queue.clear();
            history.clear();
            queuePosition = -1;
            notifyChange(QUEUE_CHANGED);
            // With position -1 no song loads, the notification goes, and PLAYSTATE_CHANGED is sent
            // if it was playing.
            openCurrent(false);
        }

        @Override
        public void notifyQueueEmpty() {
            // A screen reports an empty queue load, which may predate a queue opened since: the
            // service's own queue counts, and an empty one has no song and no notification left.
            // Clearing here would also broadcast QUEUE_CHANGED, which makes the screens reload.
        }

        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public void toggleShuffle() {
            shuffleMode = shuffleMode == 0 ? 1 : 0;
            // The history belongs to a shuffle run, so a mode change starts it afresh.
            history.clear();
            notifyChange(MODE_CHANGED);
        }

        @Override
        public void cycleRepeat() {
            // Cycles 0, 1, 2, 0: none, all, one.
            repeatMode = (repeatMode + 1) % 3;
            notifyChange(MODE_CHANGED);
        }

        @Override
        public float getVolume() {
            return volume;
        }

        @Override
        public void setVolume(final float value) {
            volume = value;
            // The player is set directly, and volume is also the level later fades end at.
            player.setVolume(value, value);
            // The player screens move their volume bars on this.
            sendBroadcast(new Intent("volume_change"));
        }

        @Override
        public boolean isFavourite() {
            return currentSong != null && PlaylistManager.getInstance(MusicService.this).isFavorite(currentSong.getId());
        }

        @Override
        public void toggleFavourite() {
            if (currentSong == null) {
                return;
            }
            final PlaylistManager manager = PlaylistManager.getInstance(MusicService.this);
            // Each call flips the song's favourite state.
            if (manager.isFavorite(currentSong.getId())) {
                manager.removeFavorite(currentSong.getId());
            } else {
                manager.addFavorite(currentSong.getId());
            }
        }

        @Override
        public float getRating() {
            // A song with no rating, or no song, gives 0.
            return currentSong != null ? PlaylistManager.getInstance(MusicService.this).getRating(currentSong.getId()) : 0f;
        }

        @Override
        public void setRating(final float rating) {
            if (currentSong != null) {
                PlaylistManager.getInstance(MusicService.this).setRating(currentSong.getId(), rating);
            }
        }

        @Override
        public void startSleepTimer(final long ms, final boolean completeSong) {
            // A new timer replaces any running one, with its "finish the song" flag.
            cancelSleepTimer();
            sleepTimerActive = true;
            sleepCompleteSong = completeSong;
            // The delay is in ms from now.
            handler.postDelayed(sleepTask, ms);
        }

        @Override
        public boolean isSleepTimerActive() {
            return sleepTimerActive;
        }

        @Override
        public void cancelSleepTimer() {
            MusicService.this.cancelSleepTimer();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void setPref(final String key, final boolean value) {
            prefs.putBoolean(key, value);
            // Any boolean may be shake, flip, lock-screen or focus, so all three are re-evaluated.
            listenToMotion();
            applyLockScreen();
            // Turning ignore_other_apps on gives focus up at once; turning it off takes focus only
            // at the next play.
            if (value && "ignore_other_apps".equals(key)) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
            }
            showSettings();
        }

        @Override
        public void setPref(final String key, final int value) {
            prefs.putInt(key, value);
            showSettings();
        }

        @Override
        public void setPref(final String key, final float value) {
            // Float and string settings are read when next used, so nothing is refreshed here.
            prefs.putFloat(key, value);
        }

        @Override
        public void setPref(final String key, final String value) {
            prefs.putString(key, value);
        }
    }

    /** The effects binder; switches are kept in Settings, levels by the sound-effects screen. */
    private final class EqualizerStub extends IEqualizerService.Stub {
        @Override
        public boolean isBassBoostEnabled() {
            return Settings.isBassBoostEnabled(MusicService.this);
        }

        @Override
        public void setBassBoostEnabled(final boolean enabled) {
            // Saved before it is applied, so setupEffects restores it next time.
            Settings.setBassBoostEnabled(MusicService.this, enabled);
            if (bassBoost != null) {
                bassBoost.setEnabled(enabled);
            }
        }

        @Override
        public void setBassBoostStrength(final int strength) {
            if (bassBoost != null) {
                // Only the live effect changes here; the stored level is not written by this call.
                bassBoost.setStrength((short) strength);
            }
        }

        @Override
        public boolean isLoudnessEnabled() {
            return Settings.isLoudnessEnhancerEnabled(MusicService.this);
        }

        @Override
        public void setLoudnessEnabled(final boolean enabled) {
            Settings.setLoudnessEnhancerEnabled(MusicService.this, enabled);
            if (loudness != null) {
                loudness.setEnabled(enabled);
            }
        }

        @Override
        public void setLoudnessGain(final int gainMb) {
            if (loudness != null) {
                loudness.setTargetGain(gainMb);
            }
        }

        @Override
        public boolean isVirtualizerEnabled() {
            return Settings.isVirtualizerEnabled(MusicService.this);
        }

        @Override
        public void setVirtualizerEnabled(final boolean enabled) {
            Settings.setVirtualizerEnabled(MusicService.this, enabled);
            if (virtualizer != null) {
                virtualizer.setEnabled(enabled);
            }
        }

        @Override
        public void setVirtualizerStrength(final int strength) {
            if (virtualizer != null) {
                virtualizer.setStrength((short) strength);
            }
        }

        @Override
        public boolean isReverbEnabled() {
            return Settings.isReverbEnabled(MusicService.this);
        }

        @Override
        public void setReverbEnabled(final boolean enabled) {
            Settings.setReverbEnabled(MusicService.this, enabled);
            if (reverb != null) {
                reverb.setEnabled(enabled);
            }
        }

        @Override
        public void setReverbPreset(final int preset) {
            if (reverb != null) {
                // This takes a preset constant directly, unlike setupEffects, which maps a stored
                // position.
                reverb.setPreset((short) preset);
            }
        }

        @Override
        public void setEqualizerEnabled(final boolean enabled) {
            Settings.setEqualizerEnabled(MusicService.this, enabled);
            if (equalizer != null) {
                equalizer.setEnabled(enabled);
            }
        }

        @Override
        public void setEqualizerLevels(final int[] levels) {
            // Applied like the stored levels at start, 0..31 with 16 flat.
            applyEqualizerLevels(levels);
        }
    }
}
