/*
 * Searches the media library through a SearchLoader as the user types and lists each hit as a
 * song, album or artist. Each text change restarts loader 0, whose onCreateLoader reads the
 * current text, so only the newest query's results fill the adapter. A tapped song is played
 * through the bound music service, and albums and artists open their browse screens. The service
 * binding is made in onCreate and released in onDestroy.
 */
package us.syvitro.marine.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.marine.utils.MusicServiceUtils;
import us.syvitro.models.SearchItem;
import us.syvitro.tasks.SearchLoader;

/** Searches songs, albums and artists as the user types; a song plays, an album or artist opens its screen. */
public class SearchActivity extends AppCompatActivity implements ServiceConnection,
        LoaderManager.LoaderCallbacks<List<SearchItem>>, AdapterView.OnItemClickListener {

    /**
     * Null until the connection arrives; a song tapped before then hands null to EffectsUtils.
     */
    private IMusicService service;
    private MusicServiceUtils.ServiceToken serviceToken;
    private EditText queryText;
    private ArrayAdapter<SearchItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);
        setTitle(R.string.action_search);
        serviceToken = MusicServiceUtils.bindToService(this, this, getIntent());
        findViewById(R.id.input_button).setVisibility(View.GONE);
        queryText = (EditText) findViewById(R.id.input);
        queryText.setHint(R.string.search_hint);
        // A "query" extra fills in the field. Without one the field starts empty, because setText
        // treats null as empty text, and the first search runs with whatever the field holds.
        queryText.setText(getIntent().getStringExtra("query"));
        adapter = new ArrayAdapter<SearchItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The kind is decided by which name is set: song first, then album, otherwise
                // artist. An item with both a song and an album name counts as a song, and
                // onItemClick uses the same order.
                final View view = super.getView(position, convertView, parent);
                final SearchItem item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getSongName() != null ? item.getSongName()
                        : item.getAlbumName() != null ? item.getAlbumName() : item.getArtistName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getSongName() != null ? R.string.song
                        : item.getAlbumName() != null ? R.string.kind_album : R.string.kind_artist);
                return view;
            }
        };
        final ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restarting, instead of calling initLoader, throws the old loader away so that
                // onCreateLoader builds a new one with the changed text.
                getSupportLoaderManager().restartLoader(0, null, SearchActivity.this);
            }
        });
        // initLoader reuses an existing loader across a configuration change instead of searching
        // again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        MusicServiceUtils.unbindFromService(this, serviceToken);
        super.onDestroy();
    }

    @Override
    public Loader<List<SearchItem>> onCreateLoader(int id, Bundle args) {
        // The query is read from the field when the loader is created, so args is not used.
        return new SearchLoader(this, queryText.getText().toString());
    }

    @Override
    public void onLoadFinished(Loader<List<SearchItem>> loader, List<SearchItem> data) {
        // The results replace the list; clearing it first keeps old hits from piling up.
        adapter.clear();
        adapter.addAll(data);
    }

    @Override
    public void onLoaderReset(Loader<List<SearchItem>> loader) {
        // Empties the list so the adapter keeps nothing from a loader that has gone.
        adapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SearchItem item = adapter.getItem(position);
        if (item.getSongName() != null) {
            // Uses NOW mode with position 0, the same call that playSong makes in
            // BaseMusicServiceActivity.
            EffectsUtils.playSongs(service, new long[]{item.getId()}, IMusicService.NOW, 0);
        } else if (item.getAlbumName() != null) {
            startActivity(new Intent(this, BrowseTrackActivity.class).putExtra("album_id", item.getId())
                    .putExtra("album", item.getAlbumName()));
        } else {
            // Anything with neither a song nor an album name is treated as an artist.
            startActivity(new Intent(this, BrowseAlbumActivity.class).putExtra("artist_id", item.getId())
                    .putExtra("artist", item.getArtistName()));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IMusicService.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
