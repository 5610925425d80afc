package us.syvitro.marine.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.marine.service.IMusicService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.syvitro.marine.activities.Screens.*;

/** The artist page: the artist's albums in the header strip and the artist's songs below. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAlbumActivityTest {
    private BrowseAlbumActivity activity;
    private IMusicService service;

    @Before
    public void setUp() {
        TestHost.library();
        TestHost.service();
        activity = start(BrowseAlbumActivity.class, new Intent().putExtra("artist_id", 1L).putExtra("artist", "Aurora Fields"));
        service = activity.getService();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private RecyclerView strip() {
        return (RecyclerView) list(activity).getChildAt(0).findViewById(R.id.album_list);
    }

    private List<String> albums() {
        RecyclerView strip = strip();
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        strip.layout(0, 0, 1000, strip.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.album_title)).getText().toString());
        }
        return titles;
    }

    private void albumMenu(String album, String item) {
        RecyclerView strip = strip();
        albums();
        strip.getChildAt(albums().indexOf(album)).performClick();
        choose(item);
    }

    @Test
    public void headerAlbumsAndSongsPlay() throws Exception {
        assertEquals("Aurora Fields", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Harbour Lights", "Morning Light", "Open Road"), sorted(rows(activity, R.id.row_title)));
        assertEquals(Arrays.asList("First Dawn", "Night Harbour"), albums());
        View header = list(activity).getChildAt(0);

        header.findViewById(R.id.play).performClick();
        idle();
        assertEquals(Arrays.asList(1L, 2L, 3L), sortedIds(service.getQueue()));
        header.findViewById(R.id.option).performClick();
        choose("Add to queue");
        assertEquals(6, service.getQueueSize());
        row(activity, "Harbour Lights").performClick();
        idle();
        assertEquals(3L, service.getAudioId());
        header.findViewById(R.id.albumart).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseTrackActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(1L, all.getLongExtra("artist_id", -1));

        albumMenu("Night Harbour", "Play");
        assertEquals(Arrays.asList(3L), ids(service.getQueue()));
        albumMenu("First Dawn", "Play next");
        assertEquals(Arrays.asList(3L, 1L, 2L), ids(service.getQueue()));
        albumMenu("First Dawn", "Go to artist");
        assertEquals(1L, shadowOf(activity).getNextStartedActivity().getLongExtra("artist_id", -1));

        // A song's menu and the selection act on the songs.
        row(activity, "Open Road").findViewById(R.id.row_menu).performClick();
        choose("Play");
        assertEquals(Arrays.asList(2L), ids(service.getQueue()));
        row(activity, "Morning Light").performLongClick();
        idle();
        chooseSelectionAction(activity, "Select all");
        assertEquals("3 selected", selectionBar(activity).getTitle());
        chooseSelectionAction(activity, "Add to queue");
        assertEquals(4, service.getQueueSize());
    }

    @Test
    public void sortOrdersTheAlbums() {
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        idle();
        assertEquals(Arrays.asList("Night Harbour", "First Dawn"), albums());
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_year);
        idle();
        assertEquals(Arrays.asList("Night Harbour", "First Dawn"), albums());
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_az);
        idle();
        assertEquals(Arrays.asList("First Dawn", "Night Harbour"), albums());
    }

}
