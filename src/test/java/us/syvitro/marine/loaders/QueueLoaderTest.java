/*
 * Launches the main activity, queues ids 5, 1, 3 and 1 on its service, and runs QueueLoader's
 * loadInBackground straight on the test thread. It checks that titles come back in queue order
 * with the repeated track listed twice, that the pager list equals the list rows, and that a
 * cleared queue loads no songs.
 */
package us.syvitro.marine.loaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import us.syvitro.Start;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.results.QueueResult;
import us.syvitro.model.Song;

import static org.junit.Assert.assertEquals;

/** The queue loader lists the service's queue, in queue order and with repeats, for list and pager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QueueLoaderTest {

    @Test
    public void listsTheServiceQueue() throws Exception {
        MainActivity main = Start.launch();
        main.getService().open(new long[]{5, 1, 3, 1}, 0, 0);
        // Called directly, so the load runs synchronously with no loader manager.
        QueueResult result = new QueueLoader(main, main).loadInBackground();
        StringBuilder titles = new StringBuilder();
        for (Song song : result.queueItems) {
            titles.append(song.getTitle()).append(';');
        }
        assertEquals("Slow Tide;Morning Light;Harbour Lights;Morning Light;", titles.toString());
        // equals compares the two lists element by element.
        assertEquals(result.queueItems, result.pagerItems);

        main.getService().clearQueue();
        // A cleared queue gives an empty list, not null.
        assertEquals(0, new QueueLoader(main, main).loadInBackground().queueItems.size());
    }
}
