package us.syvitro.marine.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter over a list its screen may replace directly. */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        // A new list, so the loader's own result is left as it was.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }
}
