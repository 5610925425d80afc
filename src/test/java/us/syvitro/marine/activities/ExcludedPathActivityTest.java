/*
 * Robolectric test of the excluded folders screen, started with type 2, the same extra the main
 * screen's drawer item uses. It checks the excluded list and how many tracks AllTracksLoader
 * returns, read synchronously through loadInBackground.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;

import java.io.File;

import us.syvitro.TestHost;
import us.syvitro.loaders.AllTracksLoader;

import static org.junit.Assert.*;

/** The excluded folders screen: a folder typed in leaves the library, a tap on it brings it back. */
public class ExcludedPathActivityTest extends BrowseScreens {

    @Test
    public void aFolderIsExcludedAndBroughtBack() {
        ExcludedPathActivity activity = start(ExcludedPathActivity.class, new Intent().putExtra("type", 2));
        ListView folders = (ListView) activity.findViewById(R.id.list);
        // Song 4's parent folder. Excluding it takes the library from six tracks to four; removing
        // the exclusion restores six.
        String folder = new File(TestHost.path(4)).getParent();
        ((EditText) activity.findViewById(R.id.input)).setText(folder);
        activity.findViewById(R.id.input_button).performClick();
        assertEquals(folder, folders.getItemAtPosition(0));
        assertEquals(4, new AllTracksLoader(activity).loadInBackground().size());

        folders.performItemClick(null, 0, 0);
        assertEquals(0, folders.getCount());
        assertEquals(6, new AllTracksLoader(activity).loadInBackground().size());
    }
}
