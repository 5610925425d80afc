package us.syvitro.marine.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.model.Song;
import us.syvitro.prefs.ThemeManager;

/** A song row of the browse lists: title, artist and an overflow button; marks the selected and the playing song. */
final class SongHolder extends RecyclerView.ViewHolder {

    final TextView title;
    final TextView artist;
    final View menu;
    private final ColorStateList titleColors;

    SongHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.row_title);
        artist = (TextView) view.findViewById(R.id.row_subtitle);
        menu = view.findViewById(R.id.row_menu);
        titleColors = title.getTextColors();
    }

    void bind(Song song, boolean playing) {
        final int accent = ThemeManager.getInstance().getAccentColor();
        title.setText(song.getTitle());
        artist.setText(song.getArtist());
        if (playing) {
            title.setTextColor(accent);
        } else {
            title.setTextColor(titleColors);
        }
        // The selection shows as a faint wash of the accent colour.
        itemView.setBackgroundColor(song.isSelected() ? (accent & 0x00FFFFFF) | 0x40000000 : Color.TRANSPARENT);
    }
}
