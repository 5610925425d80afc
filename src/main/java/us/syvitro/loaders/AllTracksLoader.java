package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.model.Song;
import us.syvitro.prefs.Settings;
import us.syvitro.utils.MusicUtils;

/** List -1: every track of the library in the chosen song order. */
public class AllTracksLoader extends BaseLoader<List<Song>> {

    public AllTracksLoader(Context context) {
        super(context);
    }

    @Override
    public List<Song> loadInBackground() {
        return MusicUtils.getAllSongs(getContext(), Settings.getInstance(getContext()).getSongSortOrder());
    }
}
