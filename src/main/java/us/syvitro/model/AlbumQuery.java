/*
 * Holds one artist id, with a name and album count that callers set, and turns the id into that
 * artist's album list by querying MediaStore on each getAlbums call.
 */
package us.syvitro.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.prefs.Settings;

/** The artist whose albums an album strip shows, and the query for those albums. */
public class AlbumQuery {
    private final long artistId;
    /**
     * getAlbums never fills this; it stays null until setArtistName is called.
     */
    private String artistName;
    private int albumCount;

    public AlbumQuery(long artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /** The artist's albums in the chosen album order. */
    public List<Album> getAlbums(Context context) {
        final List<Album> albums = new ArrayList<>();
        // The albums-of-artist URI on the "external" volume; the three columns are read by
        // position 0..2 below, so their order must match the Album constructor's id, title,
        // artist.
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                new String[]{MediaStore.Audio.Albums.ALBUM_ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST},
                null, null, Settings.getInstance(context).getAlbumSortOrder());
        // A null cursor gives an empty list, not an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return albums;
    }
}
