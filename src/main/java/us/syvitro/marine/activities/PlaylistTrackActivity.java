/*
 * Shows the songs of one playlist in a RecyclerView, or of the all-tracks or recent-tracks lists
 * when the id is -1 or -2, and lets the user drag rows to reorder, swipe them away, select them
 * and play them. onCreate reads the playlist id from the intent, builds one TrackAdapter with a
 * listener for gestures, wraps it for drag and swipe, and starts the loader. onLoadFinished pushes
 * each loaded list into that same adapter or shows an empty state with add and delete buttons.
 * Reordering, removal and duplicate removal write directly to the MediaStore playlist members
 * table, and a receiver registered in onCreate reloads the list when playlist broadcasts arrive,
 * including the one the duplicate task sends. Sort choices are saved in settings and take effect
 * by restarting the loader.
 */
package us.syvitro.marine.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.syvitro.listeners.TrackMenuListener;
import us.syvitro.listeners.ScrollListener;
import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.loaders.PlaylistTracksLoader;
import us.syvitro.loaders.RecentTracksLoader;
import us.syvitro.marine.adapters.TrackAdapter;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.support.ActionModeController;
import us.syvitro.marine.utils.ActionBarUtils;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.marine.utils.IntentUtils;
import us.syvitro.marine.utils.PlaylistUtils;
import us.syvitro.model.Song;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.DialogHelper;
import us.syvitro.prefs.IdUtils;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;
import us.syvitro.prefs.ToastUtils;

/**
 * Shows the tracks on a playlist
 */
@SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
public class PlaylistTrackActivity extends PlayQueueActivity implements LoaderManager.LoaderCallbacks<List<Song>>,
        View.OnClickListener, TrackMenuListener {
    // Outermost adapter of the chain built by wrapAdapter; the RecyclerView is given this object
    // rather than the bare TrackAdapter, and onDestroy releases the whole chain through it.
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView recyclerView;

    // The drag, swipe and touch guard managers are attached to the RecyclerView in onCreate and
    // released and nulled in onDestroy; onPause also uses the drag manager to cancel a drag in
    // progress.
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;

    // Set from the "playlist_id" extra in onCreate: null when the extra is missing, -1 or -2 for
    // the all-tracks and recent-tracks loaders, otherwise a MediaStore playlist id used in every
    // members-table URI.
    Long playlistId;


    // The one loader id shared by initLoader, reloadTracks and setSortOrder, so each restart
    // replaces the same loader instead of adding another.
    private int loaderId = 0;
    // Inner adapter of wrappedAdapter; it is set to null in onDestroy, which is why most handlers
    // check it before use.
    TrackAdapter adapter;
    private BroadcastReceiver receiver;

    // Row taps are handled by the onItemClick(View) overload, which the TrackListener set in
    // onCreate calls.
    @Override
    public final void onItemClick(int index) {

    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> songs) {
        // A null result counts as zero, so the title still shows the playlist name with a count of
        // 0.
        int count = songs != null ? songs.size() : 0;
        updateTitle(count);
        TextView empty = (TextView) findViewById(R.id.empty);
        AppCompatButton deleteButton = (AppCompatButton)findViewById(R.id.btn_delete);
        AppCompatButton addTracksButton = (AppCompatButton)findViewById(R.id.btn_add_tracks);
        if (songs != null && !songs.isEmpty()) {
            empty.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addTracksButton.setVisibility(View.GONE);
            // onCreate already assigns adapter, so a normal load takes the setItems branch; a
            // fresh adapter is built, wrapped and installed only when the field is null.
            if (adapter == null) {
                adapter = new TrackAdapter(PlaylistTrackActivity.this, songs, getService(), PlaylistTrackActivity.this);
                wrapAdapter(adapter);
                recyclerView.setAdapter(wrappedAdapter);
            } else {
                adapter.setItems(songs);
            }
        } else {
            // On a null or empty result the wrapped adapter is emptied and kept, so its listener
            // still serves the rows of a later load. The empty text and the add and delete
            // buttons take the list's place.
            adapter.setItems(new ArrayList<Song>());
            empty.setText(getString(R.string.no_tracks_found));
            empty.setTextColor(ThemeManager.getInstance().getAccentColor());
            empty.setVisibility(View.VISIBLE);
            // Both buttons are tinted with the theme's accent color each time the empty state is
            // shown, matching the empty text.
            ViewCompat.setBackgroundTintList(deleteButton,
                    ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
            ViewCompat.setBackgroundTintList(addTracksButton,
                    ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
            addTracksButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            // The activity's onClick serves both buttons: add opens the track picker and delete
            // asks to delete the whole playlist.
            addTracksButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {

    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout is chosen by theme before any findViewById, since both layouts must supply
        // the same view ids.
        if (isDarkTheme()) {
            setContentView(R.layout.activity_browse_playlist_dark);
        } else {
            setContentView(R.layout.activity_browse_playlist);
        }

        setupToolbar();
        ActionBarUtils.setupBackground(this, getSupportActionBar(), findViewById(R.id.background));

        // The up arrow is handled by the android.R.id.home case in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupSlidingPanel();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        // drag & drop manager
        dragDropManager = new RecyclerViewDragDropManager();
        // This nine-patch is drawn under the row while it is dragged.
        dragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));
        // swipe manager
        swipeManager = new RecyclerViewSwipeManager();

        // Starts with an empty list; songs arrive later when onLoadFinished calls setItems on this
        // same instance.
        TrackAdapter myItemAdapter = new TrackAdapter(this, new ArrayList<>(), getService(), PlaylistTrackActivity.this);
        // Routes adapter gestures to the activity: remove and swipe both delete the member row
        // from the provider, a click starts playback, and a drop reorders both the adapter and the
        // provider.
        TrackAdapter.TrackListener trackListener = new TrackAdapter.TrackListener() {
            @Override
            public void onItemRemoved(final int index) {
                removeTrackAt(index);
            }

            @Override
            public void onItemSwiped(int i) {
                dismissTrackAt(i);
            }

            @Override
            public void onItemClicked(View v) {
                // On item click
                onItemClick(v);
            }

            @Override
            public void onItemMoved(Song song, int from, int to) {
                // On item drag and dropped
                adapter.moveItem(song, from, to);
                // The adapter is moved first so the list shows the change at once, then the
                // provider's play order is rewritten for the same from and to positions; dragging
                // row 0 to row 3 moves the member at index 0 to index 3 in both.
                MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), playlistId, from, to);
            }
        };
        myItemAdapter.setTrackListener(trackListener);
        // Assigned before wrapping so the field and the wrapped chain refer to the same
        // TrackAdapter.
        adapter = myItemAdapter;

        wrapAdapter(myItemAdapter);

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setItemAnimator(animator);
        // Without elevation support, row shadows are drawn by this decoration instead.
        if (!DeviceUtils.supportsElevation()) {
            recyclerView.addItemDecoration(new ItemShadowDecorator(
                    (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z1)));
        }
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(
                ContextCompat.getDrawable(this, R.drawable.list_divider), true));

        // The attach order sets the priority of touch event handling
        touchGuardManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);
        dragDropManager.attachRecyclerView(recyclerView);

        initViews();
        // Adapter updates are paused while the list scrolls and resumed when scrolling stops.
        recyclerView.addOnScrollListener(new ScrollListener() {
            @Override
            public void onScrollStarted() {
                if (adapter != null) {
                    adapter.pauseUpdates();
                }
            }

            @Override
            public void onScrollStopped() {
                if (adapter != null) {
                    adapter.resumeUpdates();
                }
            }
        });

        // Worked example: with no extra the default -3 is returned, which is below -2, so
        // playlistId becomes null; -1 and -2 are kept as the special ids and any value of 0 or
        // more is a real playlist.
        long id = getIntent().getLongExtra("playlist_id", -3);
        playlistId = (id < -2) ? null : id;
        // Initialize the loader
        getSupportLoaderManager().initLoader(loaderId, null, this);

        // Hardware volume keys then adjust the music stream while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Main1.UPDATE_PLAYLIST_TRACK");
        filter.addAction("MusicServicecom.example.musicplayer.xenon.REFRESH");
        filter.addAction("MusicServicecom.example.musicplayer.xenon.META_CHANGED");
        registerReceiver(receiver, filter);
    }

    // Drag is the inner wrapper and swipe the outer one; wrappedAdapter ends up as the swipe
    // wrapper, which is the adapter the RecyclerView must receive.
    private void wrapAdapter(TrackAdapter trackAdapter) {
        wrappedAdapter = dragDropManager.createWrappedAdapter(trackAdapter);      // wrap for dragging
        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);      // wrap for swiping
    }

    // Created on the first long click and reset to null in onSelectionCleared, so each new
    // selection session gets a fresh controller.
    private ActionModeController actionMode;

    // Marks the row selected, redraws it and passes the selected count to the controller; returns
    // false only when there is no adapter, otherwise true to consume the long click.
    @Override
    public final boolean onItemLongClick(int position) {
        if (adapter == null) {
            return false;
        }

        adapter.getItem(position).setSelected(true);

        // Set selected
        adapter.notifyItemChanged(position);

        // Setup the action mode controller and add initial selection
        if (actionMode == null) {
            actionMode = new ActionModeController(new ActionModeController.SelectionListener() {
                @Override
                public boolean onMenuItemClicked(MenuItem item) {

                    // Menu item ids are string resource ids, so the same constant labels the item
                    // and selects the case.
                    switch (item.getItemId()) {

                        case R.string.add_to_blacklist:
                            return true;

                        // Song actions finish the action mode after running; select_all keeps it
                        // open and sets the title to the full item count.
                        case R.string.add_to_playlist:
                            addSelectionToPlaylist();
                            if (actionMode != null) {
                                actionMode.finishActionMode();
                            }
                            return true;

                        case R.string.add_to_queue:
                            if (adapter != null) {
                                // LAST with 2 and NEXT with 1 are the same mode and position pairs
                                // used by the overflow menu through enqueueTracks.
                                enqueueSongs(adapter.getSelectedCount(), adapter.getSongs(), IMusicService.LAST, 2);
                            }
                            if (actionMode != null) {
                                actionMode.finishActionMode();
                            }
                            return true;

                        case R.string.delete:
                            if (adapter != null) {
                                deleteSongs(adapter.getSelectedCount(), adapter.getSongs());
                            }
                            if (actionMode != null) {
                                actionMode.finishActionMode();
                            }
                            return true;

                        case R.string.play_next:
                            if (adapter != null) {
                                enqueueSongs(adapter.getSelectedCount(), adapter.getSongs(), IMusicService.NEXT, 1);
                            }
                            if (actionMode != null) {
                                actionMode.finishActionMode();
                            }
                            return true;

                        case R.string.select_all:
                            adapter.selectAll();
                            if (actionMode != null) {
                                actionMode.updateSelectionTitle(PlaylistTrackActivity.this,
                                        adapter.getItemCount());
                            }
                            return true;
                    }
                    return false;
                }

                @Override
                public void onSelectionCleared() {
                    if (adapter != null) {
                        adapter.clearSelection();
                    }
                    // Clearing the field lets the next long click build a new controller.
                    actionMode = null;
                }
            });
        }

        actionMode.updateSelection(this, adapter.getSelectedCount());

        return true;

    }

    /**
     * Adds the listed tracks to a playlist
     */
    private void addSelectionToPlaylist() {
        if (adapter == null) {
            return;
        }
        // Passes every song the adapter holds, not just the selected ones.
        addToPlaylist(adapter.getSongs());
    }

    /**
     * When the user clicks on one of the children
     */
    protected final void onItemClick(View view) {
        if (adapter == null) {
            return;
        }

        // getChildAdapterPosition returns RecyclerView.NO_POSITION, which is -1, for a view whose
        // position is unknown, such as one being removed, so negative values are ignored.
        int childPosition = recyclerView.getChildAdapterPosition(view);
        if (childPosition < 0) return;
        // getListPosition maps the adapter position to an index in getSongs, and playback starts
        // there with the whole list queued.
        playSongsFrom(IMusicService.NOW, adapter.getSongs(), adapter.getListPosition(childPosition));
    }

    /**
     * Removes a track from the playlist
     *
     * @param position The position to remove
     */
    public final void removeTrackAt(final int position) {
        // The song is fetched before its row is removed so its id is still available for the
        // delete.
        Song song = adapter.getItem(position);
        adapter.removeItem(position);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // The where clause matches on AUDIO_ID, so every member row of that track in this playlist
        // is deleted; a track listed twice loses both entries in the provider while only one row
        // leaves the adapter.
        getContentResolver().delete(uri,
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=" + song.getId(),
                null);

        PlaylistUtils.refreshPlaylists(this);
        // The title shows the adapter's new count, so a ten-track playlist reads nine after one
        // removal.
        updateTitle(this.adapter.getItemCount());
    }

    // Same steps as removeTrackAt; reached from a swipe through the TrackListener's onItemSwiped.
    public final void dismissTrackAt(final int position) {
        Song song = adapter.getItem(position);
        adapter.removeItem(position);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        getContentResolver().delete(uri,
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=" + song.getId(),
                null);

        PlaylistUtils.refreshPlaylists(this);
        updateTitle(this.adapter.getItemCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the now-playing display each time the activity returns to the foreground.
        refreshNowPlaying();
    }

    // Restarts the shared loader; onLoadFinished then pushes the new list into the existing
    // adapter.
    public final void reloadTracks() {
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    protected void onPause() {
        // Cancels any drag in progress before pausing, so the drag does not continue while the
        // activity is not in the foreground.
        dragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public final void showTrackMenu(View view, final Song song, final int position) {

        // Every item uses a string resource id as both its item id and its title, which the click
        // switch below relies on.
        final PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, R.string.play, 1, R.string.play);
        menu.add(Menu.NONE, R.string.play_next, 1, R.string.play_next);
        menu.add(Menu.NONE, R.string.add_to_queue, 1, R.string.add_to_queue);
        menu.add(Menu.NONE, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        menu.add(Menu.NONE, R.string.remove_from_playlist, 1, R.string.remove_from_playlist);
        menu.add(Menu.NONE, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        menu.add(Menu.NONE, R.string.share, 1, R.string.share);
        menu.add(Menu.NONE, R.string.delete, 1, R.string.delete);
        menu.add(Menu.NONE, R.string.details, 1, R.string.details);
        menu.add(Menu.NONE, R.string.go_album, 1, R.string.go_album);
        menu.add(Menu.NONE, R.string.go_artist, 1, R.string.go_artist);
        menu.add(Menu.NONE, R.string.ringtone, 1, R.string.ringtone);
        menu.add(Menu.NONE, R.string.action_search, 1, R.string.action_search);

        // When the helper reports that the menu was not shown, no click listener is attached.
        if (!DialogHelper.showMenu(PlaylistTrackActivity.this, popupMenu)) return;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Every case returns false after acting; the return value does not change what
                // each action does.
                switch (item.getItemId()) {

                    case R.string.delete:
                        deleteSong(song);
                        return false;

                    case R.string.details:
                        showSongDetails(song);
                        return false;

                    case R.string.share:
                        shareSong(song);
                        return false;

                    case R.string.add_to_blacklist:
                        Settings.getInstance(PlaylistTrackActivity.this);
                        // Stores the song as ignored, passing the saved permission-denied flag,
                        // then removes only the adapter row; the playlist members table is not
                        // changed here.
                        Settings.addIgnoredSong(song, PlaylistTrackActivity.this, Settings.getInstance(PlaylistTrackActivity.this).isPermissionDenied());
                        adapter.removeItem(position);
                        return false;

                    case R.string.play:
                        playSong(song);
                        return false;

                    case R.string.play_next:
                        enqueueSong(song, IMusicService.NEXT, 1);
                        return false;

                    case R.string.add_to_queue:
                        enqueueSong(song, IMusicService.LAST, 2);
                        return false;

                    case R.string.add_to_playlist:
                        PlaylistUtils.addSongToPlaylist(PlaylistTrackActivity.this, song.getId());
                        return false;

                    case R.string.remove_from_playlist:
                        // Removal goes through the helper with this playlistId and the song id,
                        // and the adapter row is not touched in this branch.
                        PlaylistUtils.removeFromPlaylist(PlaylistTrackActivity.this, song.getId(), playlistId);
                        return false;
                    case R.string.action_search:
                        searchSong(song);
                        return false;
                    case R.string.go_album:
                        goToAlbum(song);
                        return false;
                    case R.string.go_artist:
                        goToArtist(song);
                        return false;
                    case R.string.ringtone:
                        setAsRingtone(PlaylistTrackActivity.this, song);
                        return false;
                    default:
                        break;
                }

                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Handles the two empty-state buttons; any other view is passed to the base class.
        switch (view.getId()) {
            case R.id.btn_add_tracks:
                openAddTracks();
                break;
            case R.id.btn_delete:
                // The dialog is built with the playlist id and the name from the "playlist" extra,
                // and its callback finishes this activity once the helper reports that it is done.
                DialogHelper.showDialog(this, PlaylistUtils.createDeleteDialog(this, playlistId,
                        getIntent().getStringExtra("playlist"), new PlaylistUtils.FinishCallback() {
                            @Override
                            public void onFinished() {
                                PlaylistTrackActivity.this.finish();
                            }
                        }));
                break;
            default:
                super.onClick(view);
        }
    }

    // Handles the header controls: the album art plays the whole list now, the play button
    // shuffles it, and the option button opens a popup with actions for the whole list.
    public void onclick(View view) {

        switch (view.getId()) {

            case R.id.albumart:
                if (adapter != null) {
                    playSongs(adapter.getSongs(), IMusicService.NOW);
                }
                break;

            case R.id.play:
                if (adapter != null) {
                    playSongs(adapter.getSongs(), IMusicService.SHUFFLE);
                }
                break;

            case R.id.option:

                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.inflate(R.menu.activity_popup_menu);
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Item selected
                        switch (item.getItemId()) {
                            case R.id.play:
                                if (adapter != null) {
                                    playSongs(adapter.getSongs(), IMusicService.NOW);
                                }
                                break;
                            case R.id.play_next:
                                if (adapter != null) {
                                    // These actions call playSongsFrom with NEXT and 1 or LAST and
                                    // 2, unlike the overflow menu, which uses enqueueTracks for
                                    // the same pairs.
                                    playSongsFrom(IMusicService.NEXT, adapter.getSongs(), 1);
                                }
                                break;
                            case R.id.add_to_queue:
                                if (adapter != null) {
                                    playSongsFrom(IMusicService.LAST, adapter.getSongs(), 2);
                                }
                                break;
                            case R.id.add_to_playlist:
                                if (adapter != null) {
                                    PlaylistUtils.addToPlaylist(PlaylistTrackActivity.this,
                                            IdUtils.toIdArray(adapter.getSongs()));
                                }
                                break;
                            default:
                                // Unknown ids are only logged; the handler still returns false.
                                Log.e("BrowseActivity", "Unknown menu item pressed");
                                break;
                        }

                        return false;
                    }
                });

                break;
        }

    }

    /**
     * Updates the ActionBar title to match the playlist, if available
     */
    @SuppressLint("DefaultLocale")
    private boolean updateTitle(int count) {

        // Example: a playlist extra of "Mix" with count 3 gives "Mix - 3 " followed by the plural
        // string. When playlistId is null the title is left as it is and false is returned.
        if (playlistId != null) {
            String playlist = getIntent().getStringExtra("playlist");
            // Only a count of exactly 1 uses the singular string, so zero uses the plural one.
            String songs = getString(count == 1 ? R.string.song : R.string.songs);
            String title = playlist + " - " + String.format("%d %s", count, songs);
            getSupportActionBar().setTitle(title);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Each step checks and then nulls its field, so a second call skips work already done.
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }

        if (recyclerView != null) {
            // The animator and adapter are removed from the view before the wrapper chain is
            // released below.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Four menu resources are merged into one menu; their item ids are handled in
        // onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_song, menu);
        inflater.inflate(R.menu.song_sort_by, menu);
        inflater.inflate(R.menu.playlist_fragment_menu2, menu);
        inflater.inflate(R.menu.remove_duplicate, menu);
        menu.findItem(R.id.action_search);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // If the queue is expanded, we want to close it on back button
        if (slidingPanel != null && (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)) {
            // Back first collapses an expanded or anchored queue panel, and only leaves the
            // activity when the panel is collapsed or missing.
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    // Null is checked before each comparison because comparing a null Long with an int unboxes it
    // and throws a NullPointerException; any id other than -1 and -2, including null, goes to
    // PlaylistTracksLoader.
    @Override
    public Loader<List<Song>> onCreateLoader(final int id, final Bundle args) {


        // Load the selected playlist
        if (playlistId != null && playlistId == -1) {
            return new AllTracksLoader(this);
        } else if (playlistId != null && playlistId == -2) {
            return new RecentTracksLoader(this);
        } else {
            // All other playlists
            return new PlaylistTracksLoader(this, null, null, playlistId, null, null, null);
        }
    }

    // Call sites pass (NEXT, 1) for play next and (LAST, 2) for add to queue. Nothing is queued when
    // the id array is null.
    private void enqueueTracks(List<Song> songs, int mode, int position) {
        long[] ids = IdUtils.toIdArray(songs);
        if (ids != null) {
            EffectsUtils.playSongs(getService(), ids, mode, position);
        }
    }

    /**
     * Play given tracks.
     */
    private void playTracks(List<Song> songs, int mode) {
        // Uses position 0 with the given mode; nothing happens when the id array is null.
        long[] ids = IdUtils.toIdArray(songs);
        if (ids != null) {
            EffectsUtils.playSongs(getService(), ids, mode, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With no adapter, every item, including home, is consumed without any action.
        if (adapter == null) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.remove_duplicate:
                    // In the background, reads the AUDIO_ID and member _ID of each row, keeps the
                    // first member row seen for each audio id and deletes each later one by its
                    // own _ID. Example: rows with audio ids 5, 7, 5 delete only the third and
                    // return 1.
                    AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

                        @Override
                        protected Integer doInBackground(Void... params) {
                            final Context context = PlaylistTrackActivity.this;
                            final String[] columns = new String[]{
                                    MediaStore.Audio.Playlists.Members.AUDIO_ID,
                                    MediaStore.Audio.Playlists.Members._ID
                            };
                            int removedCount = 0;
                            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

                            final ContentResolver resolver = context.getContentResolver();
                            final Cursor cursor = resolver.query(uri, columns, null, null, null);
                            if (cursor != null) {

                                // Only the presence of a key is tested; the stored 1 just marks an
                                // audio id as seen.
                                final HashMap<Long, Integer> map = new HashMap<>();
                                while (cursor.moveToNext()) {
                                    Long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                                    Long memberId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID));
                                    if (map.containsKey(id)) {
                                        String where = MediaStore.Audio.Playlists.Members._ID + " = ? ";
                                        String[] whereArgs = {Long.toString(memberId)};
                                        // delete returns the number of rows removed, which is
                                        // added to the running total.
                                        removedCount += resolver.delete(uri, where, whereArgs);
                                    } else {
                                        map.put(id, 1);
                                    }

                                }
                                cursor.close();
                                Log.e("count", " " + removedCount);
                            } else {
                                Log.e("count", " 0");
                            }
                            return removedCount;
                        }

                        @Override
                        protected void onPostExecute(Integer removedCount) {
                            super.onPostExecute(removedCount);

                            // Runs on the main thread: shows the count, then sends the broadcast
                            // that UpdateReceiver handles by reloading the tracks.
                            ToastUtils.show(PlaylistTrackActivity.this, getString(R.string.dup_removed, removedCount),
                                    Toast.LENGTH_LONG);

                            Intent updateplaylist = new Intent("Main1.UPDATE_PLAYLIST_TRACK");
                            sendBroadcast(updateplaylist);
                            PlaylistUtils.refreshPlaylists(PlaylistTrackActivity.this);
                        }
                    };

                    task.execute();
                return true;
            case R.id.shuffle_all:
                // Shuffle and play use playTracks, which starts at position 0 with the given mode.
                playTracks(adapter.getSongs(), IMusicService.SHUFFLE);
                return true;
            case R.id.playall:
                playAllSongs();
                return true;
            case R.id.menu_add_song:
                openAddTracks();
                return true;
            case R.id.play_next:
                enqueueTracks(adapter.getSongs(), IMusicService.NEXT, 1);
                return true;
            case R.id.play:
                playTracks(adapter.getSongs(), IMusicService.NOW);
                return true;
            case R.id.add_to_queue:
                enqueueTracks(adapter.getSongs(), IMusicService.LAST, 2);
                return true;
            case R.id.add_to_playlist:
                addSelectionToPlaylist();
                return true;
            // Each sort case saves a MediaStore column expression, adding " DESC" for reversed
            // orders, and restarts the loader; the default case saves "play_order", the playlist's
            // own order.
            case R.id.menu_sort_by_az:
                setSortOrder(MediaStore.Audio.AudioColumns.TITLE_KEY);
                return true;
            case R.id.menu_sort_by_za:
                setSortOrder(MediaStore.Audio.AudioColumns.TITLE_KEY + " DESC");
                return true;
            case R.id.menu_sort_by_album:
                setSortOrder(MediaStore.Audio.AudioColumns.ALBUM);
                return true;
            case R.id.menu_sort_by_album_za:
                setSortOrder(MediaStore.Audio.AudioColumns.ALBUM + " DESC");
                return true;
            case R.id.menu_sort_by_artist_za:
                setSortOrder(MediaStore.Audio.AudioColumns.ARTIST + " DESC");
                return true;
            case R.id.menu_sort_by_artist:
                setSortOrder(MediaStore.Audio.AudioColumns.ARTIST);
                return true;
            case R.id.menu_sort_by_default:
                setSortOrder("play_order");
                return true;
            case R.id.menu_sort_by_year:
                setSortOrder(MediaStore.Audio.AudioColumns.YEAR + " DESC");
                return true;
            case R.id.menu_sort_by_duration:
                setSortOrder(MediaStore.Audio.AudioColumns.DURATION + " DESC");
                return true;
            case R.id.menu_sort_by_filename:
                setSortOrder(MediaStore.Audio.AudioColumns.DATA);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Launches the AddTracksToPlaylistActivity to allow adding new tracks to this playlist
     */
    private void openAddTracks() {
        // The playlist id is passed to the picker as "playlist_id"; the no_app_found string is
        // given to the helper along with the intent.
        IntentUtils.startActivitySafely(this, new Intent(this, AddTracksToPlaylistActivity.class)
                .putExtra("playlist_id", playlistId), R.string.no_app_found);
    }

    // Saves the order under "playlist_song_sort_order" and then restarts the shared loader so the
    // list is queried again.
    private void setSortOrder(String sortOrder) {
        Settings.getInstance(this).putString("playlist_song_sort_order", sortOrder);
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    /**
     * A receiver to handle all the playback notifications
     */
    private final class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            intent.getStringExtra("command");


            // The id defaults to -1 and is used only in the log message.
            long eventId = intent.getLongExtra("id", -1);
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + eventId);

            // Both reload actions restart the loader; META_CHANGED, matched without regard to
            // case, only refreshes the now-playing state of the rows and is guarded because
            // adapter is nulled in onDestroy.
            if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
                reloadTracks();
            } else if ("MusicServicecom.example.musicplayer.xenon.REFRESH".equals(action)) {
                reloadTracks();
            } else if ("MusicServicecom.example.musicplayer.xenon.META_CHANGED".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    adapter.updateNowPlaying(PlaylistTrackActivity.this, getService(), recyclerView);
                }
            }
        }
    }

}
