/*
 * Tests the search screen: it is reached from a list screen's search menu, then text is typed and
 * results are tapped. type() sets the query, lays out the result list and reads each row's two
 * texts. tap() clicks a row and returns the activity it started. The song result must start
 * playback, while the album and artist results must open screens with their ids as extras.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The search screen, opened from a list screen's menu: a song plays, an album or artist opens its screen. */
public class SearchActivityTest extends BrowseScreens {
    /**
     * Set once the search screen starts; type and tap both read it.
     */
    private SearchActivity search;

    /** Types the query and returns the results as "name (kind), ...". */
    private String type(String query) {
        ((EditText) search.findViewById(R.id.input)).setText(query);
        idle();
        ListView results = (ListView) search.findViewById(R.id.list);
        // Without measure and layout the list creates no child views, so getChildCount would be 0;
        // only rows that fit in 480 by 2000 are read.
        results.measure(0, 0);
        results.layout(0, 0, 480, 2000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < results.getChildCount(); i++) {
            shown.append(((TextView) results.getChildAt(i).findViewById(android.R.id.text1)).getText()).append(" (")
                    .append(((TextView) results.getChildAt(i).findViewById(android.R.id.text2)).getText()).append("), ");
        }
        // Each row adds a trailing ", ", so one song and one album give "Copper Sky (song), Copper
        // Sky (album), ".
        return shown.toString();
    }

    private Intent tap(int position) {
        ((ListView) search.findViewById(R.id.list)).performItemClick(null, position, position);
        idle();
        // Null when the tapped result started no activity, as when a song plays.
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void resultsPlayOrOpenTheirScreens() throws Exception {
        // Playlist id -1 only gives a screen whose menu has the search item.
        PlaylistTrackActivity playlist = start(PlaylistTrackActivity.class, new Intent().putExtra("playlist_id", -1L));
        shadowOf(playlist).clickMenuItem(R.id.action_search);
        Intent opened = shadowOf(playlist).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        closeAll();

        // The search screen starts from the captured intent, so it sees what the menu sent.
        search = start(SearchActivity.class, opened);
        assertEquals("Copper Sky (song), Copper Sky (album), ", type("copper"));
        tap(0);
        // The song result plays id 4 in place, and no screen opens.
        assertEquals(4L, service.getAudioId());
        assertEquals("Harbour Lights (song), Night Harbour (album), ", type("harbour"));
        Intent album = tap(1);
        assertEquals(BrowseTrackActivity.class.getName(), album.getComponent().getClassName());
        // Position 1 is the album row under the song; its screen gets album id 11.
        assertEquals(11L, album.getLongExtra("album_id", -1));
        assertEquals("Brass Lanterns (artist), ", type("lanterns"));
        // The only result is the artist row, whose screen gets artist id 2.
        assertEquals(2L, tap(0).getLongExtra("artist_id", -1));
    }
}
