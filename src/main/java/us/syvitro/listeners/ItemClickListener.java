package us.syvitro.listeners;

import android.view.View;

import us.syvitro.model.Album;

/** What the artist page's list reports: row taps, the selection and an album's menu. */
public interface ItemClickListener {

    void onItemClick(int position);

    boolean onItemLongClick(int position);

    void onSelectionChanged(int count);

    void showAlbumMenu(View anchor, Album album);
}
