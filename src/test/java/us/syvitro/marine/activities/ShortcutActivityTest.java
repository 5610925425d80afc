/*
 * Tests that pinned home-screen shortcuts and voice play-from-search intents start playback.
 * Shortcuts are first made from browse screens' menus: favourites, an album, an artist, all songs
 * and top rated. Each one is then found in the ShortcutManager by label and run through
 * ShortcutActivity. play() checks that ShortcutActivity opens MainActivity and returns the queue
 * sorted, so only the set of tracks is compared, not their order.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;

import us.syvitro.TestHost;
import us.syvitro.playlists.PlaylistManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen shortcuts made on the browse screens, and voice "play X", start playback. */
public class ShortcutActivityTest extends BrowseScreens {

    /** Runs ShortcutActivity with the intent until it has played and opened the main screen; returns the queue. */
    private long[] play(Intent intent) throws Exception {
        ShortcutActivity shortcut = start(ShortcutActivity.class, intent);
        // Polls up to 50 times, sleeping 20 ms before each looper pass, stopping once the shortcut
        // activity is finishing.
        for (int i = 0; i < 50 && !shortcut.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
        return sorted(service.getQueue());
    }

    private static Intent pinned(String label) {
        // Matches on the short label each shortcut got from its screen's name extra.
        for (ShortcutInfo shortcut : TestHost.app().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (label.contentEquals(shortcut.getShortLabel())) {
                return shortcut.getIntent();
            }
        }
        // A label with no pinned shortcut fails the test here rather than passing null to play.
        throw new AssertionError("no shortcut " + label);
    }

    @Test
    public void shortcutsAndVoiceQueriesPlayWhatTheyName() throws Exception {
        // Marking id 5 as favourite makes the favourites list, playlist id -4, hold only 5.
        PlaylistManager.getInstance(TestHost.app()).addFavorite(5);
        shadowOf(start(BrowseTrackActivity.class, new Intent().putExtra("playlist_id", -4L).putExtra("playlist", "Favorites")))
                .clickMenuItem(R.id.menu_add_to_homescreen);
        // One live player screen at a time: several keep the main looper from ever going idle.
        closeAll();
        shadowOf(start(BrowseTrackActivity.class, new Intent().putExtra("album_id", 20L).putExtra("album", "Copper Sky")))
                .clickMenuItem(R.id.menu_add_to_homescreen);
        closeAll();
        shadowOf(start(BrowseAlbumActivity.class, new Intent().putExtra("artist_id", 1L).putExtra("artist", "Aurora Fields")))
                .clickMenuItem(R.id.menu_add_to_homescreen);
        closeAll();
        // The app's own lists: all songs and top rated.
        PlaylistManager.getInstance(TestHost.app()).setRating(4, 5f);
        for (String list : new String[]{"-1 All songs", "-5 Top rated"}) {
            // "-1 All songs" gives id "-1" from the first two characters and name "All songs" from
            // index 3; this split works only for two-character ids.
            shadowOf(start(BrowseTrackActivity.class, new Intent().putExtra("playlist_id", Long.parseLong(list.substring(0, 2)))
                    .putExtra("playlist", list.substring(3)))).clickMenuItem(R.id.menu_add_to_homescreen);
            closeAll();
        }

        assertArrayEquals(new long[]{1, 2, 3, 4, 5, 6}, play(pinned("All songs")));
        assertArrayEquals(new long[]{4}, play(pinned("Top rated")));
        assertArrayEquals(new long[]{5}, play(pinned("Favorites")));
        assertArrayEquals(new long[]{4, 5}, play(pinned("Copper Sky")));
        assertArrayEquals(new long[]{1, 2, 3}, play(pinned("Aurora Fields")));

        Intent voice = new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH");
        // Voice queries are matched by song title, album and artist, each giving that match's
        // tracks.
        assertArrayEquals(new long[]{5}, play(new Intent(voice).putExtra("query", "slow tide")));
        assertArrayEquals(new long[]{3}, play(new Intent(voice).putExtra("query", "night harbour")));
        assertArrayEquals(new long[]{4, 5}, play(new Intent(voice).putExtra("query", "brass lanterns")));
        // Nothing by that name: "favorites" plays the favourites.
        PlaylistManager.getInstance(TestHost.app()).addFavorite(6);
        // With id 6 now favourite too, the favourites query plays [5, 6].
        assertArrayEquals(new long[]{5, 6}, play(new Intent(voice).putExtra("query", "favorites")));
    }
}
