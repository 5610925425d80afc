/*
 * Wraps one audio row as fixed track fields plus a mutable selection flag; fromCursor builds it
 * from a row whose columns follow PROJECTION by position, and getKey gives the id as a string.
 */
package us.syvitro.model;

import android.database.Cursor;
import android.provider.MediaStore;

/** One MediaStore track, plus the list's selection flag. */
public class Song {
    private final long id;
    private final String title;
    private final String artist;
    private final String album;
    private final long artistId;
    private final long albumId;
    private final long duration;
    private final String path;
    /**
     * The only field that is not final; it is false on construction and changed through
     * setSelected.
     */
    private boolean selected;

    /**
     * Stores the values as given with no checks, so null strings from the provider stay null.
     */
    public Song(long id, String title, String artist, String album, long artistId, long albumId, long duration, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.artistId = artistId;
        this.albumId = albumId;
        this.duration = duration;
        this.path = path;
    }

    /** The columns {@link #fromCursor} reads, in its order. */
    public static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA
    };

    /** Reads a row queried with {@link #PROJECTION}; a playlist query puts audio_id in the first column. */
    public static Song fromCursor(Cursor cursor) {
        // The indices 0..7 are positional: reordering PROJECTION without changing these reads
        // would put, say, the artist into the title.
        return new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getLong(4), cursor.getLong(5), cursor.getLong(6), cursor.getString(7));
    }

    public long getId() {
        return id;
    }

    /** The key under which the ignore list stores this song. */
    public String getKey() {
        // The decimal form of the id: id 42 gives "42".
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getDuration() {
        // As read from the DURATION column, which MediaStore gives in milliseconds.
        return duration;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
