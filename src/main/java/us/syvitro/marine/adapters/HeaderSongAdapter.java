package us.syvitro.marine.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.listeners.ThemeItemClickListener;
import us.syvitro.listeners.TrackMenuListener;
import us.syvitro.model.Song;

/** A list of songs under an optional header row: positions, ids and selection count the header in. */
public abstract class HeaderSongAdapter extends BaseListAdapter<Song, RecyclerView.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_SONG = 1;

    boolean headerEnabled;
    long currentAudioId;

    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    public List<Song> getSongs() {
        return items;
    }

    int offset() {
        return headerEnabled ? 1 : 0;
    }

    /** The song at an adapter position. */
    public Song getItem(int position) {
        return items.get(position - offset());
    }

    @Override
    public long getItemId(int position) {
        return position < offset() ? RecyclerView.NO_ID : getItem(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_HEADER : TYPE_SONG;
    }

    public int getSelectedCount() {
        int count = 0;
        for (Song song : items) {
            if (song.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /** The header row, whose play, option and art views report to listener. */
    View createHeader(ViewGroup parent, View.OnClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_header, parent, false);
        view.findViewById(R.id.play).setOnClickListener(listener);
        view.findViewById(R.id.option).setOnClickListener(listener);
        view.findViewById(R.id.albumart).setOnClickListener(listener);
        return view;
    }

    /** A song row whose tap and long press go to tap, and whose overflow button to menu. */
    SongHolder createSongHolder(ViewGroup parent, final ThemeItemClickListener tap, final TrackMenuListener menu) {
        final SongHolder holder = new SongHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_track_row, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tap.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return tap.onItemLongClick(holder.getAdapterPosition());
            }
        });
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                menu.showTrackMenu(v, getItem(position), position);
            }
        });
        return holder;
    }

    /** Drops the row at an adapter position from the list only. */
    void removeRow(int position) {
        items.remove(position - offset());
        notifyItemRemoved(position);
    }
}
