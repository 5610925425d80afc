/*
 * Picks a duration with two side-by-side number pickers, hours 0–23 and minutes 0–59, and converts
 * it to and from milliseconds.
 */
package us.syvitro.marine.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks a duration as hours and minutes.
 */
public class TimeDurationPicker extends LinearLayout {

    private final NumberPicker hours;
    private final NumberPicker minutes;

    public TimeDurationPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hours = new NumberPicker(context);
        hours.setMaxValue(23);
        minutes = new NumberPicker(context);
        minutes.setMaxValue(59);
        addView(hours);
        addView(minutes);
    }

    public long getDuration() {
        // 1 h 30 min gives (60 + 30) * 60000 = 5,400,000 ms.
        return (hours.getValue() * 60L + minutes.getValue()) * 60000L;
    }

    public void setDuration(final long durationMs) {
        final long totalMinutes = durationMs / 60000L;
        // Hours are capped at 23 and seconds are dropped: 25 h 10 min shows 23 h 10 min.
        hours.setValue((int) Math.min(23, totalMinutes / 60));
        minutes.setValue((int) (totalMinutes % 60));
    }
}
