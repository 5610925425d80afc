/*
 * Runs SearchLoader on the test library and turns each result into "kind name id", so the kinds,
 * names and order of the hits compare as one string. An item counts as a song when it has a song
 * name, otherwise as an album when it has an album name, otherwise as an artist.
 */
package us.syvitro.tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.models.SearchItem;

import static org.junit.Assert.assertEquals;

/** Search finds songs, albums and artists by part of their names, songs first. */
@RunWith(RobolectricTestRunner.class)
public class SearchLoaderTest {

    private static List<String> search(String query) {
        List<String> found = new ArrayList<>();
        for (SearchItem item : new SearchLoader(TestHost.app(), query).loadInBackground()) {
            // The song check comes first, so an item that carries both a song and an album name is
            // listed as a song.
            found.add(item.getSongName() != null ? "song " + item.getSongName() + " " + item.getId()
                    : item.getAlbumName() != null ? "album " + item.getAlbumName() + " " + item.getId()
                    : "artist " + item.getArtistName() + " " + item.getId());
        }
        return found;
    }

    @Test
    public void findsSongsAlbumsAndArtists() {
        TestHost.library();
        // Lower-case "light" finds "Harbour Lights" and "Morning Light", so matching ignores case
        // and finds text anywhere in the name.
        assertEquals("[song Harbour Lights 3, song Morning Light 1]", search("light").toString());
        // A song and an album share the name Copper Sky and both are listed, the song first; the
        // album has its own id, 20.
        assertEquals("[song Copper Sky 4, album Copper Sky 20]", search("copper").toString());
        assertEquals("[artist Brass Lanterns 2]", search("lantern").toString());
        // No match gives an empty list rather than null, since the loop above reads the result
        // directly.
        assertEquals("[]", search("nothing like it").toString());
    }
}
