package us.syvitro.marine.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.Start;
import us.syvitro.TestHost;
import us.syvitro.marine.adapters.TrackAdapter2;
import us.syvitro.marine.service.MusicService;
import us.syvitro.model.Song;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The track list of an album, artist, genre, playlist, folder or built-in list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTrackActivityTest {
    private MusicService service;

    @Before
    public void setUp() {
        TestHost.library();
        service = TestHost.service();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private BrowseTrackActivity open(Intent intent) {
        BrowseTrackActivity activity = Robolectric.buildActivity(BrowseTrackActivity.class,
                intent.setClass(TestHost.app(), BrowseTrackActivity.class)).setup().get();
        idle();
        return activity;
    }

    private static List<String> titles(BrowseTrackActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Song song : activity.adapter.getSongs()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void albumHeaderAndPlay() throws Exception {
        BrowseTrackActivity activity = open(new Intent().putExtra("album_id", 10L).putExtra("album", "First Dawn")
                .putExtra("artist", "Aurora Fields"));
        System.out.println(titles(activity));
        System.out.println(Start.shownTexts(activity.getWindow().getDecorView()));
        System.out.println("MARK service=" + activity.getService());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_items);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.albumart).performClick();
        idle();
        System.out.println(activity.getService().getAudioId() + " " + activity.getService().getQueueSize());
    }
}
