/*
 * Builds a dialog from the sleep-timer layout and seeds the duration picker and the "complete
 * song" box with the choices stored for the last timer. On OK, it passes the picker, its duration
 * in milliseconds and the checkbox state to the host activity. The host activity must implement
 * TimePickerListener, and storing the new choices is left to it.
 */
package us.syvitro.marine.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.prefs.Settings;

/**
 * A dialog holding a duration picker and a "finish the current song" choice; the host activity
 * gets the result.
 */
public class DurationPickerDialog extends DialogFragment {

    public interface TimePickerListener {
        void onDurationSet(TimeDurationPicker picker, long durationMs, boolean completeSong);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sleep_timer, null);
        final TimeDurationPicker picker = (TimeDurationPicker) view.findViewById(R.id.sleep_timer_picker);
        final CheckBox completeSong = (CheckBox) view.findViewById(R.id.sleep_timer_complete_song);
        // The last timer's choices come back as the defaults.
        final Settings settings = Settings.getInstance(getActivity());
        // With nothing stored, the default is 30 * 60000 = 1,800,000 ms, which the picker shows as
        // 0 h 30 min.
        picker.setDuration(settings.getPreferences().getLong("sleep_timer_new", 30 * 60000L));
        completeSong.setChecked(settings.getBoolean("sleep_timer_complete", false));
        // Cancel only closes the dialog; only OK reports back.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.sleep_timer).setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ((TimePickerListener) getActivity()).onDurationSet(picker, picker.getDuration(),
                                completeSong.isChecked());
                    }
                }).create();
    }
}
