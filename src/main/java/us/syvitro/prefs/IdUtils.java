/*
 * Turns a song list, or an artist or album id, into arrays of song ids by querying MediaStore for
 * music rows, and builds album art content URIs from an album id.
 */
package us.syvitro.prefs;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

import us.syvitro.model.Song;

/**
 * Song id arrays for playing and queueing, and album art URIs.
 */
public final class IdUtils {

	private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

	private IdUtils() {
	}

	/** All ids of the list, or null for a null or empty list. */
	public static long[] toIdArray(List<Song> songs) {
		// Null rather than an empty array, so callers must check for it.
		if (songs == null || songs.isEmpty()) {
			return null;
		}
		long[] ids = new long[songs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = songs.get(i).getId();
		}
		return ids;
	}

	public static long[] getArtistSongIds(Context context, long artistId) {
		// Sorted by album key, then track number, so each album's tracks stay together and in
		// order.
		return querySongIds(context, MediaStore.Audio.Media.ARTIST_ID, artistId, MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK);
	}

	public static long[] getAlbumSongIds(Context context, long albumId) {
		return querySongIds(context, MediaStore.Audio.Media.ALBUM_ID, albumId, MediaStore.Audio.Media.TRACK);
	}

	public static String getAlbumArt(long albumId) {
		return ContentUris.withAppendedId(ALBUM_ART, albumId).toString();
	}

	/** The music ids whose column equals the id, or null if none. */
	private static long[] querySongIds(Context context, String column, long id, String sortOrder) {
		// IS_MUSIC=1 leaves out audio not flagged as music; the id goes in as a bound argument.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media._ID}, column + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1",
				new String[]{String.valueOf(id)}, sortOrder);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result also gives null, as toIdArray does.
			if (cursor.getCount() == 0) {
				return null;
			}
			long[] ids = new long[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				ids[i] = cursor.getLong(0);
			}
			return ids;
		} finally {
			// Runs on every exit, including the early return for no rows.
			cursor.close();
		}
	}
}
