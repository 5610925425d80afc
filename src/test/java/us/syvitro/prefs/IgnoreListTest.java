/*
 * Checks the two ways Settings keeps songs and folders out of the library: the browser row menu's
 * hide item, and direct calls whose effect shows in AllTracksLoader. A third test removes one
 * entry from lists that also hold entries ending in the same text. The helpers collect loader
 * titles, find a laid-out row by its title view, and search a popup's view tree for its menu list.
 */
package us.syvitro.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hidden songs and excluded folders: stored by Settings, left out of the library lists. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /**
     * Looks only at the list's attached children, so the list has to be measured and laid out
     * first. A missing title raises AssertionError, so the test fails with the title it was
     * looking for.
     */
    private static View rowTitled(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.row_title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Searches depth-first in child order and returns the first ListView it meets, or null when
     * the tree has none; the popup's content view may hold the list inside other layouts.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hideFromPopupRemovesRowAndStoresSong() {
        TestHost.library();
        Intent intent = new Intent(TestHost.app(), BrowseTrackActivity.class).putExtra("playlist_id", -1L);
        BrowseTrackActivity activity = Robolectric.buildActivity(BrowseTrackActivity.class, intent).setup().get();
        // Runs the main looper's pending tasks, including tasks delayed up to one second, so that
        // work posted there has run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_items);
        // With no measure and layout the RecyclerView attaches no child views, and rowTitled would
        // find nothing; the 4000-pixel height leaves room for every row of the test library.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        int rows = list.getAdapter().getItemCount();

        rowTitled(list, "Morning Light").findViewById(R.id.row_menu).performClick();
        // The popup is the menu opened by the row's menu button just clicked.
        PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = listIn(popup.getContentView());
        assertNotNull(items);
        ListAdapter menu = items.getAdapter();
        String hide = activity.getString(R.string.add_to_blacklist);
        // Matches menu items by their shown label, the add_to_blacklist string, and clicks each
        // item that matches.
        for (int i = 0; i < menu.getCount(); i++) {
            if (hide.contentEquals(menu.getItem(i).toString())) {
                items.performItemClick(null, i, menu.getItemId(i));
            }
        }

        // The hidden song leaves the open list straight away, one row fewer than before.
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        // The stored entry is the song's id as text: Morning Light has id 1, as SearchLoaderTest
        // also shows.
        assertEquals(Arrays.asList("1"), Settings.getIgnoredList(activity));
        // The toast names the song that was hidden.
        assertEquals("Morning Light", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ignoredSongAndExcludedFolderLeaveTheLibrary() {
        TestHost.library();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Song> all = new AllTracksLoader(activity).loadInBackground();
        // Six tracks before anything is hidden or excluded.
        assertEquals(6, all.size());
        Settings.addIgnoredSong(all.get(titles(all).indexOf("Open Road")), activity, false);
        // The excluded folder is the parent directory of TestHost.path(4).
        String folder = new File(TestHost.path(4)).getParent();
        Settings.addExcludedFolder(folder, activity);

        List<String> left = titles(new AllTracksLoader(activity).loadInBackground());
        // Six tracks, less the hidden Open Road and the two songs in the excluded folder, Copper
        // Sky and Slow Tide, leaves three.
        assertEquals(3, left.size());
        assertFalse(left.contains("Open Road"));
        assertFalse(left.contains("Copper Sky"));
        assertFalse(left.contains("Slow Tide"));

        // The folder screen removes an entry in its stored "path%" form.
        Settings.removeExcludedFolder(folder + "%", activity);
        // Removing the folder brings its two songs back, and Open Road stays hidden, so five
        // remain.
        assertEquals(5, new AllTracksLoader(activity).loadInBackground().size());
    }

    @Test
    public void removingAnEntryKeepsTheEntriesThatEndLikeIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ids 11, 1 and 21 all end in "1", which tests that removal matches whole entries; the
        // other Song arguments only fill its fields.
        for (long id : new long[]{11, 1, 21}) {
            Settings.addIgnoredSong(new Song(id, "t", "a", "b", 1, 1, 1, "/p"), activity, false);
        }
        // Only the exact entry "1" goes, and "11" and "21" stay in the order they were added.
        Settings.removeIgnoredSong("1", activity);
        assertEquals(Arrays.asList("11", "21"), Settings.getIgnoredList(activity));
        Settings.addExcludedFolder("/a/b", activity);
        Settings.addExcludedFolder("/b", activity);
        // Removes "/b" in its stored "path%" form and must keep "/a/b", whose text also ends in
        // "/b".
        Settings.removeExcludedFolder("/b%", activity);
        assertEquals(Arrays.asList("/a/b"), Settings.getExcludedList(activity));
    }
}
