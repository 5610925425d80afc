/*
 * Shows the tracks of one album, artist, genre, playlist, folder or built-in list, chosen by
 * intent extras, in a list under a header whose fading drives the action bar's transparency.
 * onCreate decodes the extras into the nullable id fields, then starts the loader; onCreateLoader
 * picks a loader from those ids, and onLoadFinished builds a new adapter and header from the
 * result. Sort choices, broadcasts and playlist edits restart the same loader, so the list is
 * rebuilt each time. A receiver registered in onCreate and unregistered in onDestroy keeps the
 * playing-track state current, and a long click starts a selection mode whose controller lives in
 * actionMode until the selection is cleared.
 */
package us.syvitro.marine.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import java.util.ArrayList;
import java.util.List;

import com.ankit.musicplayer.xenon.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import us.syvitro.listeners.TrackMenuListener;
import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.loaders.ArtistTracksLoader;
import us.syvitro.loaders.FavoriteTracksLoader;
import us.syvitro.loaders.PlaylistTracksLoader;
import us.syvitro.loaders.RecentTracksLoader;
import us.syvitro.loaders.TopRatedLoader;
import us.syvitro.model.HeaderInfo;
import us.syvitro.model.Song;
import us.syvitro.playlists.PlaylistManager;
import us.syvitro.marine.adapters.TrackAdapter2;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.ActionBarUtils;
import us.syvitro.marine.utils.PlaylistUtils;
import us.syvitro.marine.utils.ShortcutCreator;
import us.syvitro.marine.utils.ThemeUtils;
import us.syvitro.marine.support.ActionModeController;
import us.syvitro.prefs.DialogHelper;
import us.syvitro.prefs.IdUtils;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ShortcutUtils;

public class BrowseTrackActivity extends BaseBrowseActivity implements LoaderManager.LoaderCallbacks, TrackMenuListener {
  
  /**
   * Replaced by a new instance on every finished load and null until the first one, which is why
   * handlers check it before use.
   */
  TrackAdapter2 adapter;
  protected ActionBar actionBar;
  
  @Override
  public void onClick(View view) {
    // The play button shuffles the whole list, the album art plays it in order, and the option
    // button offers the same actions on all tracks through a popup; other ids go to the base
    // class.
    switch (view.getId()) {
      case R.id.play:
        if (adapter == null) { return; }
        playSongs(adapter.getSongs(), IMusicService.SHUFFLE);
        break;
      case R.id.option:
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.activity_popup_menu);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              if (adapter == null) return false;
              switch (item.getItemId()) {
                case R.id.play:
                  playSongs(adapter.getSongs(), IMusicService.NOW);
                  break;
                    
                case R.id.add_to_playlist:
                  addAllToPlaylist();
                  break;
                    
                case R.id.play_next:
                  // Play next and add to queue differ only in the service constant and the number
                  // passed after the list.
                  playSongsFrom(IMusicService.NEXT, adapter.getSongs(), 1);
                  break;
                    
                case R.id.add_to_queue:
                  playSongsFrom(IMusicService.LAST, adapter.getSongs(), 2);
                  break;
                    
                default:
                  Log.e("BrowseActivity", "Unknown menu item pressed");
              }
              return false;
            }
        });
        break;
      case R.id.albumart:
        if (adapter == null) { return; }
        playSongs(adapter.getSongs(), IMusicService.NOW);
        break;
        
      default:
        super.onClick(view);
        break;
    }
  }
  
  @Override
  public Loader<List<Song>> onCreateLoader(int id, Bundle bundle) {
    // Playlist ids -1 to -5 select built-in loaders; any other case, including a null playlistId,
    // builds a PlaylistTracksLoader from all the id filters and the folder path.
    if (playlistId != null && playlistId == -1) {
      return new AllTracksLoader(this);
    } else if (playlistId != null && playlistId == -2) {
      return new RecentTracksLoader(this);
    } else if (playlistId != null && playlistId == -3) {
      return new ArtistTracksLoader(this, 0);
    } else if (playlistId != null && playlistId == -4) {
      return new FavoriteTracksLoader(this, 0);
    } else if (playlistId != null && playlistId == -5) {
      return new TopRatedLoader(this);
    } else {
      return new PlaylistTracksLoader(this, artistId, albumId, playlistId, genreId, extraArtistId, folderPath);
    }
  }
  
  @SuppressLint("DefaultLocale")
  private HeaderInfo buildHeaderInfo(int size) {
    String title;
    HeaderInfo headerInfo = new HeaderInfo();
    if (albumId != null) {
      title = getIntent().getStringExtra("album");
      headerInfo.setTitle(title);
      headerInfo.setSubtitle(getIntent().getStringExtra("artist"));
      headerInfo.setType(2);
      actionBar.setTitle(title);
    } else if (artistId != null) {
      title = getIntent().getStringExtra("artist");
      headerInfo.setTitle(title);
      headerInfo.setSubtitle(getResources().getString(R.string.all_songs_of) + " " + title);
      headerInfo.setType(3);
      actionBar.setTitle(title);
    } else if (genreId != null) {
      title = getIntent().getStringExtra("genre");
      headerInfo.setTitle(title);
      headerInfo.setSubtitle(getResources().getString(R.string.all_songs_of) + " " + title);
      headerInfo.setType(4);
      actionBar.setTitle(title);
    } else if (playlistId != null) {
      title = getIntent().getStringExtra("playlist");
      headerInfo.setTitle(title);
      headerInfo.setSubtitle(getResources().getString(R.string.all_songs_of) + " " + title);
      headerInfo.setType(5);
      actionBar.setTitle(title);
    } else if (folderPath != null) {
      title = getIntent().getStringExtra("folder");
      headerInfo.setTitle(title);
      headerInfo.setSubtitle(folderPath);
      headerInfo.setType(6);
      actionBar.setTitle(title);
    }
    // Only a size of 1 takes the singular string. For example, 5 gives "5 " followed by the
    // R.string.songs text.
    headerInfo.setSongCount(String.format("%d %s", size, getString(size == 1 ? R.string.song : R.string.songs)));
    return headerInfo;
  }
  
  /**
   * Sends the ids of every song currently in the adapter to the playlist picker.
   */
  protected final void addAllToPlaylist() {
    if (adapter == null) return;
    PlaylistUtils.addToPlaylist(this, IdUtils.toIdArray(adapter.getSongs()));
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The layout depends on the theme, and both must contain the background, recycler view and
    // panel views looked up below.
    if (isDarkTheme()) {
      setContentView(R.layout.activity_browse_dark);
    } else {
      setContentView(R.layout.activity_browse);
    }
    
    initViews();
    
    // Set up the action bar.
    ActionBarUtils.setupBackground(this, null, findViewById(R.id.background));
    actionBar = getSupportActionBar();
    setupActionBar();
    setupSlidingPanel();
    
    // Setup RecyclerView
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);
    
    // The scroll listener casts the layout manager to LinearLayoutManager, so it must stay a
    // linear one.
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    
    configureList();
    
    recyclerView.addOnScrollListener(scrollListener);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    // Get the album/artist/playlist/genre ID from the caller intent
    long id;
    
    // A missing or negative album id becomes null, so "is set" is tested by null checks everywhere
    // else; artist and genre ids follow the same rule.
    id = getIntent().getLongExtra("album_id", -1);
    albumId = (id < 0) ? null : id;
    
    id = getIntent().getLongExtra("artist_id", -1);
    artistId = (id < 0) ? null : id;
    
    // Playlist ids use a default of -10 and accept anything above -10, because -1 to -5 are valid
    // built-in lists. For example -3 is kept and later selects ArtistTracksLoader, while a missing
    // extra gives -10 and becomes null.
    id = getIntent().getLongExtra("playlist_id", -10);
    playlistId = (id < -9) ? null : id;
    
    id = getIntent().getLongExtra("genre_id", -1);
    genreId = (id < 0) ? null : id;
    
    folderPath = getIntent().getStringExtra("folder_path");
    
    // Unlike artistId, this keeps the raw value, so it is -1 rather than null when the extra is
    // absent.
    extraArtistId = getIntent().getLongExtra("artist_id", -1);
    
    // The ids above must be set before this call, since onCreateLoader reads them.
    getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    // Two actions reload the list and the third only refreshes the playing state; the receiver is
    // unregistered in onDestroy.
    receiver = new TrackUpdateReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("Main1.UPDATE_PLAYLIST_TRACK");
    filter.addAction("MusicServicecom.example.musicplayer.xenon.REFRESH");
    filter.addAction("MusicServicecom.example.musicplayer.xenon.META_CHANGED");
    registerReceiver(receiver, filter);
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // An empty or null result still gets an adapter, with an empty list, item id -1 and a header
    // counting 0 songs, so the header stays visible.
    List<Song> songs = (List<Song>) data;
    if (songs == null || songs.isEmpty()) {
      HeaderInfo headerInfo = buildHeaderInfo(0);
      adapter = new TrackAdapter2(this, new ArrayList<Song>(), headerInfo, -1, getCurrentAudioId(), this);
      adapter.setHeaderEnabled(true);
      adapter.setClickListener(this);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    } else {
      HeaderInfo headerInfo = buildHeaderInfo(songs.size());
      // The item id follows the header's precedence minus the folder case, so a folder-only view
      // passes 0.
      long itemId = 0;
      if (albumId != null) {
        itemId = albumId;
      } else if (artistId != null) {
        itemId = artistId;
      } else if (genreId != null) {
        itemId = genreId;
      } else if (playlistId != null) {
        itemId = playlistId;
      }
      adapter = new TrackAdapter2(this, songs, headerInfo, itemId, getCurrentAudioId(), this);
      adapter.setClickListener(this);
      adapter.setHeaderEnabled(true);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public void onLoaderReset(Loader loader) {
    // Empties the current adapter when the loader's data goes away; the adapter itself is kept.
    if (adapter != null) adapter.clear();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.album_song_sort_by, menu);
    // The home-screen shortcut entry is only added when shortcuts are supported.
    if (ThemeUtils.isShortcutSupported()) {
      menuInflater.inflate(R.menu.add_to_homescreen, menu);
    }
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.finish();
        return true;
        
      case R.id.menu_sort_by_az:
        setSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        return true;
        
      case R.id.menu_sort_by_za:
        setSortOrder(MediaStore.Audio.Media.TITLE_KEY + " DESC");
        return true;
        
      case R.id.menu_sort_by_duration:
        setSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
        return true;
        
      case R.id.menu_sort_by_track_list:
        // Sorts by track number, then by the default title order for equal track numbers.
        setSortOrder(MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        return true;
        
      case R.id.menu_sort_by_filename:
        setSortOrder(MediaStore.Audio.Media.DATA);
        return true;
        
      case R.id.menu_add_to_homescreen:
        // The shortcut's intent, id and type are each chosen from the first set id in the order
        // artist, album, playlist, genre. The id falls back to 0 and the type to the generic media
        // type, and playlist ids -4 and -2 use a localized label instead of the playlists content
        // type.
        ShortcutCreator.createShortcut(this, actionBar.getTitle().toString(), artistId != null ? ShortcutUtils.forArtist(artistId, actionBar.getTitle().toString())
            : albumId != null ? ShortcutUtils.forAlbum(IdUtils.getAlbumArt(albumId), actionBar.getTitle().toString(), getIntent().getStringExtra("artist"))
                : playlistId != null ? ShortcutUtils.forPlaylist(playlistId) : genreId != null ? ShortcutUtils.forGenre(genreId) : null,
            artistId != null ? artistId : albumId != null ? albumId : playlistId != null ? playlistId : genreId != null ? genreId : 0l,
            artistId != null ? MediaStore.Audio.Artists.CONTENT_TYPE : albumId != null ? MediaStore.Audio.Albums.CONTENT_TYPE
                : playlistId != null ? (playlistId == -4 ? getString(R.string.playlist_favorites) : playlistId == -2 ? getString(R.string.playlist_last_added) : MediaStore.Audio.Playlists.CONTENT_TYPE) : genreId != null ? "vnd.android.cursor.dir/genre"
                    : MediaStore.Audio.Media.CONTENT_TYPE);
        return true;
        
      case R.id.playall:
        playAllSongs();
        return true;
        
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onBackPressed() {
    // An expanded or anchored now-playing panel is collapsed first, and only a second back press
    // leaves the activity.
    if (slidingPanel != null && (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)) {
      slidingPanel.setPanelState(PanelState.COLLAPSED);
      return;
    }
    super.onBackPressed();
  }
  
  /**
   * The order is stored first and the loader restarted after, so any read of this setting by the
   * new loader sees the new value.
   */
  private void setSortOrder(String sortOrder) {
    Settings settings = Settings.getInstance(this);
    settings.putString("album_song_sort_order", sortOrder);
    getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
  }
  
  /**
   * Restarting rather than init discards the old result and reruns onCreateLoader with the current
   * ids.
   */
  public final void reloadTracks() {
    getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
  }
  
  private final class TrackUpdateReceiver extends BroadcastReceiver {
    private TrackUpdateReceiver() {}
    
    /**
     * Any action other than the two reload actions and the metadata change is ignored; the
     * metadata action is matched without regard to case.
     */
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String command = intent.getStringExtra("command");
      long id = intent.getLongExtra("id", -1);
      Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
      if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
        reloadTracks();
      } else if ("MusicServicecom.example.musicplayer.xenon.REFRESH".equals(action)) {
        reloadTracks();
      } else if ("MusicServicecom.example.musicplayer.xenon.META_CHANGED".equalsIgnoreCase(action)) {
        if (adapter != null) {
          // Only the playing marker is refreshed here, without reloading the list.
          adapter.updatePlayingState(context, getCurrentAudioId());
        }
      }
    }
  }
  
  /**
   * Null means "not filtering by this", and the first non-null id decides the title, header type
   * and shortcut.
   */
  private Long albumId;
  private Long artistId;
  private Long extraArtistId;
  private Long playlistId;
  private Long genreId;
  private String folderPath;
  private RecyclerView recyclerView;
  /**
   * Non-null only while a selection is active; onSelectionCleared resets it to null.
   */
  private ActionModeController actionMode;
  
  /**
   * The single loader id used for init and every restart.
   */
  private final static int LOADER_ID = 0;
  private BroadcastReceiver receiver;
  
  @Override
  protected void onPause() {
    super.onPause();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the now-playing display each time the activity returns to the foreground.
    refreshNowPlaying();
  }
  
  @Override
  public void onDestroy() {
    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(receiver);
    super.onDestroy();
  }
  
  @Override
  public final void showTrackMenu(View view, final Song song, final int position) {
    PopupMenu popupMenu = new PopupMenu(this, view);
    Menu menu = popupMenu.getMenu();
    // String resource ids double as menu item ids, so the click handler can switch on the same
    // constants.
    menu.add(Menu.NONE, R.string.play, 1, R.string.play);
    menu.add(Menu.NONE, R.string.play_next, 1, R.string.play_next);
    menu.add(Menu.NONE, R.string.add_to_queue, 1, R.string.add_to_queue);
    menu.add(Menu.NONE, R.string.add_to_playlist, 1, R.string.add_to_playlist);
    menu.add(Menu.NONE, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
    // The remove entry appears only for built-in lists -3 and -4, the two that the remove handler
    // below acts on.
    if (playlistId != null && (playlistId == -3 || playlistId == -4)) {
      menu.add(Menu.NONE, R.string.remove_song, 1, R.string.remove_song);
    }
    menu.add(Menu.NONE, R.string.share, 1, R.string.share);
    menu.add(Menu.NONE, R.string.delete, 1, R.string.delete);
    menu.add(Menu.NONE, R.string.details, 1, R.string.details);
    menu.add(Menu.NONE, R.string.go_album, 1, R.string.go_album);
    menu.add(Menu.NONE, R.string.go_artist, 1, R.string.go_artist);
    menu.add(Menu.NONE, R.string.ringtone, 1, R.string.ringtone);
    menu.add(Menu.NONE, R.string.action_search, 1, R.string.action_search);
    
    // If the helper reports the menu was not shown, no listener is attached.
    if (!DialogHelper.showMenu(this, popupMenu)) { return; }
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
          switch (item.getItemId()) {
            case R.string.play:
              playSong(song);
              break;
            case R.string.play_next:
              enqueueSong(song, IMusicService.NEXT, 1);
              break;
            case R.string.add_to_queue:
              enqueueSong(song, IMusicService.LAST, 2);
              break;
            case R.string.add_to_playlist:
              PlaylistUtils.addSongToPlaylist(BrowseTrackActivity.this, song.getId());
              break;
            case R.string.add_to_blacklist:
              Settings settings = Settings.getInstance(BrowseTrackActivity.this);
              settings.addIgnoredSong(song, BrowseTrackActivity.this, settings.isPermissionDenied());
              // The row is removed from the adapter at once rather than by a reload.
              adapter.removeItem(BrowseTrackActivity.this, position);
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
            case R.string.go_album:
              goToAlbum(song);
              break;
            case R.string.go_artist:
              goToArtist(song);
              break;
            case R.string.ringtone:
              setAsRingtone(BrowseTrackActivity.this, song);
              break;
            case R.string.action_search:
              searchSong(song);
              break;
            case R.string.remove_song:
              if (playlistId != null) {
                // For -3 the song is dropped from recently played and for -4 from favorites; the
                // row is then removed and playlists refreshed.
                if (playlistId == -3) {
                  PlaylistManager.getInstance(BrowseTrackActivity.this).removeRecentlyPlayed(song.getId());
                } else if (playlistId == -4) {
                  PlaylistManager.getInstance(BrowseTrackActivity.this).removeFavorite(song.getId());
                }
              }
              adapter.removeItem(BrowseTrackActivity.this, position);
              PlaylistUtils.refreshPlaylists(BrowseTrackActivity.this);
              break;
            default:
              break;
          }
          return false;
        }
      });
  }
  
  @Override
  public final void onItemClick(int position) {
    if (adapter == null) return;
    // During a selection a tap toggles the item and updates the count in the action mode title
    // instead of playing.
    if (actionMode != null) {
      Song track = adapter.getSong(position);
      track.setSelected(!track.isSelected());
      adapter.notifyItemChanged(position);
      actionMode.updateSelectionTitle(BrowseTrackActivity.this, adapter.getSelectedCount());
    } else {
      // The adapter has a header view, so the list position is one less than the adapter position
      playOrResume(position - 1, adapter.getSongs(), adapter.getItemId(position));
    }
  }
  
  @Override
  public final boolean onItemLongClick(final int position) {
    if (adapter == null) return false;
    // A long click always selects the item and creates the controller only when no selection is
    // active, so later long clicks add to the same selection.
    adapter.getSong(position).setSelected(true);
    adapter.notifyItemChanged(position);
    if (actionMode == null) {
      actionMode = new ActionModeController(new ActionModeController.SelectionListener() {
          
          @Override
          public boolean onMenuItemClicked(MenuItem item) {
            switch (item.getItemId()) {
              case R.string.play_next:
                if (adapter != null) {
                  // The selected count and the full song list are passed together.
                  enqueueSongs(adapter.getSelectedCount(), adapter.getSongs(), IMusicService.NEXT, 1);
                }
                if (actionMode != null) {
                  actionMode.finishActionMode();
                }
                return true;
              case R.string.add_to_queue:
                if (adapter != null) {
                  enqueueSongs(adapter.getSelectedCount(), adapter.getSongs(), IMusicService.LAST, 2);
                }
                if (actionMode != null) {
                  actionMode.finishActionMode();
                }
                return true;
              case R.string.select_all:
                for (Song song : adapter.items) {
                  song.setSelected(true);
                }
                adapter.notifyDataSetChanged();
                if (actionMode != null) {
                  actionMode.updateSelectionTitle(BrowseTrackActivity.this, adapter.getSelectedCount());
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
              case R.string.add_to_playlist:
                if (adapter != null) {
                  addToPlaylist(adapter.getSongs());
                }
                if (actionMode != null) {
                  actionMode.finishActionMode();
                }
                return true;
              case R.string.add_to_blacklist:
                // Handled without doing anything, so the action mode stays open.
                return true;
            }
            return false;
          }
          
          @Override
          public void onSelectionCleared() {
            // Clears every selection flag and drops the controller, so the next long click starts
            // a fresh selection.
            if (adapter != null) {
              for (Song song : adapter.items) {
                song.setSelected(false);
              }
              adapter.notifyDataSetChanged();
            }
            actionMode = null;
          }
      });
    }
    actionMode.updateSelection(BrowseTrackActivity.this, adapter.getSelectedCount());
    return true;
  }
  
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
          
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Tells the adapter whether the user is dragging or not.
            if (adapter == null) return;
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
              adapter.onScrollDragging();
            } else {
              adapter.onScrollIdle();
            }
          }
          
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The first child is the header, and its scroll is turned into an action bar alpha
            // from 255 (opaque) down to 0.
            View child = recyclerView.getChildAt(0);
            if (child == null) {
              // If no item is added to list, if Adapter is empty
              return;
            }
            
            int toolbarHeight = (actionBar != null) ? actionBar.getHeight() : 0;
            int itemHeight = child.getHeight();
            // The fade range is the header height minus the toolbar height. For example a 300 px
            // header under a 100 px toolbar gives 200.
            int top = itemHeight - toolbarHeight;
            
            int adjustedHeight = itemHeight;
            
            View nextChild = recyclerView.getChildAt(1);
            if (nextChild == null) {
              // If there is only one item in list then no other items is nextChild of first item(child).
              adjustedHeight = top;
            } else {
              // While the header is still on screen, the next row's top measures how much of the
              // header shows. Once scrolled past it the value is negated, which for a row still on
              // screen makes it zero or less, clamped to 0 below, giving full opacity.
              int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
              if (firstVisibleItemPosition == 0) {
                adjustedHeight = nextChild.getTop();
              } else {
                adjustedHeight = -nextChild.getTop();
              }
            }
            
            // Continuing the example, a next-row top of 150 gives 150/200 = 0.75 scrolled and
            // alpha (0.25 × 255) cast to 63; an unscrolled top of 300 is clamped to 200, giving
            // alpha 0.
            int limitedHeight = Math.min(Math.max(adjustedHeight, 0), top);
            float percentScrolled = (float) limitedHeight / (float) top;
            
            // Calculate alpha
            int alpha = (int) ((1.0F - percentScrolled) * 255);
            setActionBarAlpha(alpha);
          }
      };
}
