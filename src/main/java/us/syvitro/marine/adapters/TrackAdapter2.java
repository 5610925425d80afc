/*
 * Backs a browse screen whose first row, when the header is enabled, shows a HeaderInfo's title,
 * subtitle and song count, plus album art for one header type, followed by the songs. Song rows,
 * positions and the header's click wiring come from HeaderSongAdapter. One TrackMenuListener takes
 * both the row taps and the overflow menus. The playing song is highlighted by an audio id passed
 * in, first at construction and later through updatePlayingState.
 */
package us.syvitro.marine.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.listeners.TrackMenuListener;
import us.syvitro.model.HeaderInfo;
import us.syvitro.model.Song;
import us.syvitro.prefs.IdUtils;

/** The list of a browse screen: a header row (art, title, song count, play, options), then the songs. */
public class TrackAdapter2 extends HeaderSongAdapter {

    private final HeaderInfo header;
    /**
     * The id handed to IdUtils to find the header's album art.
     */
    private final long itemId;
    private final TrackMenuListener listener;
    private View.OnClickListener clickListener;

    public TrackAdapter2(Activity activity, List<Song> songs, HeaderInfo header, long itemId, long currentAudioId,
                         TrackMenuListener listener) {
        // songs becomes the backing list itself, not a copy, so removals also reach the caller's
        // list.
        this.items = songs;
        this.header = header;
        this.itemId = itemId;
        this.currentAudioId = currentAudioId;
        this.listener = listener;
    }

    /** Receives the taps on the header's play, option and albumart views. */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /** The song at an adapter position. */
    public Song getSong(int position) {
        return getItem(position);
    }

    /**
     * The context parameter is not read; the new id takes effect as every row is rebound.
     */
    public void updatePlayingState(Context context, long audioId) {
        currentAudioId = audioId;
        notifyDataSetChanged();
    }

    public void removeItem(Context context, int position) {
        // position counts the header row, and removeRow subtracts it before removing from items.
        removeRow(position);
    }

    /** Rows show no images, so a scroll has nothing to pause. */
    public void onScrollDragging() {
    }

    public void onScrollIdle() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = createHeader(parent, clickListener);
            return new HeaderHolder(view);
        }
        // The same listener is passed as both tap receiver and menu receiver, which compiles only
        // because a TrackMenuListener can serve as a ThemeItemClickListener.
        return createSongHolder(parent, listener, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the header row is a HeaderHolder; song rows are the SongHolders built by
        // createSongHolder.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.title.setText(header.getTitle());
            headerHolder.subtitle.setText(header.getSubtitle());
            headerHolder.count.setText(header.getSongCount());
            if (header.getType() == 2) {
                // An album screen shows the album's art; the others keep the placeholder.
                headerHolder.art.setImageURI(Uri.parse(IdUtils.getAlbumArt(itemId)));
            }
            return;
        }
        // getSong subtracts the header offset from the adapter position.
        Song song = getSong(position);
        ((SongHolder) holder).bind(song, song.getId() == currentAudioId);
    }

    /**
     * Looks its views up once, so each bind only sets their contents.
     */
    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView count;
        final ImageView art;

        HeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.header_title);
            subtitle = (TextView) view.findViewById(R.id.header_subtitle);
            count = (TextView) view.findViewById(R.id.header_count);
            art = (ImageView) view.findViewById(R.id.albumart);
        }
    }
}
