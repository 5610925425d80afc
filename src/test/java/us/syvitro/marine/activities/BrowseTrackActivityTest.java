package us.syvitro.marine.activities;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.playlists.PlaylistManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.syvitro.marine.activities.Screens.*;

/** The track list of an album, artist, genre, playlist, folder or built-in list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTrackActivityTest {

    @Before
    public void setUp() {
        TestHost.library();
        TestHost.service();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private static BrowseTrackActivity open(Intent intent) {
        return start(BrowseTrackActivity.class, intent);
    }

    private static String text(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    private static long idOf(Intent intent) {
        return intent.getLongExtra("id", -1);
    }

    private static long find(android.net.Uri uri, String name) {
        Cursor cursor = TestHost.app().getContentResolver().query(uri, new String[]{"_id"}, "name=?", new String[]{name}, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    @Test
    public void albumHeaderPlaysShufflesQueuesAndSorts() throws Exception {
        BrowseTrackActivity activity = open(new Intent().putExtra("album_id", 10L).putExtra("album", "First Dawn")
                .putExtra("artist", "Aurora Fields"));
        IMusicService service = activity.getService();
        View header = list(activity).getChildAt(0);
        assertEquals(Arrays.asList("First Dawn", "Aurora Fields", "2 songs"), Arrays.asList(text(header, R.id.header_title),
                text(header, R.id.header_subtitle), text(header, R.id.header_count)));
        assertEquals("First Dawn", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Morning Light", "Open Road"), rows(activity, R.id.row_title));

        header.findViewById(R.id.albumart).performClick();
        idle();
        assertEquals(Arrays.asList(1L, 2L), ids(service.getQueue()));
        assertTrue(service.isPlaying());
        // A tap on a row plays the list from that row.
        row(activity, "Open Road").performClick();
        idle();
        assertEquals(Arrays.asList(1L, 2L), ids(service.getQueue()));
        assertEquals(2L, service.getAudioId());
        header.findViewById(R.id.option).performClick();
        choose("Add to queue");
        assertEquals(Arrays.asList(1L, 2L, 1L, 2L), ids(service.getQueue()));
        header.findViewById(R.id.option).performClick();
        choose("Play next");
        assertEquals(Arrays.asList(1L, 2L, 1L, 2L, 1L, 2L), ids(service.getQueue()));
        header.findViewById(R.id.play).performClick();
        idle();
        assertEquals(Arrays.asList(1L, 2L), sortedIds(service.getQueue()));

        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        idle();
        assertEquals(Arrays.asList("Open Road", "Morning Light"), rows(activity, R.id.row_title));
    }

    @Test
    public void eachKindOfListShowsItsTracks() {
        PlaylistManager lists = PlaylistManager.getInstance(TestHost.app());
        lists.addTrack(3);
        lists.addFavorite(5);
        lists.setRating(4, 5f);
        long jazz = find(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "Jazz");
        long roadTrip = find(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "Road Trip");
        Object[][] cases = {
                {new Intent().putExtra("artist_id", 2L).putExtra("artist", "Brass Lanterns"), "All songs of Brass Lanterns",
                        "Copper Sky", "Slow Tide"},
                {new Intent().putExtra("genre_id", jazz).putExtra("genre", "Jazz"), "All songs of Jazz",
                        "Blue Hour", "Copper Sky", "Slow Tide"},
                {new Intent().putExtra("playlist_id", roadTrip).putExtra("playlist", "Road Trip"), "All songs of Road Trip",
                        "Blue Hour", "Copper Sky", "Open Road"},
                {new Intent().putExtra("folder_path", new File(TestHost.path(4)).getParent()).putExtra("folder", "Copper Sky"),
                        new File(TestHost.path(4)).getParent(), "Copper Sky", "Slow Tide"},
                {new Intent().putExtra("playlist_id", -1L), null, "Blue Hour", "Copper Sky", "Harbour Lights",
                        "Morning Light", "Open Road", "Slow Tide"},
                {new Intent().putExtra("playlist_id", -3L), null, "Harbour Lights"},
                {new Intent().putExtra("playlist_id", -4L), null, "Slow Tide"},
                {new Intent().putExtra("playlist_id", -5L), null, "Copper Sky"},
        };
        for (Object[] c : cases) {
            BrowseTrackActivity activity = open((Intent) c[0]);
            List<String> expected = Arrays.asList(Arrays.copyOfRange(c, 2, c.length, String[].class));
            assertEquals(expected, sorted(rows(activity, R.id.row_title)));
            if (c[1] != null) {
                assertEquals(c[1], text(list(activity).getChildAt(0), R.id.header_subtitle));
            }
            closeAll();
        }
        // The recently added list puts the newest first.
        assertEquals(Arrays.asList("Blue Hour", "Slow Tide", "Copper Sky", "Harbour Lights", "Open Road", "Morning Light"),
                rows(open(new Intent().putExtra("playlist_id", -2L)), R.id.row_title));
    }

    @Test
    public void rowMenusAndMultiSelectActOnTheirSongs() throws Exception {
        PlaylistManager.getInstance(TestHost.app()).addFavorite(5);
        PlaylistManager.getInstance(TestHost.app()).addFavorite(6);
        BrowseTrackActivity activity = open(new Intent().putExtra("playlist_id", -4L).putExtra("playlist", "Favorites"));
        IMusicService service = activity.getService();
        row(activity, "Slow Tide").findViewById(R.id.row_menu).performClick();
        choose("Play");
        assertEquals(Arrays.asList(5L), ids(service.getQueue()));
        row(activity, "Blue Hour").findViewById(R.id.row_menu).performClick();
        choose("Add to queue");
        assertEquals(Arrays.asList(5L, 6L), ids(service.getQueue()));
        row(activity, "Blue Hour").findViewById(R.id.row_menu).performClick();
        choose("Go to artist");
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseAlbumActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(3L, artist.getLongExtra("artist_id", -1));
        // Remove takes the song off the favourites.
        row(activity, "Blue Hour").findViewById(R.id.row_menu).performClick();
        choose("Remove from list");
        assertEquals(Arrays.asList(5L), ids(PlaylistManager.getInstance(activity).getFavorites()));
        assertEquals(Arrays.asList("Slow Tide"), rows(activity, R.id.row_title));

        // Multi-select: a long press starts it, taps add rows, select all counts the songs only.
        closeAll();
        activity = open(new Intent().putExtra("playlist_id", -1L));
        service.clearQueue();
        row(activity, "Morning Light").performLongClick();
        idle();
        assertEquals("1 selected", selectionBar(activity).getTitle());
        row(activity, "Open Road").performClick();
        assertEquals("2 selected", selectionBar(activity).getTitle());
        chooseSelectionAction(activity, "Add to queue");
        assertEquals(Arrays.asList(1L, 2L), sortedIds(service.getQueue()));
        assertNull(selectionBar(activity));
        row(activity, "Blue Hour").performLongClick();
        idle();
        chooseSelectionAction(activity, "Select all");
        assertEquals("6 selected", selectionBar(activity).getTitle());
        chooseSelectionAction(activity, "Play next");
        assertEquals(8, service.getQueueSize());
    }

}
