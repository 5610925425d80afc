/*
 * Asks MusicUtils for every track ordered by DATE_ADDED descending; as with every BaseLoader, it
 * queries afresh on each start.
 */
package us.syvitro.loaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

import us.syvitro.model.Song;
import us.syvitro.utils.MusicUtils;

/** List -2: the library's tracks, last added first. */
public class RecentTracksLoader extends BaseLoader<List<Song>> {

    public RecentTracksLoader(Context context) {
        super(context);
    }

    @Override
    public List<Song> loadInBackground() {
        return MusicUtils.getAllSongs(getContext(), MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }
}
