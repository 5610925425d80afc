/*
 * Asks the bound playback service for its queue ids and turns them into Song objects through
 * MusicUtils. It hands the same songs to the queue list and, as a separate list, to the art pager.
 */
package us.syvitro.marine.loaders;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loaders.BaseLoader;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.results.QueueResult;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.model.Song;
import us.syvitro.utils.MusicUtils;

/** The service's play queue as songs, for the queue list and the art pager. */
public class QueueLoader extends BaseLoader<QueueResult> {
    private final PlayQueueActivity activity;

    public QueueLoader(Context context, PlayQueueActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public QueueResult loadInBackground() {
        final QueueResult result = new QueueResult();
        final IMusicService service = activity.getService();
        long[] queue = null;
        try {
            // With no service, or a failed call, the queue stays null and is handed to MusicUtils
            // as it is.
            queue = service != null ? service.getQueue() : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        final List<Song> songs = MusicUtils.getSongsForIds(getContext(), queue, false);
        result.queueItems = songs;
        // This is a copy, so changing the pager's list does not change the queue list.
        result.pagerItems = new ArrayList<>(songs);
        return result;
    }
}
