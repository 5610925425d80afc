package us.syvitro.marine.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.ankit.musicplayer.xenon.R;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.marine.adapters.TrackAdapter;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.syvitro.marine.activities.Screens.*;

/** A playlist's tracks: play, reorder, remove, sort, add tracks, and the empty playlist's delete. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTrackActivityTest {
    private long roadTrip;

    @Before
    public void setUp() {
        TestHost.library();
        TestHost.service();
        roadTrip = newPlaylist(null);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** The id of a new playlist, or of Road Trip for null. */
    private static long newPlaylist(String name) {
        if (name != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            return Long.parseLong(TestHost.app().getContentResolver()
                    .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
        }
        Cursor cursor = TestHost.app().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    private Uri members() {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", roadTrip);
    }

    private List<Long> memberIds() {
        Cursor cursor = TestHost.app().getContentResolver().query(members(), new String[]{"audio_id"}, null, null, "play_order");
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    private PlaylistTrackActivity open(long id, String name) {
        return start(PlaylistTrackActivity.class, new Intent().putExtra("playlist_id", id).putExtra("playlist", name));
    }

    @Test
    public void rowsPlayMoveSwipeAndSort() throws Exception {
        PlaylistTrackActivity activity = open(roadTrip, "Road Trip");
        IMusicService service = activity.getService();
        assertEquals("Road Trip - 3 songs", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Open Road", "Copper Sky", "Blue Hour"), rows(activity, R.id.track_title));

        row(activity, "Copper Sky").findViewById(R.id.track_container).performClick();
        idle();
        assertEquals(Arrays.asList(2L, 4L, 6L), ids(service.getQueue()));
        assertEquals(4L, service.getAudioId());
        activity.findViewById(R.id.option).performClick();
        choose("Add to queue");
        assertEquals(6, service.getQueueSize());

        // Dropping a dragged row moves it in the playlist.
        activity.adapter.onMoveItem(0, 2);
        assertEquals(Arrays.asList(4L, 6L, 2L), memberIds());
        assertEquals(Arrays.asList("Copper Sky", "Blue Hour", "Open Road"), rows(activity, R.id.track_title));
        // A swipe takes the row off the playlist.
        TrackAdapter.ViewHolder first = (TrackAdapter.ViewHolder) list(activity).findViewHolderForAdapterPosition(0);
        activity.adapter.onSwipeItem(first, 0, SwipeableItemConstants.RESULT_SWIPED_LEFT).performAction();
        assertEquals(Arrays.asList(6L, 2L), memberIds());
        assertEquals("Road Trip - 2 songs", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_az);
        idle();
        assertEquals(Arrays.asList("Blue Hour", "Open Road"), rows(activity, R.id.track_title));
    }

    @Test
    public void duplicatesGoAndPickedTracksAreAdded() {
        ContentValues again = new ContentValues();
        again.put("audio_id", 4L);
        again.put("play_order", 3);
        TestHost.app().getContentResolver().insert(members(), again);
        PlaylistTrackActivity activity = open(roadTrip, "Road Trip");
        assertEquals(4, rows(activity, R.id.track_title).size());
        shadowOf(activity).clickMenuItem(R.id.remove_duplicate);
        idle();
        assertEquals("1 duplicates removed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2L, 4L, 6L), memberIds());
        assertEquals(3, rows(activity, R.id.track_title).size());

        shadowOf(activity).clickMenuItem(R.id.menu_add_song);
        AddTracksToPlaylistActivity picker = start(AddTracksToPlaylistActivity.class, shadowOf(activity).getNextStartedActivity());
        ListView tracks = (ListView) picker.findViewById(R.id.list);
        for (int i = 0; i < tracks.getCount(); i++) {
            if ("Morning Light".equals(((Song) tracks.getItemAtPosition(i)).getTitle())) {
                tracks.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.input_button).performClick();
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(2L, 4L, 6L, 1L), memberIds());
        assertEquals(4, rows(activity, R.id.track_title).size());
    }

    @Test
    public void anEmptyPlaylistOffersItsTracksOrItsDeletion() {
        long empty = newPlaylist("Empty");
        PlaylistTrackActivity activity = open(empty, "Empty");
        assertTrue(activity.findViewById(R.id.empty).isShown());
        activity.findViewById(R.id.btn_add_tracks).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTracksToPlaylistActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(empty, add.getLongExtra("playlist_id", -1));

        activity.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_id=?", new String[]{String.valueOf(empty)}, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
