/*
 * With a playlist id, the loader queries that playlist's members in the playlist sort order and
 * applies no other filter. Otherwise it queries a genre's members or all external media. It adds
 * one AND clause per non-null filter, with the arguments in the same order, and sorts by the album
 * song order. MusicUtils.getSongs receives the URI, the id column, the where text, the arguments
 * and the sort order.
 */
package us.syvitro.loaders;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.model.Song;
import us.syvitro.prefs.Settings;
import us.syvitro.utils.MusicUtils;

/** The tracks of a playlist, or those of an artist, album, genre or folder (the filters given). */
public class PlaylistTracksLoader extends BaseLoader<List<Song>> {
    /**
     * Each filter is a boxed Long so that null can mean no filter.
     */
    private final Long artistId;
    private final Long albumId;
    private final Long playlistId;
    private final Long genreId;
    private final Long extraArtistId;
    private final String folderPath;

    public PlaylistTracksLoader(Context context, Long artistId, Long albumId, Long playlistId, Long genreId,
                                Long extraArtistId, String folderPath) {
        super(context);
        this.artistId = artistId;
        this.albumId = albumId;
        this.playlistId = playlistId;
        this.genreId = genreId;
        // BrowseTrackActivity passes -1 when it has no artist.
        this.extraArtistId = extraArtistId != null && extraArtistId < 0 ? null : extraArtistId;
        this.folderPath = folderPath;
    }

    @Override
    public List<Song> loadInBackground() {
        final Context context = getContext();
        final Settings settings = Settings.getInstance(context);
        final List<String> args = new ArrayList<>();
        // A playlist takes precedence; all other filters are ignored in this case.
        if (playlistId != null) {
            // Member rows have their own _ID, so AUDIO_ID is the column that holds the track id.
            // The argument list is still empty here.
            return MusicUtils.getSongs(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID, null, args, settings.getPlaylistSongSortOrder());
        }
        // A genre only narrows the source rows; the clauses below still apply to it.
        final Uri uri = genreId != null ? MediaStore.Audio.Genres.Members.getContentUri("external", genreId)
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The always-true "1=1" lets every clause start with " AND "; with no filters it matches
        // every row.
        final StringBuilder where = new StringBuilder("1=1");
        if (artistId != null) {
            where.append(" AND " + MediaStore.Audio.Media.ARTIST_ID + "=?");
            // Arguments are added in the same order as their ? placeholders.
            args.add(String.valueOf(artistId));
        }
        if (albumId != null) {
            where.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "=?");
            args.add(String.valueOf(albumId));
        }
        // When artistId is also set, both ARTIST_ID clauses must hold, so differing values match
        // no row.
        if (extraArtistId != null) {
            where.append(" AND " + MediaStore.Audio.Media.ARTIST_ID + "=?");
            args.add(String.valueOf(extraArtistId));
        }
        if (folderPath != null) {
            // The folder's own files, not those of its subfolders.
            where.append(" AND " + MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?");
            args.add(folderPath + "/%");
            // Example for /music/rock: /music/rock/a.mp3 matches only the first pattern and is
            // kept. /music/rock/live/b.mp3 matches both patterns and is dropped.
            args.add(folderPath + "/%/%");
        }
        // Here _ID of the media or genre-member rows is used as the track id column.
        return MusicUtils.getSongs(context, uri, MediaStore.Audio.Media._ID, where.toString(), args,
                settings.getAlbumSongSortOrder());
    }
}
