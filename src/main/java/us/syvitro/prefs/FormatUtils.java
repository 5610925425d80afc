package us.syvitro.prefs;

/**
 * Builds the artwork keys that ArtworkLoader loads: fields joined by '|', the kind first.
 */
public final class FormatUtils {

	private FormatUtils() {
	}

	/** "artist|artistId|artist". */
	public static String getArtistKey(long artistId, String artist) {
		return "artist|" + artistId + "|" + artist;
	}

	/** "album|albumId|songId|preferOnline|artist|album|path"; the path is last, as it may hold '|'. */
	public static String getAlbumKey(boolean preferOnline, long albumId, String artist, String album, String path, long songId) {
		return "album|" + albumId + "|" + songId + "|" + preferOnline + "|" + artist + "|" + album + "|" + path;
	}
}
