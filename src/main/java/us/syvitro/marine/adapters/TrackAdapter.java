/*
 * Drives the play queue and playlist lists with rows that can be dragged by a handle and swiped
 * sideways, through the advrecyclerview draggable and swipeable adapter contracts. Songs are
 * copied into the adapter's own list beside a parallel list of row ids, and the two are moved,
 * removed and cleared together so each stable id follows its row. A drag or swipe does not change
 * the list here: onMoveItem and onSwipeItem only report to the TrackListener and
 * SongActionListener, which then call moveItem or removeItem. The playing song is highlighted by
 * audio id, and art loading can be paused while the list scrolls.
 */
package us.syvitro.marine.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.listeners.TrackMenuListener;
import us.syvitro.model.Song;
import us.syvitro.prefs.FormatUtils;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;
import us.syvitro.marine.artwork.ArtworkLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.EffectsUtils;

/**
 * Song rows that can be dragged by their handle and swiped left or right: the play queue and the
 * playlist screen.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder>
        implements DraggableItemAdapter<TrackAdapter.ViewHolder>, SwipeableItemAdapter<TrackAdapter.ViewHolder> {

    /**
     * Told the tapped row's view, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }

    /**
     * Receives drags, swipes and taps; a left swipe reports onItemRemoved and a right swipe
     * onItemSwiped.
     */
    public interface TrackListener {
        void onItemRemoved(int position);

        void onItemSwiped(int position);

        void onItemClicked(View itemView);

        void onItemMoved(Song song, int from, int to);
    }

    /**
     * A second receiver of the same events: a left swipe goes to onPrimaryAction, a right swipe to
     * onSecondaryAction, and every bind hands the row view to onApplyBackground.
     */
    public interface SongActionListener {
        void onPrimaryAction(int position);

        void onSecondaryAction(int position);

        void onApplyBackground(View view);

        void onItemMoved(Song song, int from, int to);
    }

    private final Context context;
    private final TrackMenuListener menuListener;
    /**
     * A private copy that setItems fills, so later changes to the caller's list do not reach the
     * rows.
     */
    private final List<Song> songs = new ArrayList<>();
    // Row ids are handed out per row, so a song queued twice still has two ids.
    private final List<Long> rowIds = new ArrayList<>();
    /**
     * Never reset, so each setItems hands out new ids: three songs get 0, 1 and 2, and a later
     * call with two songs gets 3 and 4.
     */
    private long nextRowId;
    /**
     * With -1, no row is highlighted unless a song's id equals -1; init puts this value back.
     */
    private long playingId = -1;
    /**
     * While true, onBindViewHolder skips loading art.
     */
    private boolean updatesPaused;
    private OnItemClickListener clickListener;
    private TrackListener trackListener;
    private SongActionListener actionListener;

    public TrackAdapter(final Context context, final List<Song> songs, final IMusicService service,
                        final TrackMenuListener menuListener) {
        this.context = context;
        this.menuListener = menuListener;
        // Set before any observer registers, as RecyclerView requires; getItemId answers from
        // rowIds.
        setHasStableIds(true);
        setItems(songs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setTrackListener(final TrackListener listener) {
        trackListener = listener;
    }

    public void setSongActionListener(final SongActionListener listener) {
        actionListener = listener;
    }

    public void init() {
        playingId = -1;
    }

    /**
     * Fills both lists in step, so rowIds.get(i) belongs to songs.get(i).
     */
    public void setItems(final List<Song> items) {
        songs.clear();
        rowIds.clear();
        for (final Song song : items) {
            songs.add(song);
            rowIds.add(nextRowId++);
        }
        notifyDataSetChanged();
    }

    public List<Song> getSongs() {
        return songs;
    }

    public Song getItem(final int position) {
        return songs.get(position);
    }

    /**
     * Moves the song and its row id together: for [A, B, C] with from 0 and to 2, removing A gives
     * [B, C] and inserting at 2 gives [B, C, A].
     */
    public void moveItem(final Song song, final int from, final int to) {
        // A row dropped where it started needs no move or notify.
        if (from == to) {
            return;
        }
        songs.add(to, songs.remove(from));
        rowIds.add(to, rowIds.remove(from));
        notifyItemMoved(from, to);
    }

    public void removeItem(final int position) {
        songs.remove(position);
        rowIds.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the row here first, then asks the service to drop the same position; an exception
     * from the service is only printed, and the row stays removed from this list.
     */
    public void removeItem(final int position, final IMusicService service) {
        removeItem(position);
        if (service != null) {
            try {
                service.removeTrack(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clear() {
        songs.clear();
        rowIds.clear();
        notifyDataSetChanged();
    }

    public void updateNowPlaying(final Context context, final IMusicService service, final RecyclerView list) {
        // Only the service's audio id is read; the context and list parameters are not used, and
        // every row is rebound so the highlight moves.
        playingId = EffectsUtils.getAudioId(service);
        notifyDataSetChanged();
    }

    public void pauseUpdates() {
        updatesPaused = true;
    }

    /**
     * Rebinds every row so the art skipped while paused gets loaded.
     */
    public void resumeUpdates() {
        updatesPaused = false;
        notifyDataSetChanged();
    }

    /**
     * Counts the selected flag kept on the Song objects themselves.
     */
    public int getSelectedCount() {
        int count = 0;
        for (final Song song : songs) {
            if (song.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public void selectAll() {
        for (final Song song : songs) {
            song.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (final Song song : songs) {
            song.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Adapter and list positions are the same here, as this adapter has no header row.
     */
    public int getListPosition(final int adapterPosition) {
        return adapterPosition;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(final int position) {
        // Read from rowIds in step with songs, so after moveItem the id travels with its row.
        return rowIds.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_queue_track, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // Compares song ids, so every copy of the playing song in the queue is highlighted.
        if (song.getId() == playingId) {
            holder.title.setTextColor(ThemeManager.getInstance().getAccentColor());
        } else {
            // titleColors holds the colours the title had when the holder was built, so a recycled
            // row loses the accent.
            holder.title.setTextColor(holder.titleColors);
        }
        holder.container.setBackgroundColor(ContextCompat.getColor(context,
                song.isSelected() ? R.color.transparent_40 : R.color.transparent));
        if (actionListener != null) {
            // Runs on every bind, after the selection colour has been set, so the host can adjust
            // the row's background last.
            actionListener.onApplyBackground(holder.itemView);
        }
        // While the list scrolls fast, art is left alone; resumeUpdates binds the rows again.
        if (!updatesPaused) {
            loadArt(holder.art, song);
        }
    }

    private void loadArt(final ImageView art, final Song song) {
        // The cache key is built by FormatUtils from the online preference and the song's album
        // id, artist, album, path and id.
        final String key = FormatUtils.getAlbumKey(Settings.getInstance(context).preferOnline(), song.getAlbumId(),
                song.getArtist(), song.getAlbum(), song.getPath(), song.getId());
        ArtworkLoader.getInstance(context).load(art, key, new ArtworkLoader.ArtworkCallback() {
            @Override
            public void onArtworkReady(final Bitmap bitmap, final Palette.Swatch swatch) {
                art.setImageBitmap(bitmap);
            }

            @Override
            public void onArtworkError() {
                // An error and an empty result both fall back to the same placeholder.
                art.setImageResource(ArtworkLoader.getInstance(context).getPlaceholderResId(2));
            }

            @Override
            public void onArtworkEmpty() {
                art.setImageResource(ArtworkLoader.getInstance(context).getPlaceholderResId(2));
            }
        });
    }

    @Override
    public boolean onCheckCanStartDrag(final ViewHolder holder, final int position, final int x, final int y) {
        // Rows are dragged by their handle only; x and y are relative to the row.
        final View handle = holder.dragHandle;
        // Moves the handle's bounds from container coordinates into row coordinates: with the
        // container at left 0 and the handle at left 16 and 48 wide, a drag starts only for x from
        // 16 to 64.
        final int left = holder.container.getLeft() + handle.getLeft();
        final int top = holder.container.getTop() + handle.getTop();
        return x >= left && x <= left + handle.getWidth() && y >= top && y <= top + handle.getHeight();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(final ViewHolder holder, final int position) {
        // null puts no limit on where a row may be dragged.
        return null;
    }

    @Override
    public void onMoveItem(final int from, final int to) {
        // The hosts move the item themselves, in the list and wherever else it lives.
        final Song song = getItem(from);
        // Both listeners, when set, receive the same song and positions.
        if (trackListener != null) {
            trackListener.onItemMoved(song, from, to);
        }
        if (actionListener != null) {
            actionListener.onItemMoved(song, from, to);
        }
    }

    @Override
    public boolean onCheckCanDrop(final int draggingPosition, final int dropPosition) {
        // Every drop position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(final int position) {
    }

    @Override
    public void onItemDragFinished(final int fromPosition, final int toPosition, final boolean result) {
    }

    @Override
    public int onGetSwipeReactionType(final ViewHolder holder, final int position, final int x, final int y) {
        // Every row may be swiped to either side, wherever it is touched.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSwipeItemStarted(final ViewHolder holder, final int position) {
    }

    @Override
    public void onSetSwipeBackground(final ViewHolder holder, final int position, final int type) {
    }

    @Override
    public SwipeResultAction onSwipeItem(final ViewHolder holder, final int position, final int result) {
        // Any result other than a left or right swipe, such as a cancelled swipe, gets no action.
        if (result != SwipeableItemConstants.RESULT_SWIPED_LEFT && result != SwipeableItemConstants.RESULT_SWIPED_RIGHT) {
            return null;
        }
        // The row slides back, and the host acts on the swiped position: remove it, move it, ...
        return new SwipeResultActionDefault() {
            @Override
            protected void onPerformAction() {
                // result and position are the values captured when the swipe was reported, not
                // read again when the action runs.
                final boolean left = result == SwipeableItemConstants.RESULT_SWIPED_LEFT;
                if (trackListener != null) {
                    if (left) {
                        trackListener.onItemRemoved(position);
                    } else {
                        trackListener.onItemSwiped(position);
                    }
                }
                if (actionListener != null) {
                    if (left) {
                        actionListener.onPrimaryAction(position);
                    } else {
                        actionListener.onSecondaryAction(position);
                    }
                }
            }
        };
    }

    /**
     * Clicks and long presses are taken on the swipeable container, the view that slides during a
     * swipe; the overflow button shares the same onClick.
     */
    public final class ViewHolder extends AbstractDraggableSwipeableItemViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        final View container;
        final View dragHandle;
        final ImageView art;
        final TextView title;
        final TextView artist;
        final ColorStateList titleColors;

        ViewHolder(final View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.track_container);
            dragHandle = itemView.findViewById(R.id.track_drag_handle);
            art = (ImageView) itemView.findViewById(R.id.track_art);
            title = (TextView) itemView.findViewById(R.id.track_title);
            artist = (TextView) itemView.findViewById(R.id.track_artist);
            // Saved before any bind changes the title colour, so rows that are not playing can be
            // reset to it.
            titleColors = title.getTextColors();
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
            itemView.findViewById(R.id.track_overflow).setOnClickListener(this);
        }

        @Override
        public View getSwipeableContainerView() {
            return container;
        }

        @Override
        public void onClick(final View view) {
            final int position = getAdapterPosition();
            // A row that is being removed or not yet laid out has no position, so the tap is
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The overflow button opens the track menu for this position; every other tap goes to
            // both click listeners, which receive the row view.
            if (view.getId() == R.id.track_overflow) {
                menuListener.showTrackMenu(view, getItem(position), position);
                return;
            }
            if (clickListener != null) {
                clickListener.onItemClick(itemView);
            }
            if (trackListener != null) {
                trackListener.onItemClicked(itemView);
            }
        }

        @Override
        public boolean onLongClick(final View view) {
            final int position = getAdapterPosition();
            // Returns false when there is no position, so the press is not consumed; otherwise the
            // menu listener decides.
            return position != RecyclerView.NO_POSITION && menuListener.onItemLongClick(position);
        }
    }
}
