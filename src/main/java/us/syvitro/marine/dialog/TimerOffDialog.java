/*
 * Shows how many minutes remain on the sleep timer, computed from the stored start time plus the
 * stored duration. Turning it off asks the music service to cancel the timer, if one is bound, and
 * then removes the stored timer keys. With those keys gone, the duration picker falls back to its
 * defaults next time.
 */
package us.syvitro.marine.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.prefs.Settings;
import us.syvitro.marine.activities.BaseMusicServiceActivity;
import us.syvitro.marine.service.IMusicService;

/**
 * Shows the time left on the running sleep timer and offers to turn it off.
 */
public class TimerOffDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Settings settings = Settings.getInstance(getActivity());
        // When neither key is stored, end is 0 and the message shows 0 minutes.
        final long end = settings.getPreferences().getLong("sleep_timer_started", 0)
                + settings.getPreferences().getLong("sleep_timer_new", 0);
        // Clamped at zero and rounded down: 90 seconds left shows 1 minute.
        final long minutesLeft = Math.max(0, end - System.currentTimeMillis()) / 60000L;
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.sleep_timer)
                .setMessage(getString(R.string.sleep_timer_minutes_left, minutesLeft))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.sleep_timer_turn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // With no bound service, only the stored keys are cleared.
                        final IMusicService service = ((BaseMusicServiceActivity) getActivity()).getService();
                        if (service != null) {
                            try {
                                service.cancelSleepTimer();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        settings.getPreferences().edit().remove("sleep_timer_started").remove("sleep_timer_new")
                                .remove("sleep_timer_complete").apply();
                    }
                }).create();
    }
}
