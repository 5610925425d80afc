/*
 * Runs the playlist helpers against the test library in the shadowed MediaStore, with a bare
 * AppCompatActivity hosting the picker and naming dialogs. Private helpers look a playlist up by
 * name, click a picker entry by its label, find a dialog's text field, press dialog buttons, and
 * list broadcast actions. Results are read back with MusicUtils.getSongListForPlaylist and
 * playlistId.
 */
package us.syvitro.marine.utils;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ankit.musicplayer.xenon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.marine.activities.PlaylistTrackActivity;
import us.syvitro.utils.MusicUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding songs to a playlist through the picker, removing them, and deleting a playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestHost.library();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private long playlistId(String name) {
        // Queries the playlist by exact name; an absent playlist gives -1, which the deletion
        // check relies on.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{name}, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog picker, String name) {
        // Compares each list item with the label by equals, so the adapter items must be Strings.
        // An absent label fails the test instead of clicking nothing.
        for (int i = 0; i < picker.getListView().getCount(); i++) {
            if (name.equals(picker.getListView().getItemAtPosition(i))) {
                picker.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /**
     * Depth-first search of the view tree that returns the first EditText met, or null if there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a dialog button; the dialog runs the click from the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts() {
        // Collects the actions of every broadcast the app has sent during the test, in order.
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(TestHost.app()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void addToExistingAndNewPlaylist() {
        // Road Trip starts as {2, 4, 6}; the picked songs are appended in the order given, giving
        // {2, 4, 6, 1, 5}.
        long roadTrip = playlistId("Road Trip");
        PlaylistUtils.addToPlaylist(activity, new long[]{1, 5});
        pick(latestDialog(), "Road Trip");
        assertArrayEquals(new long[]{2, 4, 6, 1, 5}, MusicUtils.getSongListForPlaylist(activity, roadTrip));
        assertTrue(broadcasts().contains("Main1.UPDATE_PLAYLIST_INTENT"));

        // An album goes in whole; the first entry makes a new playlist.
        PlaylistUtils.addAlbumToPlaylist(activity, 20);
        // Album 20's songs, ids 4 and 5, go into the new playlist in that order.
        pick(latestDialog(), "New playlist");
        AlertDialog naming = latestDialog();
        findEditText(naming.getWindow().getDecorView()).setText("Evening");
        press(naming, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new long[]{4, 5}, MusicUtils.getSongListForPlaylist(activity, playlistId("Evening")));

        // A list with nothing selected adds nothing and asks nothing.
        ShadowDialog.reset();
        PlaylistUtils.addToPlaylist(activity, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void removeFromAndDeletePlaylist() throws InterruptedException {
        long roadTrip = playlistId("Road Trip");
        // Adds a second entry for song 4 at play order 3, so Road Trip lists 4 twice before the
        // removal.
        ContentValues again = new ContentValues();
        again.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, 4L);
        again.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 3);
        activity.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", roadTrip), again);

        // Every entry of the song goes, and the open track list is told to reload.
        PlaylistUtils.removeFromPlaylist(activity, 4, roadTrip);
        assertArrayEquals(new long[]{2, 6}, MusicUtils.getSongListForPlaylist(activity, roadTrip));
        assertTrue(broadcasts().contains("Main1.UPDATE_PLAYLIST_TRACK"));

        // An emptied playlist's screen offers to delete it: it asks first, then deletes and closes.
        PlaylistUtils.removeFromPlaylist(activity, 2, roadTrip);
        PlaylistUtils.removeFromPlaylist(activity, 6, roadTrip);
        Intent open = new Intent(activity, PlaylistTrackActivity.class).putExtra("playlist_id", roadTrip)
                .putExtra("playlist", "Road Trip");
        PlaylistTrackActivity screen = Robolectric.buildActivity(PlaylistTrackActivity.class, open).setup().get();
        // The delete button appears only after the playlist loads. Polling with real 20 ms sleeps
        // and looper idles waits up to about 2 s for it.
        for (int i = 0; i < 100 && !screen.findViewById(R.id.btn_delete).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.findViewById(R.id.btn_delete).performClick();
        // Cancelling leaves the playlist in place; confirming deletes it, after which its id
        // lookup gives -1 and its song list is null.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(roadTrip, playlistId("Road Trip"));
        screen.findViewById(R.id.btn_delete).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, playlistId("Road Trip"));
        assertNull(MusicUtils.getSongListForPlaylist(activity, roadTrip));
        assertTrue(screen.isFinishing());
    }
}
