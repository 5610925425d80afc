/*
 * Robolectric tests of the track list screen. Each test starts the screen through
 * BrowseScreens.start, with extras naming what to list. It then reads row and header text and acts
 * through clicks, popup menus and the selection bar. Results are checked against the service's
 * queue and current id, and against the favourites PlaylistManager keeps. The ids and titles come
 * from the sample library loaded before each test.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import us.syvitro.TestHost;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.support.ActionModeController;
import us.syvitro.playlists.PlaylistManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The track list of an album, artist, genre, playlist, folder or built-in list. */
public class BrowseTrackActivityTest extends BrowseScreens {

    /**
     * Reads a text view of the header row by its id.
     */
    private static String text(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    @Test
    public void albumHeaderPlaysShufflesQueuesAndSorts() throws Exception {
        BrowseTrackActivity activity = start(BrowseTrackActivity.class, new Intent().putExtra("album_id", 10L)
                .putExtra("album", "First Dawn").putExtra("artist", "Aurora Fields"));
        // The header is the recycler's first child. rows reads only row_title views, so the header
        // is not among the titles.
        View header = list(activity).getChildAt(0);
        assertEquals("First Dawn|Aurora Fields|2 songs", text(header, R.id.header_title) + "|"
                + text(header, R.id.header_subtitle) + "|" + text(header, R.id.header_count));
        assertEquals(Arrays.asList("Morning Light", "Open Road"), rows(activity, R.id.row_title));

        // A tap on the album art plays the album, queueing its two songs in list order: 1 is
        // Morning Light, 2 is Open Road.
        header.findViewById(R.id.albumart).performClick();
        idle();
        assertArrayEquals(new long[]{1, 2}, service.getQueue());
        row(activity, "Open Road").performClick();
        idle();
        // Tapping a row plays that song, here id 2.
        assertEquals(2L, service.getAudioId());
        header.findViewById(R.id.option).performClick();
        // Add to queue appends the album's songs after the current queue, so 1 and 2 appear twice.
        choose("Add to queue");
        assertArrayEquals(new long[]{1, 2, 1, 2}, service.getQueue());
        header.findViewById(R.id.play).performClick();
        idle();
        // Play replaces the queue with each song once, in an order the test does not fix; hence
        // the sort.
        assertArrayEquals(new long[]{1, 2}, sorted(service.getQueue()));

        // Sorting Z to A through the options menu reverses the two titles.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        idle();
        assertEquals(Arrays.asList("Open Road", "Morning Light"), rows(activity, R.id.row_title));
    }

    @Test
    public void eachKindOfListShowsItsTracks() throws Exception {
        PlaylistManager lists = PlaylistManager.getInstance(TestHost.app());
        // Played songs go to list -3, last played first.
        service.open(new long[]{2, 3}, IMusicService.NOW, 0);
        service.next();
        // Song 5, Slow Tide, and song 4, Copper Sky, are the only entries of the -4 and -5 cases
        // below.
        lists.addFavorite(5);
        lists.setRating(4, 5f);
        // Parent folder of song 4's file; the folder case lists Copper Sky and Slow Tide under it.
        String folder = new File(TestHost.path(4)).getParent();
        // Each case holds the intent, then the expected header subtitle (or null where none is
        // checked), then the titles in the order shown.
        Object[][] cases = {
                {new Intent().putExtra("artist_id", 2L).putExtra("artist", "Brass Lanterns"), "All songs of Brass Lanterns",
                        "Copper Sky", "Slow Tide"},
                {new Intent().putExtra("genre_id", JAZZ).putExtra("genre", "Jazz"), "All songs of Jazz", "Blue Hour", "Copper Sky", "Slow Tide"},
                {new Intent().putExtra("playlist_id", ROAD_TRIP).putExtra("playlist", "Road Trip"), "All songs of Road Trip", "Open Road", "Copper Sky", "Blue Hour"},
                {new Intent().putExtra("folder_path", folder), folder, "Copper Sky", "Slow Tide"},
                {new Intent().putExtra("playlist_id", -1L), null, "Blue Hour", "Copper Sky", "Harbour Lights",
                        "Morning Light", "Open Road", "Slow Tide"},
                {new Intent().putExtra("playlist_id", -2L), null, "Blue Hour", "Slow Tide", "Copper Sky",
                        "Harbour Lights", "Open Road", "Morning Light"},
                {new Intent().putExtra("playlist_id", -3L), null, "Harbour Lights", "Open Road"},
                {new Intent().putExtra("playlist_id", -4L), null, "Slow Tide"},
                {new Intent().putExtra("playlist_id", -5L), null, "Copper Sky"},
        };
        // One screen at a time: closeAll destroys each one before the next starts, so only the
        // current screen's loaders keep idle waiting.
        for (Object[] c : cases) {
            BrowseTrackActivity activity = start(BrowseTrackActivity.class, (Intent) c[0]);
            // copyOfRange keeps the titles that follow the first two entries.
            assertEquals(Arrays.asList(Arrays.copyOfRange(c, 2, c.length)), rows(activity, R.id.row_title));
            if (c[1] != null) {
                assertEquals(c[1], text(list(activity).getChildAt(0), R.id.header_subtitle));
            }
            closeAll();
        }
    }

    @Test
    public void rowMenusAndMultiSelectActOnTheirSongs() throws Exception {
        PlaylistManager.getInstance(TestHost.app()).addFavorite(5);
        PlaylistManager.getInstance(TestHost.app()).addFavorite(6);
        // List -4 holds the favourites, here songs 5 and 6: Slow Tide and Blue Hour.
        BrowseTrackActivity activity = start(BrowseTrackActivity.class, new Intent().putExtra("playlist_id", -4L));
        row(activity, "Slow Tide").findViewById(R.id.row_menu).performClick();
        // Play from the row menu replaces the queue with that single song.
        choose("Play");
        assertArrayEquals(new long[]{5}, service.getQueue());
        // Remove takes the song off the favourites.
        row(activity, "Blue Hour").findViewById(R.id.row_menu).performClick();
        choose("Remove from list");
        assertArrayEquals(new long[]{5}, PlaylistManager.getInstance(activity).getFavorites());
        // The removed row leaves the list without the screen being restarted.
        assertEquals(Arrays.asList("Slow Tide"), rows(activity, R.id.row_title));
        closeAll();

        // A long press starts the selection, a tap adds a row, select all counts the songs only.
        activity = start(BrowseTrackActivity.class, new Intent().putExtra("playlist_id", -1L));
        row(activity, "Morning Light").performLongClick();
        row(activity, "Open Road").performClick();
        idle();
        // The bar's title carries the count of selected rows.
        assertEquals("2 selected", selectionBar(activity).getTitle());
        chooseSelectionAction(activity, "Add to queue");
        // Songs 1 and 2 join the queue that still holds song 5 from the row menu above, since the
        // service outlives the screens.
        assertArrayEquals(new long[]{1, 2, 5}, sorted(service.getQueue()));
        row(activity, "Blue Hour").performLongClick();
        idle();
        chooseSelectionAction(activity, "Select all");
        // Six selected matches the six titles that the eachKind test expects for list -1.
        assertEquals("6 selected", selectionBar(activity).getTitle());
    }

    @Test
    public void aSelectionBarClosedByTheUserComesBackWithTheNextSelection() {
        BrowseTrackActivity activity = start(BrowseTrackActivity.class, new Intent().putExtra("playlist_id", -1L));
        // This controller is built here, not through the screen's list, and drives the bar
        // directly with counts.
        ActionModeController selection = new ActionModeController(null);
        selection.updateSelection(activity, 1);
        idle();
        // The bar's close button is the way a user dismisses it.
        selectionBar(activity).findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        idle();
        assertNull(selectionBar(activity));
        selection.updateSelection(activity, 2);
        idle();
        // A later count shows the bar again with the new title, rather than leaving it dismissed.
        assertEquals("2 selected", selectionBar(activity).getTitle());
    }
}
