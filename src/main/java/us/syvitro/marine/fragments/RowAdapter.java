package us.syvitro.marine.fragments;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.prefs.ThemeManager;

/**
 * The rows of the library pages, the folder browser and the drawer: an icon, a title and an
 * optional second line.
 */
public class RowAdapter extends ArrayAdapter<RowAdapter.Row> {

    /** One list row; id is what the row stands for (a MediaStore id, or a drawer item number). */
    public static final class Row {
        public final long id;
        public final String title, subtitle;
        public final int icon;

        public Row(long id, String title, String subtitle, int icon) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
        }
    }

    /** The icons' tint; 0 leaves them as they are. */
    int tint;

    public RowAdapter(Context context, List<Row> rows) {
        super(themed(context), 0, rows);
    }

    /** The context to inflate with: in the dark theme a dark overlay, so that texts stay readable. */
    static Context themed(Context context) {
        return ThemeManager.getTheme().isDark ? new ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat_Dark) : context;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.library_row, parent, false);
        }
        Row row = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.row_icon);
        icon.setImageResource(row.icon);
        if (tint != 0) {
            icon.setColorFilter(tint);
        }
        ((TextView) view.findViewById(R.id.row_title)).setText(row.title);
        TextView subtitle = (TextView) view.findViewById(R.id.row_subtitle);
        subtitle.setText(row.subtitle);
        subtitle.setVisibility(row.subtitle == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
