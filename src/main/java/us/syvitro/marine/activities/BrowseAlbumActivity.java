/*
 * Shows one artist's songs, picked by the "artist_id" intent extra, in a RecyclerView whose
 * adapter has a header enabled and is given an AlbumQuery. Loader 6 fills the list through a
 * PlaylistTracksLoader. Sort changes and broadcasts restart that same loader, and each finished
 * load rebuilds the query with the latest count. A scroll listener fades the action bar in as the
 * list moves and pauses adapter loading during drags. Taps play songs or open popups, and a long
 * press starts a selection action mode whose controller stays in selectionMode until cleared.
 */
package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.listeners.ItemClickListener;
import us.syvitro.listeners.ThemeItemClickListener;
import us.syvitro.listeners.TrackMenuListener;
import us.syvitro.loaders.PlaylistTracksLoader;
import us.syvitro.model.Album;
import us.syvitro.model.AlbumQuery;
import us.syvitro.model.Song;
import us.syvitro.prefs.DialogHelper;
import us.syvitro.prefs.IdUtils;
import us.syvitro.prefs.Settings;
import us.syvitro.marine.adapters.AlbumBrowseAdapter;
import us.syvitro.marine.adapters.SpaceItemDecoration;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.support.ActionModeController;
import us.syvitro.marine.utils.ActionBarUtils;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.marine.utils.IntentUtils;
import us.syvitro.marine.utils.PlaylistUtils;
import us.syvitro.marine.utils.ShortcutCreator;
import us.syvitro.marine.utils.ThemeUtils;

/**
 * Acts as the loader callback and as the item, theme and track-menu listener, so the adapter and
 * the loader both call back into this activity.
 */
public class BrowseAlbumActivity extends BaseBrowseActivity
        implements LoaderManager.LoaderCallbacks<List<Song>>, ItemClickListener,
        ThemeItemClickListener, TrackMenuListener {

    /**
     * Null when the intent has no "artist_id" or a negative one. Every play, title and playlist
     * path checks it for null before using it.
     */
    Long artistId;
    private BroadcastReceiver receiver;
    private RecyclerView recyclerView;
    private AlbumBrowseAdapter adapter;
    /**
     * Read from the "artist" extra only when artistId is set; otherwise it stays null and goes to
     * AlbumQuery and the shortcut as it is.
     */
    private String artistName;
    /**
     * Set in setupActionBar. The scroll listener uses it for the fade distance and updateTitle
     * uses it for the title.
     */
    private ActionBar actionBar;
    /**
     * Song count from the last load, stored only while an artist id is set. It starts at 0, so the
     * query built in onCreate carries an album count of 0 until the first load finishes.
     */
    private int itemCount = 0;

    /**
     * Controls the selection action mode; null while no selection is active.
     */
    private ActionModeController selectionMode;

    /**
     * Sets the action bar alpha from the list's scroll offset.
     */
    private RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {

                // Adapter loading is paused only while a finger drags the list; the idle and
                // settling states both resume it.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (adapter == null) {
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        adapter.pauseLoading();
                    } else {
                        adapter.resumeLoading();
                    }
                }

                // With a header, the fade distance is the first visible child's height minus the
                // action bar height, so the bar is opaque once the header has scrolled under it;
                // for example, a 600 px child and a 150 px bar give 450. Without a header, the bar
                // height alone is used.
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int fadeDistance;
                    if (adapter.getHeader() != null) {
                        final View firstChild = recyclerView.getChildAt(0);
                        if (firstChild == null) {
                            return;
                        }
                        fadeDistance = firstChild.getHeight() - actionBar.getHeight();
                    } else {
                        fadeDistance = actionBar.getHeight();
                    }

                    // A first child shorter than the bar gives a negative distance: a 100 px child
                    // and a 150 px bar give -50, used as 50.
                    if (fadeDistance < 0) {
                        fadeDistance = -fadeDistance;
                    }

                    Log.e("called", dx + " " + dy + " " + fadeDistance + " ");
                    // This is the whole list's scroll offset in pixels, not the first child's
                    // position, and the clamp below keeps it at least 0.
                    final int offset = recyclerView.computeVerticalScrollOffset();
                    final int clampedOffset = Math.min(Math.max(offset, 0), fadeDistance);
                    // The offset is clamped to 0..fadeDistance before dividing, so alpha runs from
                    // 0 to 255. With fadeDistance = 200, an offset of 50 gives 0.25 and alpha 63,
                    // and any offset of 200 or more gives 255. If fadeDistance is 0, the float
                    // division yields NaN and the int cast turns that into alpha 0.
                    final float offsetPercent = (float) clampedOffset / fadeDistance;
                    final int newAlpha = (int) (offsetPercent * 255);
                    setActionBarAlpha(newAlpha);
                }
            };

    /**
     * The steps run in a set order: the content view comes before initViews and findViewById,
     * artistId and artistName are set before the AlbumQuery is built, and the adapter is attached
     * before the loader starts, because onLoadFinished writes into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Either layout must provide the background and recyclerview_items ids, since both are
        // looked up after this choice.
        if (isDarkTheme()) {
            setContentView(R.layout.activity_browse_dark);
        } else {
            setContentView(R.layout.activity_browse);
        }
        initViews();

        ActionBarUtils.setupBackground(this, null, findViewById(R.id.background));
        setupActionBar();

        // A missing extra reads as -1 and any negative id is stored as null; for example, an extra
        // of 42 is stored as 42L.
        long artistId = getIntent().getLongExtra("artist_id", -1L);
        if (artistId < 0) {
            this.artistId = null;
        } else {
            this.artistId = artistId;
        }

        if (this.artistId != null) {
            artistName = getIntent().getStringExtra("artist");
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);
        recyclerView.setHasFixedSize(true);
        // Without an artist id, the query is built with 0L in its place.
        final AlbumQuery albumQuery = new AlbumQuery(this.artistId != null ? this.artistId : 0L);
        albumQuery.setArtistName(artistName);
        albumQuery.setAlbumCount(itemCount);
        // The adapter starts with an empty list and gets its songs from onLoadFinished. This
        // activity is passed in as a listener as well.
        adapter =
                new AlbumBrowseAdapter(this, new ArrayList<>(0), albumQuery,
                        getService(), this);
        adapter.setItemClickListener(this);
        adapter.setThemeItemClickListener(this);
        adapter.setOnClickListener(this);
        // The adapter's start position comes from the "position" extra and defaults to 0.
        adapter.setStartPosition(getIntent().getIntExtra("position", 0));
        adapter.setHeaderEnabled(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.space)));
        // Set once here, so a reload keeps the scroll position and adds no second listener.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(scrollListener);
        // reload and setSortOrder restart this same id 6, so each of them replaces this loader's
        // results.
        getSupportLoaderManager().initLoader(6, null, this);

        applyActionBarTheme(actionBar);
        setupSlidingPanel();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Registered here and unregistered in onDestroy, so it keeps receiving while the activity
        // is paused or stopped.
        receiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Main1.UPDATE_PLAYLIST_TRACK");
        filter.addAction("MusicServicecom.example.musicplayer.xenon.REFRESH");
        filter.addAction("MusicServicecom.example.musicplayer.xenon.META_CHANGED");
        registerReceiver(receiver, filter);
    }

    /**
     * refreshNowPlaying runs every time the activity returns to the foreground, so playback
     * changes made while it was hidden show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshNowPlaying();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * getSupportActionBar can return null; the up arrow is enabled only when a bar exists, and
     * android.R.id.home in onOptionsItemSelected handles its press.
     */
    @Override
    protected final void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * restartLoader drops the current loader and builds a new one through onCreateLoader, so a
     * fresh load runs even if one has already finished.
     */
    public final void reload() {
        getSupportLoaderManager().restartLoader(6, null, this);
    }

    /**
     * The adapter routes clicks here through setOnClickListener, and any id not matched below goes
     * to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens BrowseTrackActivity. The artist id and this intent's "artist" extra are added
            // only when an artist id exists; otherwise no extras are sent.
            case R.id.albumart: {
                Intent intent = new Intent(this, BrowseTrackActivity.class);
                if (artistId != null) {
                    intent.putExtra("artist_id", artistId);
                    String artist = getIntent().getStringExtra("artist");
                    intent.putExtra("artist", artist);
                }
                IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                break;
            }
            // The click listener is attached after show(); clicks arrive only after this method
            // returns, so it still receives them.
            case R.id.option: {
                PopupMenu popup = new PopupMenu(this, v);
                popup.inflate(R.menu.activity_popup_menu);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Plays with NEXT and 1 as the last argument, while add_to_queue below
                            // uses LAST with 0.
                            case R.id.play_next: {
                                long[] ids = artistId == null ? null : IdUtils.getArtistSongIds(
                                        BrowseAlbumActivity.this, artistId);
                                // A null id array, as without an artist id, means nothing is
                                // queued or played.
                                if (ids != null) {
                                    EffectsUtils
                                            .playSongs(getService(),
                                                    ids, IMusicService.NEXT, 1);
                                }
                                break;
                            }
                            case R.id.add_to_queue: {
                                long[] ids = artistId == null ? null : IdUtils.getArtistSongIds(
                                        BrowseAlbumActivity.this, artistId);
                                if (ids != null) {
                                    EffectsUtils
                                            .playSongs(getService(),
                                                    ids, IMusicService.LAST, 0);
                                }
                                break;
                            }
                            case R.id.add_to_playlist: {
                                addToPlaylist();
                                break;
                            }
                            case R.id.play: {
                                // As the play button, this does nothing without an artist id.
                                if (artistId != null) {
                                    playArtistSongs(artistId, IMusicService.NOW);
                                }
                                break;
                            }
                            default:
                                Log.e("BrowseActivity", "Unknown menu item pressed");
                        }
                        return false;
                    }
                });
                break;
            }
            // The play button shuffles the artist's songs, while the popup's play item plays them
            // with NOW.
            case R.id.play:
                if (artistId != null) {
                    playArtistSongs(artistId, IMusicService.SHUFFLE);
                }
                break;

            default:
                super.onClick(v);
                break;
        }

    }

    /**
     * Does nothing without an artist id, so itemCount keeps its earlier value. The title is always
     * artistName, whatever the count; the count only feeds the next AlbumQuery.
     */
    private void updateTitle(int count) {
        if (artistId == null) {
            return;
        }
        this.itemCount = count;
        actionBar.setTitle(artistName);
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public final void onSelectionChanged(final int selectionCount) {

    }

    /**
     * While selection mode is active, a tap toggles that song's selection and updates the count
     * instead of playing.
     */
    @Override
    public final void onItemClick(final int position) {
        if (adapter == null) {
            return;
        }
        if (selectionMode != null) {
            final Song song = adapter.getItem(position);
            song.setSelected(!song.isSelected());
            adapter.notifyItemChanged(position);
            selectionMode.updateSelection(this, adapter.getSelectedCount());
            return;
        }

        // The item id comes from the unshifted position, while the song index given to
        // playOrResume is position minus one, so adapter position 1 maps to index 0 of getSongs().
        final long id = adapter.getItemId(position);
        playOrResume(position - 1, adapter.getSongs(), id);

    }

    /**
     * Marks the pressed song selected, creates the controller only if none exists, and returns
     * true to consume the long press.
     */
    @Override
    public final boolean onItemLongClick(final int position) {
        if (adapter == null) {
            return false;
        }
        adapter.getItem(position).setSelected(true);
        adapter.notifyItemChanged(position);
        if (selectionMode == null) {
            // Delete, play next, add to queue and add to playlist each end the action mode after
            // acting. Select all keeps it open and only updates the count.
            selectionMode = new ActionModeController(
                    new ActionModeController.SelectionListener() {
                        @Override
                        public boolean onMenuItemClicked(MenuItem item) {
                            boolean result = true;
                            switch (item.getItemId()) {
                                // Items here are matched by string resource id, the same scheme
                                // showTrackMenu uses for the ids of its menu items.
                                case R.string.delete:
                                    if (adapter != null) {
                                        deleteSongs(adapter.getSelectedCount(), adapter.getSongs());
                                    }
                                    if (selectionMode != null) {
                                        selectionMode.finishActionMode();
                                    }
                                    break;
                                case R.string.play_next:
                                    if (adapter != null) {
                                        // The mode and last-argument pairs, NEXT with 1 and LAST
                                        // with 2, match the ones showTrackMenu passes to
                                        // enqueueSong.
                                        enqueueSongs(adapter.getSelectedCount(), adapter.getSongs(), IMusicService.NEXT, 1);
                                    }
                                    if (selectionMode != null) {
                                        selectionMode.finishActionMode();
                                    }
                                    break;
                                case R.string.add_to_queue:
                                    if (adapter != null) {
                                        enqueueSongs(adapter.getSelectedCount(), adapter.getSongs(), IMusicService.LAST, 2);
                                    }
                                    if (selectionMode != null) {
                                        selectionMode.finishActionMode();
                                    }
                                    break;
                                case R.string.add_to_playlist:
                                    if (adapter != null) {
                                        addToPlaylist(adapter.getSongs());
                                    }
                                    if (selectionMode != null) {
                                        selectionMode.finishActionMode();
                                    }
                                    break;
                                case R.string.add_to_blacklist:
                                    break;
                                // Marks every loaded song, redraws the whole list, then reports
                                // the new count to the controller.
                                case R.string.select_all:
                                    for (Song song : adapter.items) {
                                        song.setSelected(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (selectionMode != null) {
                                        int count = adapter.getSelectedCount();
                                        selectionMode.updateSelection(BrowseAlbumActivity.this, count);
                                    }
                                    break;
                                default:
                                    result = false;
                            }
                            return result;
                        }

                        @Override
                        public void onSelectionCleared() {
                            if (adapter != null) {
                                for (Song song : adapter.items) {
                                    song.setSelected(false);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            selectionMode = null;
                        }
                    });
        }
        // Runs after the flag is set, so the count includes the song just long-pressed; for
        // example, two songs already selected plus this one report 3.
        selectionMode.updateSelection(this, adapter.getSelectedCount());
        return true;
    }


    /**
     * Without an artist id, nothing is added.
     */
    protected final void addToPlaylist() {
        if (artistId != null) {
            PlaylistUtils.addArtistToPlaylist(this, artistId);
        }
    }

    /**
     * The sort menu is always shown; the add-to-homescreen item appears only where ThemeUtils
     * reports shortcut support.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.album_sort_by1, menu);
        if (ThemeUtils.isShortcutSupported()) {
            inflater.inflate(R.menu.add_to_homescreen, menu);
        }
        return true;
    }

    /**
     * Starts from position 0 with the given mode; a null id array plays nothing.
     */
    private void playArtistSongs(final long id, final int mode) {
        final long[] ids = IdUtils.getArtistSongIds(this, id);
        if (ids != null) {
            EffectsUtils.playSongs(getService(), ids, mode, 0);
        }
    }

    /**
     * Ignores the loader id and the bundle, and passes artistId, which may be null, with null for
     * every other argument.
     */
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle bundle) {
        return new PlaylistTracksLoader(this, artistId, null, null, null, null, null);
    }

    /**
     * A null or empty result clears the adapter and passes 0 to updateTitle. Otherwise the loaded
     * list itself becomes adapter.items and the whole list is redrawn.
     */
    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        if (data == null || data.isEmpty()) {
            if (adapter != null) {
                adapter.clear();
            }
            updateTitle(0);
        } else {
            updateTitle(data.size());
            if (data == null) {
                throw new IllegalArgumentException("You can't use a null List<Item> instance.");
            }
            adapter.items = data;
            adapter.notifyDataSetChanged();
        }

        // The query is rebuilt after each load so it carries the count just stored; for example,
        // 12 songs with an artist id give an album count of 12. Without an artist id, the count
        // stays at its earlier value.
        final AlbumQuery albumQuery = new AlbumQuery(this.artistId != null ? this.artistId : 0L);
        albumQuery.setArtistName(artistName);
        albumQuery.setAlbumCount(this.itemCount);

        adapter.setQuery(albumQuery);
        adapter.setThemeItemClickListener(this);
    }

    /**
     * Clears the adapter so it holds on to none of the loader's old data once that data is
     * released.
     */
    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * The sort items save a sort string and reload the list. Home leaves through
     * supportFinishAfterTransition. Every handled item returns true, and anything else goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.playall:
                playAllSongs();
                break;
            case R.id.menu_sort_by_az:
                setSortOrder("album_key");
                break;
            case R.id.menu_sort_by_za:
                setSortOrder("album_key DESC");
                break;
            case R.id.menu_sort_by_year:
                setSortOrder("minyear DESC");
                break;
            case R.id.menu_sort_by_artist:
                setSortOrder("artist");
                break;
            case R.id.menu_sort_by_artist_za:
                setSortOrder("artist DESC");
                break;
            case R.id.menu_sort_by_number_of_songs:
                setSortOrder("numsongs DESC");
                break;
            case R.id.menu_add_to_homescreen:
                // artistName is passed as both of the first two strings, with the artist id and
                // the artists directory MIME type.
                ShortcutCreator.createShortcut(this, artistName, artistName, artistId,
                        "vnd.android.cursor.dir/artists");
                break;
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The order is saved under "album_sort_order" before loader 6 restarts, so the new load runs
     * after the setting has changed.
     */
    private void setSortOrder(final String sortOrder) {
        Settings.getInstance(this).putString("album_sort_order", sortOrder);
        getSupportLoaderManager().restartLoader(6, null, this);
    }

    /**
     * The menu is built in code, with each string resource id used as its item id and all of them
     * at order 1, so the listener below switches on R.string values.
     */
    @Override
    public final void showTrackMenu(View view, final Song song, final int position) {

        PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, R.string.play, 1, R.string.play);
        menu.add(Menu.NONE, R.string.play_next, 1, R.string.play_next);
        menu.add(Menu.NONE, R.string.add_to_queue, 1, R.string.add_to_queue);
        menu.add(Menu.NONE, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        menu.add(Menu.NONE, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        menu.add(Menu.NONE, R.string.share, 1, R.string.share);
        menu.add(Menu.NONE, R.string.delete, 1, R.string.delete);
        menu.add(Menu.NONE, R.string.details, 1, R.string.details);
        menu.add(Menu.NONE, R.string.go_album, 1, R.string.go_album);
        menu.add(Menu.NONE, R.string.go_artist, 1, R.string.go_artist);
        menu.add(Menu.NONE, R.string.ringtone, 1, R.string.ringtone);
        menu.add(Menu.NONE, R.string.action_search, 1, R.string.action_search);
        // If showMenu returns false, no click listener is attached to the popup.
        if (!DialogHelper.showMenu(this, popup)) {
            return;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play_next:
                        enqueueSong(song, IMusicService.NEXT, 1);
                        break;
                    case R.string.add_to_queue:
                        enqueueSong(song, IMusicService.LAST, 2);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistUtils.addSongToPlaylist(BrowseAlbumActivity.this, song.getId());
                        break;
                    case R.string.go_album:
                        goToAlbum(song);
                        break;
                    case R.string.play:
                        playSong(song);
                        break;
                    case R.string.go_artist:
                        goToArtist(song);
                        break;
                    case R.string.share:
                        shareSong(song);
                        break;
                    case R.string.delete:
                        deleteSong(song);
                        break;
                    case R.string.details:
                        showSongDetails(song);
                        break;
                    case R.string.ringtone:
                        setAsRingtone(BrowseAlbumActivity.this, song);
                        break;
                    // Records the song as ignored, passing the current permission-denied flag,
                    // then removes its row at the given position without reloading.
                    case R.string.add_to_blacklist:
                        Settings.getInstance(BrowseAlbumActivity.this);
                        Settings.addIgnoredSong(song, BrowseAlbumActivity.this, Settings.getInstance(BrowseAlbumActivity.this).isPermissionDenied());
                        adapter.removeItem(position);
                        break;
                    case R.string.action_search:
                        searchSong(song);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Unlike showTrackMenu, this menu is inflated from XML, so most of its cases match R.id
     * values.
     */
    @Override
    public final void showAlbumMenu(View v, final Album album) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.album_fragment_menu);
        // If showMenu returns false, this returns before a click listener is attached.
        if (!DialogHelper.showMenu(this, popup)) {
            return;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Play next uses NEXT with 1, add to queue uses LAST with 0 and play uses NOW
                    // with 0, the same as the option popup in onClick.
                    case R.id.play_next: {
                        long[] ids = IdUtils.getAlbumSongIds(
                                BrowseAlbumActivity.this, album.getId());
                        if (ids != null) {
                            EffectsUtils.playSongs(getService(), ids,
                                    IMusicService.NEXT, 1);
                        }
                        return true;
                    }
                    case R.id.add_to_queue: {
                        long[] ids = IdUtils.getAlbumSongIds(
                                BrowseAlbumActivity.this, album.getId());
                        if (ids != null) {
                            EffectsUtils.playSongs(getService(), ids,
                                    IMusicService.LAST, 0);
                        }
                        return true;
                    }
                    case R.id.add_to_playlist: {
                        PlaylistUtils.addAlbumToPlaylist(BrowseAlbumActivity.this,
                                album.getId());
                        return true;
                    }
                    case R.id.play: {
                        long[] ids = IdUtils.getAlbumSongIds(
                                BrowseAlbumActivity.this, album.getId());
                        if (ids != null) {
                            EffectsUtils.playSongs(getService(), ids,
                                    IMusicService.NOW, 0);
                        }
                        return true;
                    }
                    // Opens a new instance of this activity for the album's artist. The id comes
                    // from a lookup by artist name, and the name itself is passed as the "artist"
                    // extra.
                    case R.id.go_artist: {
                        Intent intent = new Intent(
                                BrowseAlbumActivity.this,
                                BrowseAlbumActivity.class);
                        intent.putExtra("artist_id",
                                getArtistIdByName(BrowseAlbumActivity.this, album.getArtist()));
                        intent.putExtra("artist",
                                album.getArtist());
                        IntentUtils.startActivitySafely(BrowseAlbumActivity.this, intent, R.string.no_app_found);
                        return true;
                    }
                    case R.string.action_search:
                        return true;
                    case R.string.delete:
                        return true;
                    case R.string.share:
                        return true;
                    default:
                        Log.e("BrowseActivity", "Unknown menu item pressed");
                }
                return false;
            }
        });
    }


    /**
     * Both update actions restart the loader. META_CHANGED, compared ignoring case, only refreshes
     * the adapter's now-playing state without reloading. The "id" extra is read only for the log
     * line.
     */
    private final class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final long id = intent.getLongExtra("id", -1L);
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
            if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
                BrowseAlbumActivity.this.reload();
                return;
            }
            if ("MusicServicecom.example.musicplayer.xenon.REFRESH".equals(action)) {
                BrowseAlbumActivity.this.reload();
                return;
            }
            if ("MusicServicecom.example.musicplayer.xenon.META_CHANGED".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    adapter.refreshNowPlaying(BrowseAlbumActivity.this, getService());
                }
            }
        }
    }

}
