package us.syvitro.marine.fragments;

import android.view.View;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.adapters.TabPagerAdapter;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.model.Tab;

/**
 * The main screen's now-playing page: the play queue, a tap playing that song; the fab opens the
 * player.
 */
public class NowPlayingFragment extends EqualizerFragment {

    @Override
    protected void setupAdapter(TabPagerAdapter adapter) {
        adapter.add(new Tab(-1, R.string.now_playing, true), LibraryPage.newInstance(LibraryPage.QUEUE));
        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PlayQueueActivity) activity).expandPanel();
            }
        });
    }
}
