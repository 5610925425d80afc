/*
 * Passes PlaylistManager's top-rated id list to MusicUtils.getSongsForIds with true, the same call
 * the favourites and recently-played loaders make.
 */
package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.model.Song;
import us.syvitro.playlists.PlaylistManager;
import us.syvitro.utils.MusicUtils;

/** List -5: the rated tracks, highest rating first. */
public class TopRatedLoader extends BaseLoader<List<Song>> {

    public TopRatedLoader(Context context) {
        super(context);
    }

    @Override
    public List<Song> loadInBackground() {
        return MusicUtils.getSongsForIds(getContext(), PlaylistManager.getInstance(getContext()).getTopRated(), true);
    }
}
