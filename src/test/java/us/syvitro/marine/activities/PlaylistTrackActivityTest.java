/*
 * Tests the playlist track screen for the Road Trip playlist against the media store, using the
 * helpers and fixture ids of BrowseScreens. Each test starts the screen with the playlist id and
 * name as extras, acts on rows, menus or dialogs, and then checks two things: the members stored
 * in the media store through members(), and the row titles the screen shows. The checks on both
 * show that the store and the list stay in step after each change.
 */
package us.syvitro.marine.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.ankit.musicplayer.xenon.R;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import us.syvitro.TestHost;
import us.syvitro.marine.adapters.TrackAdapter;
import us.syvitro.model.Song;
import us.syvitro.utils.MusicUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A playlist's tracks: play, reorder, remove, sort, add tracks, and the empty playlist's delete. */
public class PlaylistTrackActivityTest extends BrowseScreens {

    /**
     * Reads the playlist's audio ids in stored order, so assertions check what was written to the
     * media store and not only what the rows show.
     */
    private static long[] members() {
        return MusicUtils.getSongListForPlaylist(TestHost.app(), ROAD_TRIP);
    }

    @Test
    public void rowsPlayMoveSwipeAndSort() throws Exception {
        PlaylistTrackActivity activity = start(PlaylistTrackActivity.class, new Intent().putExtra("playlist_id", ROAD_TRIP)
                .putExtra("playlist", "Road Trip"));
        // The title is the playlist name followed by its track count.
        assertEquals("Road Trip - 3 songs", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Open Road", "Copper Sky", "Blue Hour"), rows(activity, R.id.track_title));
        row(activity, "Copper Sky").findViewById(R.id.track_container).performClick();
        idle();
        // Clicking the second row queues the whole playlist and starts at that row: the queue
        // stays [2, 4, 6] while the audio id is 4, Copper Sky's id.
        assertArrayEquals(new long[]{2, 4, 6}, service.getQueue());
        assertEquals(4L, service.getAudioId());

        // A dragged row dropped at the end, then a swiped row.
        activity.adapter.onMoveItem(0, 2);
        // Moving position 0 to position 2 takes id 2 from the front and puts it at the end, so the
        // others shift up: [2, 4, 6] becomes [4, 6, 2].
        assertArrayEquals(new long[]{4, 6, 2}, members());
        assertEquals(Arrays.asList("Copper Sky", "Blue Hour", "Open Road"), rows(activity, R.id.track_title));
        // After the move, position 0 holds Copper Sky (id 4), so the swipe removes id 4 and leaves
        // [6, 2].
        TrackAdapter.ViewHolder first = (TrackAdapter.ViewHolder) list(activity).findViewHolderForAdapterPosition(0);
        activity.adapter.onSwipeItem(first, 0, SwipeableItemConstants.RESULT_SWIPED_LEFT).performAction();
        assertArrayEquals(new long[]{6, 2}, members());
        // The title's count follows the removal, without restarting the screen.
        assertEquals("Road Trip - 2 songs", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_az);
        idle();
        // The A to Z sort orders the two remaining titles alphabetically.
        assertEquals(Arrays.asList("Blue Hour", "Open Road"), rows(activity, R.id.track_title));
    }

    @Test
    public void duplicatesGoAndPickedTracksAreAdded() {
        // A second member row for id 4 at play order 3 makes the stored list 2, 4, 6, 4 before the
        // screen starts.
        ContentValues again = new ContentValues();
        again.put("audio_id", 4L);
        again.put("play_order", 3);
        TestHost.app().getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", ROAD_TRIP), again);
        PlaylistTrackActivity activity = start(PlaylistTrackActivity.class, new Intent().putExtra("playlist_id", ROAD_TRIP)
                .putExtra("playlist", "Road Trip"));
        shadowOf(activity).clickMenuItem(R.id.remove_duplicate);
        // The removal runs on an AsyncTask's thread and toasts when it is done.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            // The loop gives up after 300 passes; if no toast has appeared by then, the assertion
            // below fails.
            idle();
        }
        assertEquals("1 duplicates removed", ShadowToast.getTextOfLatestToast());
        // Only the later copy goes: the first occurrences keep their order, [2, 4, 6].
        assertArrayEquals(new long[]{2, 4, 6}, members());
        assertEquals(3, rows(activity, R.id.track_title).size());

        shadowOf(activity).clickMenuItem(R.id.menu_add_song);
        // The intent the menu item started is passed to start, so the picker gets the same extras
        // the screen gave it.
        AddTracksToPlaylistActivity picker = start(AddTracksToPlaylistActivity.class, shadowOf(activity).getNextStartedActivity());
        ListView tracks = (ListView) picker.findViewById(R.id.list);
        for (int i = 0; i < tracks.getCount(); i++) {
            if ("Morning Light".equals(((Song) tracks.getItemAtPosition(i)).getTitle())) {
                // Clicks every row titled Morning Light, which is id 1 as the assertion below
                // shows.
                tracks.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.input_button).performClick();
        idle();
        assertTrue(picker.isFinishing());
        // The picked track is appended after the existing members.
        assertArrayEquals(new long[]{2, 4, 6, 1}, members());
        assertEquals(4, rows(activity, R.id.track_title).size());
        // A row's Add to playlist into this playlist shows at once.
        row(activity, "Copper Sky").findViewById(R.id.track_overflow).performClick();
        choose("Add to playlist");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // Adding skips no track that is already there: Copper Sky is a member, yet the count goes
        // from 4 to 5.
        assertEquals(5, rows(activity, R.id.track_title).size());
    }

    @Test
    public void anEmptyPlaylistOffersItsTracksOrItsDeletion() {
        // Inserting a named playlist with no members gives a Uri whose last path segment is the
        // new playlist's id.
        ContentValues values = new ContentValues();
        values.put("name", "Empty");
        Uri empty = TestHost.app().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        PlaylistTrackActivity activity = start(PlaylistTrackActivity.class,
                new Intent().putExtra("playlist_id", Long.parseLong(empty.getLastPathSegment())).putExtra("playlist", "Empty"));
        assertTrue(activity.findViewById(R.id.empty).isShown());
        activity.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Querying the playlist's own Uri returns no rows once the delete is confirmed.
        assertEquals(0, activity.getContentResolver().query(empty, null, null, null, null).getCount());
    }
}
