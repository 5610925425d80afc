/*
 * Binds the music service through its IMusicService interface, opens a two-song queue and checks
 * the results in the app's own loaders. Toggling the favourite flag adds the current song to
 * FavoriteTracksLoader's list and toggling it again removes it, and a rating reaches both
 * RatingLoader and TopRatedLoader.
 */
package us.syvitro.playlists;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.loaders.FavoriteTracksLoader;
import us.syvitro.loaders.TopRatedLoader;
import us.syvitro.marine.loaders.RatingLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.MusicService;
import us.syvitro.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The player's favourite toggle and rating land in the app's own lists. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Puts a ';' after every title, so one song gives "Copper Sky;" and an empty list gives "",
     * and both order and count show in a single string.
     */
    private static String titles(List<Song> songs) {
        StringBuilder titles = new StringBuilder();
        for (Song song : songs) {
            titles.append(song.getTitle()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void favouriteAddRemoveAndRating() throws Exception {
        TestHost.library();
        MusicService service = TestHost.service();
        // The test calls the service through the interface built from the binder that onBind
        // returns, the same interface a client gets by binding.
        IMusicService svc = IMusicService.Stub.asInterface(service.onBind(new Intent(TestHost.app(), MusicService.class)));
        // Queues song ids 4 and 5 and starts at position 0, so id 4 is current; the assertions
        // below show it is titled Copper Sky.
        svc.open(new long[]{4, 5}, 0, 0);

        svc.toggleFavourite();
        assertTrue(svc.isFavourite());
        assertEquals("Copper Sky;", titles(new FavoriteTracksLoader(TestHost.app(), 0).loadInBackground()));
        // A second toggle must both clear the flag and take the song out of the favourite list, so
        // the toggle covers removal as well as adding.
        svc.toggleFavourite();
        assertFalse(svc.isFavourite());
        assertEquals("", titles(new FavoriteTracksLoader(TestHost.app(), 0).loadInBackground()));

        svc.setRating(4f);
        assertEquals(4f, new RatingLoader(TestHost.app(), svc).loadInBackground(), 0f);
        // Only the song rated 4 appears in the top-rated list, which shows the rating is stored
        // for the current song and not for the whole queue.
        assertEquals("Copper Sky;", titles(new TopRatedLoader(TestHost.app()).loadInBackground()));
        // An unrated song gives 0, not null, so that the player still opens its rating row.
        svc.next();
        // After next() the current song is id 5, which has never been rated.
        assertEquals(0f, new RatingLoader(TestHost.app(), svc).loadInBackground(), 0f);
    }
}
