package us.syvitro.listeners;

import android.view.View;

import us.syvitro.model.Song;

/** What a song row reports to its screen: the overflow menu, a tap and a long press. */
public interface TrackMenuListener extends ThemeItemClickListener {

    void showTrackMenu(View anchor, Song song, int position);
}
