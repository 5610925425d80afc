/*
 * Feeds a RecyclerView whose first row, when the header is enabled, shows the query's artist name,
 * a count and a horizontal strip of albums, followed by one row per song. Song rows, positions and
 * the header's click wiring come from HeaderSongAdapter; this class fills the header and supplies
 * the strip through a nested adapter. The album list is read from the query only in setQuery,
 * which then rebinds every row. The nested strip adapter reads that same list on each bind. The
 * playing song is found by the audio id read from the music service.
 */
package us.syvitro.marine.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.listeners.ItemClickListener;
import us.syvitro.listeners.ThemeItemClickListener;
import us.syvitro.listeners.TrackMenuListener;
import us.syvitro.marine.activities.BaseMusicServiceActivity;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.model.Album;
import us.syvitro.model.AlbumQuery;
import us.syvitro.model.Song;

/** The artist page's list: a header with the artist and a strip of the artist's albums, then the artist's songs. */
public class AlbumBrowseAdapter extends HeaderSongAdapter {

    private final Context context;
    private AlbumQuery query;
    private final TrackMenuListener menuListener;
    private ItemClickListener itemClickListener;
    private ThemeItemClickListener tapListener;
    private View.OnClickListener clickListener;
    /**
     * Position the strip scrolls to on each header bind; it stays zero, the first album, until
     * setStartPosition is called.
     */
    private int startPosition;
    /**
     * Shared with the nested strip adapter, which reads it on each bind; it stays empty until
     * setQuery runs, so the strip shows no tiles before that.
     */
    private List<Album> albums = new ArrayList<>();

    public AlbumBrowseAdapter(Context context, List<Song> songs, AlbumQuery query, IMusicService service,
                              TrackMenuListener menuListener) {
        // The constructor does not load albums; setQuery does.
        this.context = context;
        // songs becomes the adapter's backing list itself rather than a copy, so removeItem also
        // removes from the caller's list.
        this.items = songs;
        this.query = query;
        this.menuListener = menuListener;
        // Read once here; refreshNowPlaying must be called when playback changes for the highlight
        // to follow.
        currentAudioId = EffectsUtils.getAudioId(service);
    }

    /** Receives the album menus of the header's strip. */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Receives the taps and long presses on the song rows. */
    public void setThemeItemClickListener(ThemeItemClickListener listener) {
        tapListener = listener;
    }

    /** Receives the taps on the header's albumart, play and option views. */
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /** The album the strip scrolls to first. */
    public void setStartPosition(int position) {
        startPosition = position;
    }

    /**
     * Replaces the query, reloads the album list from it, and rebinds all rows so the header shows
     * the new name and a strip of the new albums.
     */
    public void setQuery(AlbumQuery query) {
        this.query = query;
        albums = query.getAlbums(context);
        notifyDataSetChanged();
    }

    /** Rows show no images, so a scroll has nothing to pause. */
    public void pauseLoading() {
    }

    public void resumeLoading() {
    }

    /**
     * Returns the query only while the header row is shown, and null otherwise.
     */
    public Object getHeader() {
        return headerEnabled ? query : null;
    }

    public void removeItem(int position) {
        // position is an adapter position with the header counted; removeRow subtracts the offset,
        // so with the header on, position 3 removes items[2].
        removeRow(position);
    }

    public void refreshNowPlaying(Context context, IMusicService service) {
        // The context parameter is not read; only the service's current audio id is taken before
        // every row is rebound.
        currentAudioId = EffectsUtils.getAudioId(service);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder is a bare ViewHolder, and onBindViewHolder tells it apart from song
        // rows only because it is not a SongHolder.
        if (viewType == TYPE_HEADER) {
            View view = createHeader(parent, clickListener);
            RecyclerView strip = (RecyclerView) view.findViewById(R.id.album_list);
            strip.setVisibility(View.VISIBLE);
            // The layout manager is set once per created header view, while the strip's adapter is
            // replaced at each bind.
            strip.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return createSongHolder(parent, tapListener, menuListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongHolder) {
            // getItem subtracts the header offset, so the adapter position can be passed as it is.
            Song song = getItem(position);
            ((SongHolder) holder).bind(song, song.getId() == currentAudioId);
            return;
        }
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.header_title)).setText(query.getArtistName());
        final int count = query.getAlbumCount();
        ((TextView) view.findViewById(R.id.header_count)).setText(
                String.format("%d %s", count, context.getString(count == 1 ? R.string.song : R.string.songs)));
        RecyclerView strip = (RecyclerView) view.findViewById(R.id.album_list);
        // A fresh strip adapter on each header bind picks up the current albums list, so rebinding
        // after setQuery refreshes the tiles.
        strip.setAdapter(new AlbumStripAdapter());
        // Runs on every header bind, so the strip jumps back to startPosition whenever the header
        // is rebound, for instance after refreshNowPlaying.
        strip.scrollToPosition(startPosition);
    }

    /** The header's strip: one tile per album, whose tap opens the album and long press its menu. */
    private final class AlbumStripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Counts the outer adapter's current albums list, which setQuery replaces.
            return albums.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.browse_album_tile, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Final so that both listeners below keep the album bound here; a reused tile gets new
            // listeners at its next bind.
            final Album album = albums.get(position);
            ((TextView) holder.itemView.findViewById(R.id.album_title)).setText(album.getTitle());
            // The tap casts context to BaseMusicServiceActivity, so the adapter must have been
            // built with such an activity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseMusicServiceActivity) context).goToAlbum(album.getId(), album.getTitle(), album.getArtist());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.showAlbumMenu(v, album);
                    // Returning true marks the long press as handled, so no tap is delivered after
                    // it.
                    return true;
                }
            });
        }
    }
}
