package us.syvitro.marine.dialog;

/**
 * The sleep-timer dialog: a duration and whether to finish the current song first.
 */
public class SleepTimerDialog extends DurationPickerDialog {

    public static SleepTimerDialog newInstance() {
        return new SleepTimerDialog();
    }
}
