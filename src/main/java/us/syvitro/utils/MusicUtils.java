/*
 * Builds song lists and id arrays from MediaStore tables and from the id lists kept by
 * PlaylistManager, and formats play times. Every query ends in query, which reads rows into Song
 * objects. getSongs adds the filters for hidden songs and excluded folders on top of the caller's
 * selection. getSongsForIds looks up stored ids in chunks and returns the songs in stored order.
 * The id methods wrap the list methods through getSongIds, which gives null instead of an empty
 * array, so callers must handle null.
 */
package us.syvitro.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.syvitro.model.Song;
import us.syvitro.playlists.PlaylistManager;
import us.syvitro.prefs.Settings;

/** Song lists and id lists from MediaStore and the app's own lists, and time strings. */
public final class MusicUtils {
    /** hide_short_tracks leaves out tracks shorter than this (ms). */
    private static final long SHORT_TRACK_MS = 30000;
    /** Ids per query, below SQLite's oldest limit of 999 parameters. */
    private static final int IDS_PER_QUERY = 500;

    private MusicUtils() {
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String makeTimeString(Context context, long secs) {
        // For example, 3725 seconds gives "1:02:05" and 125 seconds gives "2:05", with the minutes
        // unpadded.
        if (secs >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
        }
        return String.format(Locale.US, "%d:%02d", secs / 60, secs % 60);
    }

    /** Ids of the selected songs; null when none is selected. */
    public static long[] getSongIdsForList(Context context, List<Song> songs) {
        // Only the selected flag is read, and the songs keep their list order in the result.
        final List<Song> selected = new ArrayList<>();
        for (Song song : songs) {
            if (song.isSelected()) {
                selected.add(song);
            }
        }
        return getSongIds(selected);
    }

    /** Ids of all the songs; null for an empty list. */
    public static long[] getSongIds(List<Song> songs) {
        // Returning null here means an id array from this class is either null or holds at least
        // one id.
        if (songs == null || songs.isEmpty()) {
            return null;
        }
        final long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).getId();
        }
        return ids;
    }

    public static long[] getAllSongIds(Context context) {
        return getSongIds(getAllSongs(context, Settings.getInstance(context).getSongSortOrder()));
    }

    public static long[] getLastAddedSongs(Context context) {
        return getSongIds(getAllSongs(context, MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }

    public static long[] getFavoriteSongs(Context context) {
        // Favourites keep the stored order of PlaylistManager's list, and songs that are hidden or
        // in excluded folders are dropped.
        return getSongIds(getSongsForIds(context, PlaylistManager.getInstance(context).getFavorites(), true));
    }

    public static long[] getSongListForAlbum(Context context, long albumId) {
        // The album and artist lists both use the album song order setting.
        return getSongIds(getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID + "=?", new ArrayList<>(Arrays.asList(String.valueOf(albumId))),
                Settings.getInstance(context).getAlbumSongSortOrder()));
    }

    public static long[] getSongListForArtist(Context context, long artistId) {
        return getSongIds(getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST_ID + "=?", new ArrayList<>(Arrays.asList(String.valueOf(artistId))),
                Settings.getInstance(context).getAlbumSongSortOrder()));
    }

    public static long[] getSongListForGenre(Context context, long genreId) {
        // The genre members table is reached by its own URI with no extra selection, and the new
        // list is needed because getSongs appends to it.
        return getSongIds(getSongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Media._ID, null, new ArrayList<String>(), Settings.getInstance(context).getAlbumSongSortOrder()));
    }

    /** A MediaStore playlist's songs, or those of the app's own list (negative id) as the browse screen lists them. */
    public static long[] getSongListForPlaylist(Context context, long playlistId) {
        final PlaylistManager lists = PlaylistManager.getInstance(context);
        // The negative ids name the app's own lists: -1 all songs, -2 last added, -3 recently
        // played, -4 favourites and -5 top rated. Any other id is read as a MediaStore playlist.
        if (playlistId == -1) {
            return getAllSongIds(context);
        } else if (playlistId == -2) {
            return getLastAddedSongs(context);
        } else if (playlistId == -3 || playlistId == -5) {
            // These two lists come back in the stored order of PlaylistManager's lists, because
            // getSongsForIds keeps the id order and takes no sort order.
            return getSongIds(getSongsForIds(context, playlistId == -3 ? lists.getRecentlyPlayed() : lists.getTopRated(), true));
        } else if (playlistId == -4) {
            return getFavoriteSongs(context);
        }
        // In the playlist members table the song's id is AUDIO_ID, so that column serves both as
        // the id column for the ignore filter and as the first projection column.
        return getSongIds(getSongs(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, new ArrayList<String>(),
                Settings.getInstance(context).getPlaylistSongSortOrder()));
    }

    /** List -1: music only unless show_all_audio is on, without short tracks when hide_short_tracks is on. */
    public static List<Song> getAllSongs(Context context, String sortOrder) {
        final Settings settings = Settings.getInstance(context);
        // "1=1" gives a true base, so the duration clause can always be joined with AND.
        final StringBuilder where = new StringBuilder(settings.showAllAudio() ? "1=1" : MediaStore.Audio.Media.IS_MUSIC + "!=0");
        final List<String> args = new ArrayList<>();
        if (settings.hideShortTracks()) {
            where.append(" AND " + MediaStore.Audio.Media.DURATION + ">=?");
            // With hide_short_tracks on, a 29000 ms track fails duration >= 30000 and is dropped,
            // while a 30000 ms track stays.
            args.add(String.valueOf(SHORT_TRACK_MS));
        }
        return getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                where.toString(), args, sortOrder);
    }

    /**
     * The songs with these ids, in the order of the ids (an id may repeat, as in the queue). With
     * visibleOnly, hidden songs and those in excluded folders are left out.
     */
    public static List<Song> getSongsForIds(Context context, long[] ids, boolean visibleOnly) {
        final List<Song> songs = new ArrayList<>();
        // Null ids give an empty list, and so does an empty array, since neither loop then runs.
        if (ids == null) {
            return songs;
        }
        final Map<Long, Song> found = new HashMap<>();
        // For example, 1200 ids make three queries, covering indexes 0-499, 500-999 and 1000-1199.
        for (int start = 0; start < ids.length; start += IDS_PER_QUERY) {
            final int end = Math.min(ids.length, start + IDS_PER_QUERY);
            final List<String> args = new ArrayList<>();
            for (int i = start; i < end; i++) {
                args.add(String.valueOf(ids[i]));
            }
            final String where = MediaStore.Audio.Media._ID + " IN (" + marks(args.size()) + ")";
            // Without visibleOnly the lookup bypasses getSongs, so hidden songs and songs in
            // excluded folders are kept.
            final List<Song> part = visibleOnly
                    ? getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, where, args, null)
                    : query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, where, args, null);
            for (Song song : part) {
                // The map holds each found song once; a repeated id is simply looked up again in
                // the loop below.
                found.put(song.getId(), song);
            }
        }
        // Walking ids again restores their order and any repeats, and an id with no matching row
        // is skipped.
        for (long id : ids) {
            final Song song = found.get(id);
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * The songs of a MediaStore audio table matching the selection (values as "?" in args), without
     * hidden songs and excluded folders. idColumn is the table's audio id column.
     */
    public static List<Song> getSongs(Context context, Uri uri, String idColumn, String selection,
                                      List<String> args, String sortOrder) {
        // The caller's selection is parenthesised so that an OR inside it stays grouped apart from
        // the ANDs appended below.
        final StringBuilder where = new StringBuilder(selection != null ? "(" + selection + ")" : "1=1");
        final List<String> ignored = Settings.getIgnoredList(context);
        if (ignored != null) {
            where.append(" AND " + idColumn + " NOT IN (" + marks(ignored.size()) + ")");
            // args is changed in place, so it must be mutable, and its order must match the "?"
            // marks: the caller's values, then the ignored ids, then the folders.
            args.addAll(ignored);
        }
        final String[] excluded = Settings.getExcludedArray(context, null, null);
        if (excluded != null) {
            for (String folder : excluded) {
                where.append(" AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?");
                // Each excluded entry is bound as a NOT LIKE pattern against the file path column.
                args.add(folder);
            }
        }
        return query(context, uri, idColumn, where.toString(), args, sortOrder);
    }

    private static List<Song> query(Context context, Uri uri, String idColumn, String selection,
                                    List<String> args, String sortOrder) {
        final List<Song> songs = new ArrayList<>();
        // Cloning leaves the shared Song.PROJECTION unchanged while its first column is swapped
        // for this table's id column.
        final String[] projection = Song.PROJECTION.clone();
        projection[0] = idColumn;
        final Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                args.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(Song.fromCursor(cursor));
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * For example, marks(3) gives "?,?,?" and marks(0) gives an empty string.
     */
    private static String marks(int count) {
        final StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }
}
