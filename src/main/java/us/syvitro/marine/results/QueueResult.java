package us.syvitro.marine.results;

import java.util.List;

import us.syvitro.model.Song;

/** QueueLoader's result: the art pager's items and the queue list's songs. */
public class QueueResult {
    public List<?> pagerItems;
    public List<Song> queueItems;
}
