package us.syvitro.listeners;

/** A tap or a long press on an item of a grid or list. */
public interface ThemeItemClickListener {

    void onItemClick(int position);

    boolean onItemLongClick(int position);
}
