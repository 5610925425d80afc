package us.syvitro.marine.activities;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.i.Song;
import us.syvitro.marine.i.PlaylistUtils;

final class PlayQueueActivity$4 implements PopupMenu.OnMenuItemClickListener
{
    final PlayQueueActivity activity;
    final Song song;
    final int position;

    PlayQueueActivity$4(PlayQueueActivity activity, Song song, int position)
    {
        this.activity = activity;
        this.song = song;
        this.position = position;
    }

    /**
     * Item ids are string resource ids. "Remove" uses the position captured when the popup was
     * built, so it may be stale if the queue changed meanwhile. Unknown ids do nothing.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
        case R.string.add_to_playlist:
            PlaylistUtils.addToPlaylist(activity, this.song.getId());
            break;
        case R.string.delete:
            activity.deleteSong(this.song);
            break;
        case R.string.go_album:
            activity.goToAlbum(this.song);
            break;
        case R.string.go_artist:
            activity.goToArtist(this.song);
            break;
        case R.string.play:
            activity.playSong(this.song);
            break;
        case R.string.remove:
            activity.removeQueueItem(this.position);
            break;
        case R.string.share:
            activity.shareSong(this.song);
        }
        // This returns false even when an action ran.
        return false;
    }
}
