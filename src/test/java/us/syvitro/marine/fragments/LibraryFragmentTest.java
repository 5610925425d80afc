/*
 * Robolectric tests that drive the main activity's library pager, folder browser and now-playing
 * page, and check which rows each shows and what a tap on a row starts or plays. Each test gets a
 * freshly launched MainActivity and points the folder browser's start directory at the test music
 * folder. show swaps a fragment into the container, page finds a child page by class and "kind"
 * argument, and titles reads the rows' titles. tap clicks a row, lets the looper run and returns
 * the started intent, and assertOpens checks its target and extras. The static idle is also used
 * by NavigationDrawerFragmentTest.
 */
package us.syvitro.marine.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ankit.musicplayer.xenon.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.Start;
import us.syvitro.TestHost;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.PlaylistTrackActivity;
import us.syvitro.prefs.Settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's pages: the library tabs, the folder browser and the now-playing page. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    /**
     * Launched anew in setUp for each test; every helper acts on this activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = Start.launch();
        // Lets the launch's queued main-looper work finish before the settings change.
        idle();
        // FolderFragment opens here, so the folder test's first listing is the music folder's
        // artist folders.
        Settings.setInitialDir(main, TestHost.musicDir().getPath());
    }

    private void idle() {
        idle(main);
    }

    /** Runs the main looper while the screen's loaders finish on their threads and its animations draw. */
    static void idle(Activity main) {
        // Drawing the decor view into this 1x1 bitmap runs a draw pass each frame; the bitmap's
        // content is never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Thirty frames give about 300 ms of real time to background threads and 30 × 16 = 480 ms
        // of simulated main-looper time.
        for (int frame = 0; frame < 30; frame++) {
            try {
                // idleFor only moves the simulated clock, so a real sleep is what gives worker
                // threads time to finish.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private <T extends Fragment> T show(T fragment) {
        // commitNow runs the replace at once, so the fragment's view and child pages exist when
        // the idle below starts.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        idle();
        return fragment;
    }

    /**
     * Returns the first child fragment of the type; a negative kind skips the "kind" argument
     * lookup, so it also matches pages that have no arguments.
     */
    private static <T extends Fragment> T page(Fragment parent, Class<T> type, int kind) {
        for (Fragment page : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page) && (kind < 0 || page.getArguments().getInt("kind") == kind)) {
                return type.cast(page);
            }
        }
        // Fails the test when no page matches.
        throw new AssertionError("no page " + type.getSimpleName() + " " + kind);
    }

    /**
     * Titles come in adapter order; every item must be a RowAdapter.Row or the cast throws.
     */
    private static List<String> titles(ListFragment page) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = page.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((RowAdapter.Row) adapter.getItem(i)).title);
        }
        return titles;
    }

    /** Taps the row at a list position and returns the screen it started. */
    private Intent tap(ListFragment page, int position) {
        ListView list = page.getListView();
        // A null view is enough to fire the list's item-click listener with this position and its
        // id.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
        // Null when the tap started no screen, as with the songs and queue rows, which play
        // instead.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * extras alternate key and value, and values are compared with equals, so 10L and 10 do not
     * match.
     */
    private static void assertOpens(Class<?> screen, Intent intent, Object... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
        }
    }

    @Test
    public void tabsListTheLibraryAndRowsOpenTheirScreens() throws Exception {
        LibraryFragment library = show(new LibraryFragment());
        ViewPager pager = (ViewPager) library.getView().findViewById(R.id.viewpager);
        // The library pager holds seven pages.
        assertEquals(7, pager.getAdapter().getCount());

        LibraryPage songs = page(library, LibraryPage.class, LibraryPage.SONGS);
        assertEquals(Arrays.asList("Blue Hour", "Copper Sky", "Harbour Lights", "Morning Light", "Open Road", "Slow Tide"),
                titles(songs));
        // Row 4 is "Open Road"; tapping it makes that track the service's current one, id 2.
        tap(songs, 4);
        assertEquals(2L, main.getService().getAudioId());

        LibraryPage albums = page(library, LibraryPage.class, LibraryPage.ALBUMS);
        assertEquals(Arrays.asList("Blue Hour", "Copper Sky", "First Dawn", "Night Harbour"), titles(albums));
        // Row 2 is "First Dawn", whose album id and artist travel as extras.
        assertOpens(BrowseTrackActivity.class, tap(albums, 2), "album_id", 10L, "album", "First Dawn", "artist", "Aurora Fields");

        LibraryPage artists = page(library, LibraryPage.class, LibraryPage.ARTISTS);
        assertEquals(Arrays.asList("Aurora Fields", "Brass Lanterns", "Cedar Lane"), titles(artists));
        assertOpens(BrowseAlbumActivity.class, tap(artists, 1), "artist_id", 2L, "artist", "Brass Lanterns");

        LibraryPage genres = page(library, LibraryPage.class, LibraryPage.GENRES);
        assertEquals(Arrays.asList("Jazz", "Pop"), titles(genres));
        Intent genre = tap(genres, 1);
        assertOpens(BrowseTrackActivity.class, genre, "genre", "Pop");
        // The genre id is not fixed by the test data, so it is taken from the adapter; the -1
        // default makes a missing extra fail.
        assertEquals(genres.getListAdapter().getItemId(1), genre.getLongExtra("genre_id", -1));

        LibraryPage playlists = page(library, LibraryPage.class, LibraryPage.PLAYLISTS);
        assertEquals(Arrays.asList("Road Trip"), titles(playlists));
        Intent playlist = tap(playlists, 0);
        assertOpens(PlaylistTrackActivity.class, playlist, "playlist", "Road Trip");
        // Same check for the playlist id, with -10 as the default for a missing extra.
        assertEquals(playlists.getListAdapter().getItemId(0), playlist.getLongExtra("playlist_id", -10));

        // The built-in lists go to BrowseTrackActivity by their negative ids; top rated is off by default.
        LibraryPage lists = page(library, LibraryPage.class, LibraryPage.LISTS);
        assertEquals(4, titles(lists).size());
        // Row 2 of the built-in lists carries id -3.
        assertOpens(BrowseTrackActivity.class, tap(lists, 2), "playlist_id", -3L, "playlist", titles(lists).get(2));

        // Only checks that a FolderFragment is among the pager's pages; page throws otherwise.
        page(library, FolderFragment.class, -1);
    }

    @Test
    public void theDefaultPageOpensItsTab() {
        // Tab 4 is the fifth in the material order 0,1,2,6,4,7,3; an id not shown opens the first page.
        Settings.getInstance(main).putString("default_page", "4");
        LibraryFragment library = show(new LibraryFragment());
        // Pager position 4 is the current page.
        assertEquals(4, ((ViewPager) library.getView().findViewById(R.id.viewpager)).getCurrentItem());
        Settings.getInstance(main).putString("default_page", "5");
        library = show(new LibraryFragment());
        // "5" matches no shown tab, so the pager stays on position 0.
        assertEquals(0, ((ViewPager) library.getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void broadcastsRefreshThePages() {
        LibraryFragment library = show(new LibraryFragment());
        // A new track by a new artist on a new album, written straight into MediaStore; the pages
        // change only after the matching broadcast.
        ContentValues track = new ContentValues();
        track.put("_id", 7L);
        track.put("title", "Arrival");
        track.put("artist", "Dune Choir");
        track.put("artist_id", 4L);
        track.put("album", "Dunes");
        track.put("album_id", 40L);
        track.put("duration", 200000L);
        track.put("_data", new File(TestHost.musicDir(), "Arrival.mp3").getPath());
        main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
        ContentValues genre = new ContentValues();
        // "Rock" has no tracks, so it only shows once empty genres are allowed.
        genre.put("name", "Rock");
        main.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre);

        // After the reload "Arrival" sorts first among the song titles.
        main.sendBroadcast(new Intent("refresh_track"));
        idle();
        assertEquals("Arrival", titles(page(library, LibraryPage.class, LibraryPage.SONGS)).get(0));
        // An empty genre shows only when show_empty_genre is on.
        main.sendBroadcast(new Intent("refresh_genre"));
        idle();
        assertEquals(Arrays.asList("Jazz", "Pop"), titles(page(library, LibraryPage.class, LibraryPage.GENRES)));
        Settings.getInstance(main).putBoolean("show_empty_genre", true);
        main.sendBroadcast(new Intent("refresh_genre"));
        idle();
        assertEquals(Arrays.asList("Jazz", "Pop", "Rock"), titles(page(library, LibraryPage.class, LibraryPage.GENRES)));
        // hide_small_artist drops artists with a single track.
        main.sendBroadcast(new Intent("refresh_artist"));
        idle();
        // Dune Choir is now a fourth artist.
        assertEquals(4, titles(page(library, LibraryPage.class, LibraryPage.ARTISTS)).size());
        Settings.getInstance(main).putBoolean("hide_small_artist", true);
        main.sendBroadcast(new Intent("refresh_artist"));
        idle();
        // Cedar Lane and Dune Choir are the artists dropped here.
        assertEquals(Arrays.asList("Aurora Fields", "Brass Lanterns"), titles(page(library, LibraryPage.class, LibraryPage.ARTISTS)));
        Settings.getInstance(main).putBoolean("show_top_rated", true);
        // Turning top rated on and sending the playlist update adds one built-in list: 4 becomes
        // 5.
        main.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_INTENT"));
        idle();
        assertEquals(5, titles(page(library, LibraryPage.class, LibraryPage.LISTS)).size());
    }

    @Test
    public void folderBrowserOpensTheTracksOfAFolder() {
        FolderFragment folders = show(new FolderFragment());
        File music = TestHost.musicDir();
        // ".." always heads the listing, so folder rows start at position 1.
        assertEquals(Arrays.asList("..", "Aurora Fields", "Brass Lanterns", "Cedar Lane"), titles(folders));
        // A folder with subfolders opens in the list, and the browser starts there next time.
        tap(folders, 1);
        File aurora = new File(music, "Aurora Fields");
        assertEquals(Arrays.asList("..", "First Dawn", "Night Harbour"), titles(folders));
        // The opened folder is stored as the start directory.
        assertEquals(aurora.getPath(), Settings.getInitialDir(main));
        // A folder without subfolders, or a tap on the current folder, opens its tracks.
        assertOpens(BrowseTrackActivity.class, tap(folders, 1), "folder_path", new File(aurora, "First Dawn").getPath(),
                "folder", "First Dawn");
        // The current-directory label opens the tracks of the folder being shown.
        folders.getView().findViewById(R.id.folders_current_directory_text).performClick();
        assertOpens(BrowseTrackActivity.class, shadowOf(main).getNextStartedActivity(), "folder_path", aurora.getPath(),
                "folder", "Aurora Fields");
        // ".." goes up; excluded folders are not listed.
        Settings.addExcludedFolder(new File(music, "Cedar Lane").getPath(), main);
        tap(folders, 0);
        assertEquals(Arrays.asList("..", "Aurora Fields", "Brass Lanterns"), titles(folders));
    }

    @Test
    public void nowPlayingPageListsTheQueue() throws Exception {
        // Queues ids 4, 5 and 6 and lets the service settle before the page loads.
        main.getService().open(new long[]{4, 5, 6}, 0, 0);
        idle();
        NowPlayingFragment nowPlaying = show(new NowPlayingFragment());
        LibraryPage queue = page(nowPlaying, LibraryPage.class, LibraryPage.QUEUE);
        assertEquals(Arrays.asList("Copper Sky", "Slow Tide", "Blue Hour"), titles(queue));
        // Row 2 is "Blue Hour", id 6, which becomes the current track.
        tap(queue, 2);
        assertEquals(6L, main.getService().getAudioId());
        // The queue changes reach the page.
        main.getService().open(new long[]{1}, 2, 0);
        idle();
        assertEquals(4, titles(queue).size());
        // The fab opens the player.
        nowPlaying.getFab().performClick();
        idle();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState());
    }
}
