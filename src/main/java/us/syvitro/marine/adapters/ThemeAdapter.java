/*
 * Shows a grid of theme backgrounds, one tile per ThemeItem, with a check mark on every item
 * flagged selected. The selected flag lives on the items themselves, and setSelected rewrites it
 * across the whole list before rebinding. Taps and long presses are passed on by adapter position
 * to the listener given at construction.
 */
package us.syvitro.marine.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.listeners.ThemeItemClickListener;
import us.syvitro.marine.models.ThemeItem;

/**
 * Grid of background tiles; the chosen one carries a check mark.
 */
public final class ThemeAdapter extends BaseListAdapter<ThemeItem, ThemeAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final ThemeItemClickListener listener;

    public ThemeAdapter(AppCompatActivity activity, List<ThemeItem> items, ThemeItemClickListener listener) {
        this.inflater = LayoutInflater.from(activity);
        // items becomes the backing list itself, so selection changes made here show in the
        // caller's list too.
        this.items = items;
        this.listener = listener;
    }

    public ThemeItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Marks only the item at position as selected and clears all others; a position outside the
     * list, such as -1, leaves none selected.
     */
    public void setSelected(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ThemeItem item = items.get(position);
        holder.image.setImageResource(item.getBackgroundRes());
        // Set in both branches so a recycled tile never keeps the previous item's check mark.
        holder.check.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }

    final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        final ImageView image;
        final View check;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.theme_image);
            check = itemView.findViewById(R.id.theme_check);
            // The holder listens for itself, so listeners are attached once per created view
            // rather than on every bind.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is a direct index into items, as this grid has no header row.
            listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return listener.onItemLongClick(getAdapterPosition());
        }
    }
}
