/*
 * Shows one kind of list chosen by the "kind" argument: songs, albums, artists, genres, playlists,
 * built-in lists or the play queue. onViewCreated registers a receiver for the common refresh
 * broadcasts plus that kind's own, and every such broadcast rebuilds all rows through refresh.
 * refresh loads songs or the queue into songs, or reads rows straight from MediaStore. Tapping a
 * row plays a song, jumps in the queue or opens the matching browse activity with the row's id and
 * title.
 */
package us.syvitro.marine.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.activities.PlaylistTrackActivity;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.model.Song;
import us.syvitro.prefs.Settings;

/**
 * One page of the library or now-playing tabs: the songs, albums, artists, genres, playlists,
 * built-in lists or play queue, each row opening its browse screen.
 */
public class LibraryPage extends ListFragment {

    /**
     * These values index ACTIONS and the KINDS table of LibraryFragment, so their order matters.
     */
    public static final int SONGS = 0, ALBUMS = 1, ARTISTS = 2, GENRES = 3, PLAYLISTS = 4, LISTS = 5, QUEUE = 6;

    /**
     * Prefix joined to the service's action names below.
     */
    private static final String SERVICE = "MusicServicecom.example.musicplayer.xenon.";

    /** The broadcasts that reload a page of each kind, besides the ones every page takes. */
    private static final String[][] ACTIONS = {
            {"refresh_track"}, {}, {"refresh_artist"}, {"refresh_genre"},
            {"Main1.UPDATE_PLAYLIST_INTENT", "Main1.UPDATE_PLAYLIST_TRACK"}, {"Main1.UPDATE_PLAYLIST_INTENT"},
            {SERVICE + "META_CHANGED", SERVICE + "QUEUE_CHANGED"}};

    private int kind;
    private RowAdapter adapter;
    /**
     * Filled only for SONGS and QUEUE, in row order, so a row position is also an index here.
     */
    private final List<Song> songs = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static LibraryPage newInstance(int kind) {
        LibraryPage page = new LibraryPage();
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        kind = getArguments().getInt("kind");
        adapter = new RowAdapter(getActivity(), new ArrayList<RowAdapter.Row>());
        setListAdapter(adapter);
        // Actions that reload every kind of page.
        IntentFilter filter = new IntentFilter("player.refresh");
        filter.addAction("Main1.LIST_CHANGED");
        filter.addAction(SERVICE + "REFRESH");
        for (String action : ACTIONS[kind]) {
            filter.addAction(action);
        }
        // Unregistered in onDestroyView, so the receiver lives exactly as long as the view.
        getActivity().registerReceiver(receiver, filter);
        refresh();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /** Reads the rows again from MediaStore (or the service, for the queue). */
    void refresh() {
        Settings settings = Settings.getInstance(getActivity());
        // Both lists are cleared so a reload replaces the rows instead of appending to them.
        adapter.clear();
        songs.clear();
        switch (kind) {
            case SONGS:
                // The loader is called directly, so the tracks are read on the calling thread.
                songs.addAll(new AllTracksLoader(getActivity()).loadInBackground());
                break;
            case QUEUE:
                songs.addAll(queue());
                break;
            case ALBUMS:
                query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id", "album", "artist"},
                        settings.getAlbumSortOrder());
                break;
            case ARTISTS:
                query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{"_id", "artist", "number_of_tracks"},
                        settings.getArtistSortOrder());
                break;
            case GENRES:
                query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"}, "name");
                break;
            case PLAYLISTS:
                query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"}, "name");
                break;
            // Also reached for LISTS.
            default:
                // The built-in lists, by the ids BrowseTrackActivity reads.
                int[] names = {R.string.list_all_songs, R.string.playlist_last_added, R.string.list_recently_played,
                        R.string.playlist_favorites, R.string.list_top_rated};
                // Without show_top_rated, the last entry (top rated) is left out.
                int count = settings.getBoolean("show_top_rated", false) ? 5 : 4;
                for (int i = 0; i < count; i++) {
                    // Ids are negative, -1 to -5 in the order of names; the click handler passes
                    // them on as playlist_id.
                    adapter.add(new RowAdapter.Row(-1 - i, getString(names[i]), null, R.drawable.library_row_icon));
                }
        }
        // For the MediaStore kinds, songs is empty and adds nothing here.
        for (Song song : songs) {
            adapter.add(new RowAdapter.Row(song.getId(), song.getTitle(), song.getArtist(), R.drawable.library_row_icon));
        }
    }

    private void query(Uri uri, String[] columns, String sortOrder) {
        Settings settings = Settings.getInstance(getActivity());
        // The loop reads columns by position: 0 is _id, 1 the title, 2 the artist or track count.
        Cursor cursor = getActivity().getContentResolver().query(uri, columns, null, null, sortOrder);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String title = cursor.getString(1);
            // && binds tighter than ||, so an artist is skipped if it is the unknown marker with
            // hide_unknown_artist on, or has fewer than 2 tracks with hide_small_artist on.
            if (kind == ARTISTS && (settings.getBoolean("hide_unknown_artist", false) && MediaStore.UNKNOWN_STRING.equals(title)
                    || settings.getBoolean("hide_small_artist", false) && cursor.getInt(2) < 2)) {
                continue;
            }
            // Costs one extra members query for each genre.
            if (kind == GENRES && !settings.getBoolean("show_empty_genre", false) && isEmptyGenre(cursor.getLong(0))) {
                continue;
            }
            // Only album rows get a subtitle, the album's artist.
            adapter.add(new RowAdapter.Row(cursor.getLong(0), title, kind == ALBUMS ? cursor.getString(2) : null,
                    R.drawable.library_row_icon));
        }
        cursor.close();
    }

    private boolean isEmptyGenre(long id) {
        Cursor members = getActivity().getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", id),
                new String[]{"_id"}, null, null, null);
        // A null cursor counts as an empty genre.
        boolean empty = members == null || members.getCount() == 0;
        if (members != null) {
            members.close();
        }
        return empty;
    }

    /** The queue's songs in queue order. */
    private List<Song> queue() {
        // A null or empty queue gives an empty list without a query.
        long[] ids = EffectsUtils.getQueue(service());
        List<Song> queue = new ArrayList<>();
        if (ids == null || ids.length == 0) {
            return queue;
        }
        String[] args = new String[ids.length];
        // One placeholder per id: 3 ids give "_id IN (?,?,?)", with the ids bound as arguments.
        StringBuilder selection = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
            selection.append(i == 0 ? "?" : ",?");
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Song.PROJECTION, selection.append(')').toString(), args, null);
        List<Song> found = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            found.add(Song.fromCursor(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        // The query has no order, so songs are matched back to queue order; a repeated id adds its
        // song each time, and ids with no MediaStore row are left out.
        for (long id : ids) {
            for (Song song : found) {
                if (song.getId() == id) {
                    queue.add(song);
                }
            }
        }
        return queue;
    }

    private IMusicService service() {
        // Null when no service is bound.
        return ((PlayQueueActivity) getActivity()).getService();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        RowAdapter.Row row = adapter.getItem(position);
        Intent intent;
        switch (kind) {
            case SONGS:
                ((PlayQueueActivity) getActivity()).playOrResume(position, songs, id);
                return;
            case QUEUE:
                try {
                    // With no bound service, the tap does nothing.
                    if (service() != null) {
                        service().setQueuePosition(position);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            case ALBUMS:
                // Album rows carry the album's artist as subtitle, passed on as "artist".
                intent = new Intent(getActivity(), BrowseTrackActivity.class).putExtra("album_id", id)
                        .putExtra("album", row.title).putExtra("artist", row.subtitle);
                break;
            case ARTISTS:
                intent = new Intent(getActivity(), BrowseAlbumActivity.class).putExtra("artist_id", id)
                        .putExtra("artist", row.title);
                break;
            case GENRES:
                intent = new Intent(getActivity(), BrowseTrackActivity.class).putExtra("genre_id", id)
                        .putExtra("genre", row.title);
                break;
            case PLAYLISTS:
                intent = new Intent(getActivity(), PlaylistTrackActivity.class).putExtra("playlist_id", id)
                        .putExtra("playlist", row.title);
                break;
            default:
                // Built-in lists send their negative id as playlist_id.
                intent = new Intent(getActivity(), BrowseTrackActivity.class).putExtra("playlist_id", id)
                        .putExtra("playlist", row.title);
        }
        startActivity(intent);
    }
}
