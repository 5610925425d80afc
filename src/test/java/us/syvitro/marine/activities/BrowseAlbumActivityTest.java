/*
 * Drives the artist page through BrowseScreens' helpers against the sample library and the bound
 * MusicService. The first test starts the page for artist 1 and checks the title, the song rows
 * and the album strip. It then checks that playing, tapping a song, the album tile menus, the Z-A
 * sort and a tile tap all act on that artist's data, ending on the opened album's track page. The
 * second test starts the page with no artist and checks that the popup leaves the queue empty.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The artist page: the artist's albums in the header strip and the artist's songs below. */
public class BrowseAlbumActivityTest extends BrowseScreens {

    private static RecyclerView strip(BrowseAlbumActivity activity) {
        // The strip is the album_list view inside the list's first child, which is the header.
        RecyclerView strip = (RecyclerView) list(activity).getChildAt(0).findViewById(R.id.album_list);
        // Measuring at an exact 1000 pixel width with an unspecified height and then laying out
        // makes the RecyclerView create tile views to read. Only the tiles that fit in 1000 pixels
        // are counted.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        strip.layout(0, 0, 1000, strip.getMeasuredHeight());
        return strip;
    }

    private static List<String> albums(BrowseAlbumActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip(activity).getChildCount(); i++) {
            titles.add(((TextView) strip(activity).getChildAt(i).findViewById(R.id.album_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void albumsAndSongsOfTheArtistPlayAndSort() throws Exception {
        BrowseAlbumActivity activity = start(BrowseAlbumActivity.class,
                new Intent().putExtra("artist_id", 1L).putExtra("artist", "Aurora Fields"));
        assertEquals("Aurora Fields", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Harbour Lights", "Morning Light", "Open Road"), rows(activity, R.id.row_title));
        assertEquals(Arrays.asList("First Dawn", "Night Harbour"), albums(activity));

        View header = list(activity).getChildAt(0);
        header.findViewById(R.id.play).performClick();
        idle();
        assertArrayEquals(new long[]{1, 2, 3}, sorted(service.getQueue()));
        row(activity, "Open Road").performClick();
        idle();
        // Open Road is song 2, so the tap starts that song.
        assertEquals(2L, service.getAudioId());
        // An album's menu: a long press on its tile.
        strip(activity).getChildAt(1).performLongClick();
        // The second tile, Night Harbour before sorting, holds only song 3.
        choose("Play");
        assertArrayEquals(new long[]{3}, service.getQueue());
        strip(activity).getChildAt(0).performLongClick();
        choose("Go to artist");
        assertEquals(BrowseAlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        idle();
        // The Z-A sort reverses the strip, so tile 0 is now Night Harbour, the album that the tap
        // below opens.
        assertEquals(Arrays.asList("Night Harbour", "First Dawn"), albums(activity));
        // A tap opens the album.
        strip(activity).getChildAt(0).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        closeAll();
        BrowseTrackActivity tracks = start(BrowseTrackActivity.class, album);
        assertEquals("Night Harbour", tracks.getSupportActionBar().getTitle());
        assertEquals("Aurora Fields", ((TextView) list(tracks).getChildAt(0).findViewById(R.id.header_subtitle)).getText().toString());
        assertEquals(Arrays.asList("Harbour Lights"), rows(tracks, R.id.row_title));
    }

    @Test
    public void withoutAnArtistThePopupQueuesNothing() throws Exception {
        BrowseAlbumActivity activity = start(BrowseAlbumActivity.class, new Intent());
        for (String item : new String[]{"Play", "Play next", "Add to queue"}) {
            list(activity).getChildAt(0).findViewById(R.id.option).performClick();
            choose(item);
        }
        // With no artist_id extra, none of the three items adds a song.
        assertEquals(0, service.getQueue().length);
    }
}
