package us.syvitro.prefs;

import android.content.ContentUris;
import android.provider.MediaStore;

/**
 * Icon keys of home-screen shortcuts: an image or item URI, or a name to draw.
 */
public final class ShortcutUtils {

	private ShortcutUtils() {
	}

	public static String forArtist(long artistId, String artist) {
		return artist;
	}

	/** The album art, or the album's name when it has none. */
	public static String forAlbum(String albumArt, String album, String artist) {
		return albumArt != null ? albumArt : album;
	}

	public static String forPlaylist(long playlistId) {
		return ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId).toString();
	}

	public static String forGenre(long genreId) {
		return ContentUris.withAppendedId(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreId).toString();
	}
}
