package us.syvitro.marine.activities;

import android.view.View;

import us.syvitro.i.Song;
import us.syvitro.marine.a.TrackAdapter;

/**
 * Forwards each track adapter callback unchanged to the owning activity. Positions and moves are
 * handled there, not here.
 */
final class PlayQueueActivity$13 implements TrackAdapter.SongActionListener
{
    final PlayQueueActivity activity;

    PlayQueueActivity$13(PlayQueueActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPrimaryAction(int position)
    {
        activity.performGestureAction(position);
    }

    @Override
    public final void onSecondaryAction(int position)
    {
        activity.performSecondaryAction(position);
    }

    @Override
    public final void onApplyBackground(View view)
    {
        activity.applyViewBackground(view);
    }

    @Override
    public final void onItemMoved(Song song, int from, int to)
    {
        activity.moveQueueItem(song, from, to);
    }
}
