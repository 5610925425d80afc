/*
 * Manages MediaStore audio playlists for the screens. A picker dialog lists the existing playlists
 * after a leading "new playlist" entry. Picking an existing playlist appends the songs straight
 * away; picking the first entry asks for a name, creates the playlist, then appends. Appending,
 * removing and deleting each write through the ContentResolver and then send broadcasts so that
 * open lists reload. Song ids come from the caller or from MusicUtils lookups by artist or album.
 * Queries and writes run synchronously, either in the caller or in dialog click handlers.
 */
package us.syvitro.marine.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.prefs.ToastUtils;
import us.syvitro.utils.MusicUtils;

/** Adding songs to MediaStore playlists through a picker, removing them, deleting playlists. */
public final class PlaylistUtils {

    private PlaylistUtils() {
    }

    public static void addSongToPlaylist(Activity activity, long audioId) {
        addToPlaylist(activity, new long[]{audioId});
    }

    public static void addArtistToPlaylist(Activity activity, long artistId) {
        addToPlaylist(activity, MusicUtils.getSongListForArtist(activity, artistId));
    }

    public static void addAlbumToPlaylist(Activity activity, long albumId) {
        addToPlaylist(activity, MusicUtils.getSongListForAlbum(activity, albumId));
    }

    /** Lets the user pick a playlist, or make a new one (the first entry), and adds the songs to it. */
    public static void addToPlaylist(final Activity activity, final long[] ids) {
        // A null id list, which the artist or album lookup may return, shows no dialog at all. An
        // empty array still shows the dialog, and adding it inserts zero rows.
        if (ids == null) {
            return;
        }
        final List<Long> playlistIds = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // Entry 0 is the create choice, so names runs one ahead of playlistIds. Picking item 3
        // means playlistIds.get(2) and names.get(3).
        names.add(activity.getString(R.string.new_playlist));
        final Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indices follow the order of the projection: 0 is _ID and 1 is NAME.
                playlistIds.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
            // The cursor is closed before the dialog shows; the click listener keeps only the
            // copied lists.
            cursor.close();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_playlist)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            createPlaylist(activity, ids);
                        } else {
                            addToPlaylist(activity, ids, playlistIds.get(which - 1), names.get(which));
                        }
                    }
                })
                .show();
    }

    /** Asks for a name, creates the playlist and adds the songs to it. */
    private static void createPlaylist(final Activity activity, final long[] ids) {
        final EditText nameField = new EditText(activity);
        nameField.setHint(R.string.playlist_name);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.new_playlist)
                .setView(nameField)
                .setPositiveButton(R.string.create_playlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so an empty or blank entry closes the dialog
                        // without creating anything.
                        final String name = nameField.getText().toString().trim();
                        if (name.isEmpty()) {
                            return;
                        }
                        final ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, name);
                        // insert returns the new row's URI, and its last path segment is the new
                        // playlist id. A null URI leaves the songs unadded and shows no message.
                        final Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            addToPlaylist(activity, ids, Long.parseLong(uri.getLastPathSegment()), name);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Appends the songs after the playlist's last entry, then tells how many went in. */
    private static void addToPlaylist(Context context, long[] ids, long playlistId, String name) {
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int order = 0;
        final Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Sorted by PLAY_ORDER descending, the first row holds the highest order, so new
                // songs start one past it. With orders 0 to 4 present, order becomes 5 and three
                // songs get 5, 6 and 7. An empty playlist starts at 0.
                order = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        final ContentValues[] rows = new ContentValues[ids.length];
        // Nothing checks whether a song is already in the playlist, so adding it again makes a
        // second entry.
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order + i);
        }
        // bulkInsert returns how many rows it inserted, and the toast shows that count together
        // with the playlist name.
        final int added = context.getContentResolver().bulkInsert(uri, rows);
        ToastUtils.show(context, context.getString(R.string.songs_added_to_playlist, added, name), Toast.LENGTH_SHORT);
        // The open track list reloads on it, as after a removal.
        context.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
        refreshPlaylists(context);
    }

    /** Removes every entry of the song from the playlist; the open track list reloads on the broadcast. */
    public static void removeFromPlaylist(Context context, long audioId, long playlistId) {
        // The selection matches on AUDIO_ID alone, so every duplicate entry of the song is removed
        // in the one call.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(audioId)});
        context.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
        refreshPlaylists(context);
    }

    /** A dialog that, once confirmed, deletes the playlist and then calls back. */
    public static Dialog createDeleteDialog(final Activity activity, final long playlistId, String name,
                                            final FinishCallback callback) {
        // Built with create() rather than show(), so the caller decides when to display it.
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.delete_playlist_message, name))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the playlist row by _ID. The callback runs after both the delete
                        // and the broadcast, and it must be non-null once the user confirms.
                        activity.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
                        refreshPlaylists(activity);
                        callback.onFinished();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Tells the playlist lists to reload (names and counts). */
    public static void refreshPlaylists(Context context) {
        // This is a separate action from the track-list reload, which is why addToPlaylist and
        // removeFromPlaylist send both broadcasts.
        context.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_INTENT"));
    }

    /**
     * Implemented by the caller of createDeleteDialog to react once the playlist is gone.
     */
    public interface FinishCallback {
        void onFinished();
    }
}
