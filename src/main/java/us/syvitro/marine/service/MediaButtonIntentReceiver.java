/*
 * Turns headset and media key broadcasts into commands for MusicService, and pauses playback when
 * audio is about to become noisy, but only while the obeyHeadset setting is on. Most keys map
 * straight to a command. Headset hook taps are counted in static fields and handed to a static
 * Handler after a short wait, so one, two or three quick taps each run the action chosen in
 * Settings. Holding play or toggle opens MainActivity, and Handler messages run under a partial
 * wake lock that is released once no message is pending.
 */
package us.syvitro.marine.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import us.syvitro.marine.activities.MainActivity;
import us.syvitro.prefs.Settings;

public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

    /**
     * This field is static, like those below, because tap counting and hold state must survive
     * from one broadcast to the next.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Counts hook taps in the current burst; it resets after 800 ms of quiet or after a third tap.
     */
    private static int pressCount = 0;

    /**
     * Holds the event time of the last hook tap; only hook presses update it.
     */
    private static long lastKeyTime = 0;

    /**
     * True between a key's first down event and its up event, so that later down events are
     * treated as a held key.
     */
    private static boolean keyDown = false;

    private static boolean activityLaunched = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String intentAction = intent.getAction();
        if(!Settings.getInstance(context).obeyHeadset()) {
        	return;
        }
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
		    // Marked as an unplug's pause, which the next plug may undo.
		    if (Settings.getInstance(context).pauseOnDisconnect()) {
		        // startWakefulService holds a wake lock until the service signals completion, so
		        // the pause is delivered even if the device would otherwise sleep.
		        startWakefulService(context, new Intent("MusicServicecom.example.musicplayer.xenon.PAUSE")
		                .setClass(context, MusicService.class).putExtra("frommediabutton", true)
		                .putExtra("unplugged", true));
		    }
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
		    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		    if (event == null) {
		    	return;
		    }
		
		    int keycode = event.getKeyCode();
		    int action = event.getAction();
		    long eventtime = event.getEventTime();
		
		    // Handle key events
		    String command = null;
		    switch (keycode) {
		        case KeyEvent.KEYCODE_HEADSETHOOK:
		        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		            command = "MusicServicecom.example.musicplayer.xenon.TOGGLEPLAYPAUSE";
		            break;
		        case KeyEvent.KEYCODE_MEDIA_STOP:
		            command = "MusicServicecom.example.musicplayer.xenon.STOP";
		            break;
		        case KeyEvent.KEYCODE_MEDIA_NEXT:
		            command = "MusicServicecom.example.musicplayer.xenon.NEXT";
		            break;
		        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		            command = "MusicServicecom.example.musicplayer.xenon.PREV";
		            break;
		        case KeyEvent.KEYCODE_MEDIA_PLAY:
		            command = "MusicServicecom.example.musicplayer.xenon.PLAY";
		            break;
		        case KeyEvent.KEYCODE_MEDIA_PAUSE:
		            command = "MusicServicecom.example.musicplayer.xenon.PAUSE";
		            break;
		    }
		
		    if (command != null) {
		        if (action == KeyEvent.ACTION_DOWN) {
		            if (keyDown) {
		                if ("MusicServicecom.example.musicplayer.xenon.TOGGLEPLAYPAUSE".equals(command)
		                        || "MusicServicecom.example.musicplayer.xenon.PLAY".equals(command)) {
		                    // A held play or toggle key more than 1000 ms after the last hook tap
		                    // posts message 1 at once to open MainActivity.
		                    if (lastKeyTime != 0 && (eventtime - lastKeyTime) > 1000) {
		                        sendMessageWithWakeLock(context,
		                                handler.obtainMessage(1, context), 0);
		                    }
		                }
		            } else if (event.getRepeatCount() == 0) {
		                // Only the first event of a sequence is handled, repeats are ignored
		                if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
		                    // Example: taps at 0, 500 and 1000 ms give counts 1, 2 and 3. A later
		                    // tap at 2000 ms comes 1000 ms after the last one, so the count
		                    // restarts at 1.
		                    if (eventtime - lastKeyTime >= 800) {
		                        pressCount = 0;
		                    }
		                    pressCount++;
		                    lastKeyTime = eventtime;
		                    // The message is obtained before removeMessages runs, so it is not yet
		                    // queued and survives the removal of the earlier tap's pending
		                    // message.
		                    Message message = handler.obtainMessage(2, pressCount, 0, context);
		                    handler.removeMessages(2); // Remove single tap
		                    // One or two taps wait 800 ms for another tap. The third runs at once
		                    // and resets the count, since no higher count is handled.
		                    long timeout = pressCount < 3 ? 800 : 0;
		                    if (pressCount >= 3) {
		                        pressCount = 0;
		                    }
		                    sendMessageWithWakeLock(context, message, timeout);
		                } else {
		                    sendCommand(context, command);
		                }
		                // A fresh press allows the activity to be opened again.
		                activityLaunched = false;
		                keyDown = true;
		            }
		        } else {
		            // Releasing the key cancels a launch that has not run yet.
		            handler.removeMessages(1);
		            keyDown = false;
		        }
		        if (isOrderedBroadcast()) {
		            // Stops lower priority receivers from also acting on the key.
		            abortBroadcast();
		        }
		        // Returns early while a tap or launch message is still queued; the Handler
		        // releases the lock after the last one.
		        releaseWakeLockIfIdle();
		    }
        }
    }

    /**
     * Helper method for pushing commands
     */
    private static void sendCommand(final Context context, final String command) {
        // Marks the command as coming from a media button and starts the service under the
        // receiver's wakeful wake lock.
        Intent intent = new Intent(command).setClass(context, MusicService.class);
        intent.putExtra("frommediabutton", true);
        startWakefulService(context, intent);
    }

    /**
     * Helper method for delivering messages with a {@link PowerManager.WakeLock}
     */
    private static void sendMessageWithWakeLock(final Context context, final Message msg, final long delay) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Apollo headset button");
            // Because the lock is not reference counted, one release frees it however many times
            // it was acquired.
            wakeLock.setReferenceCounted(false);
        }
        // Make sure we don't indefinitely hold the wake lock under any circumstances
        wakeLock.acquire(10000);

        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Static Handler we can use for messaging
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The Handler is built with the no-argument constructor during static initialisation,
            // so it runs on that thread's looper. Message 1 opens MainActivity; message 2 carries
            // the tap count in arg1 and the receiver's context in obj.
            switch (msg.what) {
                case 1:
                    // This flag keeps a single hold from opening the activity more than once
                    // before the next fresh press.
                    if (!activityLaunched) {
                        Context context = (Context) msg.obj;
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        activityLaunched = true;
                    }
                    break;

                case 2:
                    String command = null;
                    Context context = (Context) msg.obj;
                    Settings settings = Settings.getInstance(context);
                    // arg1 is the tap count (1 to 3), which runs the action chosen for it: 0 toggles
                    // play and pause, 1 skips to the next track, 2 goes to the previous one.
                    int chosen = msg.arg1 == 1 ? settings.getSinglePressValue()
                            : msg.arg1 == 2 ? settings.getDoublePressValue() : settings.getTriplePressValue();
                    // A setting value other than 0, 1 or 2 leaves command null, so those taps do
                    // nothing.
                    switch (chosen) {
                        case 0:
                            command = "MusicServicecom.example.musicplayer.xenon.TOGGLEPLAYPAUSE";
                            break;

                        case 1:
                            command = "MusicServicecom.example.musicplayer.xenon.NEXT";
                            break;

                        case 2:
                            command = "MusicServicecom.example.musicplayer.xenon.PREV";
                            break;
                    }
                    if (command != null) {
                        sendCommand(context, command);
                    }
                    break;
            }
            // This runs after every message, so the wake lock is dropped once the queue holds no
            // more tap or launch messages.
            releaseWakeLockIfIdle();
        }
    };

    /**
     * Internal helper method for releasing the {@link PowerManager.WakeLock}
     */
    private static void releaseWakeLockIfIdle() {
        if (handler.hasMessages(1) || handler.hasMessages(2)) {
            return;
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
