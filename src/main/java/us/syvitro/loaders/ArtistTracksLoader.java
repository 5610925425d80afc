package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.model.Song;
import us.syvitro.playlists.PlaylistManager;
import us.syvitro.utils.MusicUtils;

/** List -3: the recently played tracks of PlaylistManager, last played first. */
public class ArtistTracksLoader extends BaseLoader<List<Song>> {

    // The one caller (BrowseTrackActivity) passes 0; the value selects nothing else.
    public ArtistTracksLoader(Context context, int unused) {
        super(context);
    }

    @Override
    public List<Song> loadInBackground() {
        return MusicUtils.getSongsForIds(getContext(), PlaylistManager.getInstance(getContext()).getRecentlyPlayed(), true);
    }
}
