package us.syvitro.marine.fragments;

import android.view.View;

import us.syvitro.adapters.TabPagerAdapter;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.model.Tab;
import us.syvitro.prefs.Settings;

/**
 * The main screen's tabbed library: a page per visible tab; the fab plays every song.
 */
public class LibraryFragment extends EqualizerFragment {

    private static final int FOLDERS = -1;

    /** The page of each tab id (0..7); 5 and 7 are one tab, as Settings swaps 5 for 7 in the material set. */
    private static final int[] KINDS = {LibraryPage.LISTS, LibraryPage.PLAYLISTS, LibraryPage.ARTISTS, FOLDERS,
            LibraryPage.GENRES, LibraryPage.SONGS, LibraryPage.ALBUMS, LibraryPage.SONGS};

    @Override
    protected void setupAdapter(TabPagerAdapter adapter) {
        for (Tab tab : Settings.getInstance(activity).getVisibleTabs(true, true)) {
            int kind = KINDS[tab.getId()];
            adapter.add(tab, kind == FOLDERS ? new FolderFragment() : LibraryPage.newInstance(kind));
        }
        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PlayQueueActivity) activity).playAllSongs();
            }
        });
    }
}
