/*
 * onCreate reuses the browse layout, hides its text input and turns its button into the add
 * action. It then starts loader 0, whose AllTracksLoader fills the checkable list. A click counts
 * the playlist's current members to find the first free play order. It inserts one member row per
 * checked track, broadcasts the change, refreshes the playlists and finishes.
 */
package us.syvitro.marine.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.marine.utils.PlaylistUtils;
import us.syvitro.model.Song;

/** All tracks with check boxes; the checked ones are appended to the playlist of the "playlist_id" extra. */
public class AddTracksToPlaylistActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<List<Song>>, View.OnClickListener {

    private ListView list;
    private ArrayAdapter<Song> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);
        setTitle(R.string.add_tracks);
        // The shared layout's text input has no use on this screen.
        findViewById(R.id.input).setVisibility(View.GONE);
        final Button button = (Button) findViewById(R.id.input_button);
        button.setText(R.string.add_tracks);
        button.setOnClickListener(this);
        // This row layout is a checkable TextView, so the cast in getView holds and the check mark
        // follows the list's choice state.
        adapter = new ArrayAdapter<Song>(this, android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                // The row reads "Title - Artist" instead of the Song's toString.
                view.setText(getItem(position).getTitle() + " - " + getItem(position).getArtist());
                return view;
            }
        };
        list = (ListView) findViewById(R.id.list);
        // Multiple choice makes the list keep the checked positions that onClick reads.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        // initLoader reuses a running loader after a configuration change instead of querying
        // again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new AllTracksLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // Cleared first so that a reload replaces the rows instead of appending duplicates.
        adapter.clear();
        adapter.addAll(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // Drops the rows of the data the loader no longer holds.
        adapter.clear();
    }

    @Override
    public void onClick(View view) {
        final ContentResolver resolver = getContentResolver();
        // Falls back to -1 when the extra is absent.
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                getIntent().getLongExtra("playlist_id", -1));
        // New members go after the ones the playlist already has.
        final Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        // Example: a playlist with 3 members makes the checked tracks get play orders 3, 4, 5 and
        // so on.
        int order = cursor.getCount();
        cursor.close();
        final SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Positions never touched read as false in the SparseBooleanArray.
            if (checked.get(i)) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, adapter.getItem(i).getId());
                // The post-increment stores the current order and then advances it for the next
                // checked track.
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
                resolver.insert(uri, values);
            }
        }
        // Sent only after all inserts, so listeners see the whole addition at once.
        sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
        PlaylistUtils.refreshPlaylists(this);
        finish();
    }
}
