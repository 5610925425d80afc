package us.syvitro.loaders;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.model.Song;
import us.syvitro.playlists.PlaylistManager;
import us.syvitro.prefs.Settings;
import us.syvitro.utils.MusicUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The built-in lists and the PlaylistTracksLoader filters give the right songs in the chosen order,
 * without the hidden song (Morning Light, 1) or the excluded folder (Cedar Lane: Blue Hour, 6).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackListsTest {
    private Context context;

    @Before
    public void setUp() {
        TestHost.library();
        context = TestHost.app();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.addIgnoredSong(song(1), activity, false);
        Settings.addExcludedFolder(new File(TestHost.musicDir(), "Cedar Lane").getPath(), context);
        // The chosen orders (the defaults); each test changes one and checks it applies.
        Settings settings = Settings.getInstance(context);
        settings.putString("song_sort_order", "title_key");
        settings.putString("album_song_sort_order", "track, title_key");
        settings.putString("playlist_song_sort_order", "play_order");
    }

    private Song song(long id) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Song.PROJECTION, "_id=?", new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        Song song = Song.fromCursor(cursor);
        cursor.close();
        return song;
    }

    private static long[] ids(List<Song> songs) {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).getId();
        }
        return ids;
    }

    private long[] filter(Long artist, Long album, Long playlist, Long genre, Long extraArtistId, String folder) {
        return ids(new PlaylistTracksLoader(context, artist, album, playlist, genre, extraArtistId, folder).loadInBackground());
    }

    private long playlistId() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    @Test
    public void builtInListsInOrderWithoutHiddenSongs() {
        // All (title order) and recently added.
        assertArrayEquals(new long[]{4, 3, 2, 5}, ids(new AllTracksLoader(context).loadInBackground()));
        assertArrayEquals(new long[]{5, 4, 3, 2}, ids(new RecentTracksLoader(context).loadInBackground()));
        assertArrayEquals(new long[]{5, 4, 3, 2}, MusicUtils.getLastAddedSongs(context));

        // The app's own lists: last added first; top rated: highest first, a 0 rating drops a song.
        PlaylistManager manager = PlaylistManager.getInstance(context);
        for (long id : new long[]{2, 1, 6, 5, 3}) {
            manager.addRecentlyPlayed(id);
        }
        manager.addRecentlyPlayed(2);
        manager.removeRecentlyPlayed(5);
        assertArrayEquals(new long[]{2, 3}, ids(new ArtistTracksLoader(context, 0).loadInBackground()));
        for (long id : new long[]{4, 1, 6, 3}) {
            manager.addFavorite(id);
        }
        assertArrayEquals(new long[]{3, 4}, ids(new FavoriteTracksLoader(context, 0).loadInBackground()));
        assertArrayEquals(new long[]{3, 4}, MusicUtils.getFavoriteSongs(context));
        manager.setRating(2, 3f);
        manager.setRating(5, 4.5f);
        manager.setRating(1, 5f);
        manager.setRating(3, 4f);
        manager.setRating(4, 2f);
        manager.setRating(4, 0f);
        assertArrayEquals(new long[]{5, 3, 2}, ids(new TopRatedLoader(context).loadInBackground()));
        assertEquals(4.5f, manager.getRating(5), 0f);

        // The chosen song order applies to list -1.
        Settings.getInstance(context).putString("song_sort_order", "duration DESC");
        assertArrayEquals(new long[]{5, 3, 2, 4}, ids(new AllTracksLoader(context).loadInBackground()));
    }

    @Test
    public void filtersInOrderWithoutHiddenSongs() {
        // Artist, album, genre and folder: album song order (track, then title).
        assertArrayEquals(new long[]{3, 2}, filter(1L, null, null, null, null, null));
        assertArrayEquals(new long[]{2}, filter(null, 10L, null, null, null, null));
        assertArrayEquals(new long[]{4, 5}, filter(null, null, null, 2L, null, null));
        String folder = new File(TestHost.musicDir(), "Brass Lanterns/Copper Sky").getPath();
        assertArrayEquals(new long[]{4, 5}, filter(null, null, null, null, null, folder));
        // A folder lists its own files only, not its subfolders'.
        assertArrayEquals(new long[0], filter(null, null, null, null, null, new File(TestHost.musicDir(), "Brass Lanterns").getPath()));
        // BrowseTrackActivity passes -1 as the second artist when it has none.
        assertArrayEquals(new long[]{4, 5}, filter(null, 20L, null, null, -1L, null));
        // A playlist: play order, or the chosen playlist order.
        assertArrayEquals(new long[]{2, 4}, filter(null, null, playlistId(), null, null, null));
        Settings.getInstance(context).putString("playlist_song_sort_order", "title_key");
        assertArrayEquals(new long[]{4, 2}, filter(null, null, playlistId(), null, null, null));
        Settings.getInstance(context).putString("album_song_sort_order", "title_key DESC");
        assertArrayEquals(new long[]{2, 3}, filter(1L, null, null, null, null, null));
    }
}
