package us.syvitro.marine.activities;

import us.syvitro.marine.i.EffectsUtils;
import us.syvitro.prefs.FormatUtils;

final class PlayQueueActivity$8
    implements Runnable
{
    final PlayQueueActivity activity;

    PlayQueueActivity$8(PlayQueueActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Despite its name, duration holds the service's current playback position, which drives
        // both the slider and the label.
        int duration = EffectsUtils.getPosition(activity.getService());
        activity.progressSlider.setProgress(duration);
        activity.currentDurationText.setText(FormatUtils.formatTime(duration));
    }
}
