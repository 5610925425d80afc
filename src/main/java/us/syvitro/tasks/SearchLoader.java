/*
 * Searches the media library for a text and returns one flat list: songs whose title contains it,
 * then albums whose name contains it, then artists whose name contains it, each group in its
 * table's default sort order. Songs go through MusicUtils.getSongs, so hidden songs and excluded
 * folders are left out; albums and artists come straight from the content resolver with no such
 * filter.
 */
package us.syvitro.tasks;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.loaders.BaseLoader;
import us.syvitro.model.Song;
import us.syvitro.models.SearchItem;
import us.syvitro.utils.MusicUtils;

/** Searches the library by name: matching songs first, then albums, then artists. */
public class SearchLoader extends BaseLoader<List<SearchItem>> {
    private final String query;

    public SearchLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public List<SearchItem> loadInBackground() {
        final List<SearchItem> items = new ArrayList<>();
        // A null or empty query gives an empty list rather than matching everything.
        if (query == null || query.isEmpty()) {
            return items;
        }
        // Wrapping the text in % makes LIKE a substring match, so "dawn" matches "First Dawn"; a %
        // or _ typed in the query also acts as a wildcard.
        final String like = "%" + query + "%";
        // The argument list must be mutable because getSongs appends its own filter values to it.
        for (Song song : MusicUtils.getSongs(getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE + " LIKE ?",
                new ArrayList<>(Arrays.asList(like)), MediaStore.Audio.Media.DEFAULT_SORT_ORDER)) {
            // Only one of title, album and artist is filled, which marks the item as a song, an
            // album or an artist.
            items.add(new SearchItem(song.getId(), song.getTitle(), null, null));
        }
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM},
                MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{like}, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new SearchItem(cursor.getLong(0), null, cursor.getString(1), null));
            }
            cursor.close();
        }
        cursor = getContext().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[]{like}, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new SearchItem(cursor.getLong(0), null, null, cursor.getString(1)));
            }
            cursor.close();
        }
        return items;
    }
}
