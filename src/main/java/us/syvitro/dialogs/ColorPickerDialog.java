/*
 * newInstance keeps the type in the fragment arguments. onCreateDialog builds a grid of the first
 * FREE_COLORS colours with createGrid. On a tap it hands type, colour and position to the hosting
 * BaseSettingsActivity and dismisses itself. createGrid is static and takes allColors, so the same
 * grid can show the whole palette.
 */
package us.syvitro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ankit.musicplayer.xenon.R;

import java.util.Arrays;

import us.syvitro.activities.BaseSettingsActivity;

/**
 * Dialog with the palette of theme colours open to every user; the host stores the pick.
 */
public final class ColorPickerDialog extends DialogFragment {

    /** The first colours of the palette; pro users pick from all of them. */
    private static final int FREE_COLORS = 8;

    public interface ColorPickerListener {
        void onColorSelected(int type, int color, int position);
    }

    public static ColorPickerDialog newInstance(int type) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        // Arguments are restored when the fragment is recreated, so the type survives rotation.
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int type = getArguments().getInt("type");
        // false limits the grid to the free colours.
        GridView grid = createGrid(getActivity(), false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseSettingsActivity) getActivity()).onColorPicked(type, (int) id, position);
                // Dismissed only after the host has stored the colour and sent its broadcast.
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.select_color).setView(grid).create();
    }

    /**
     * A grid of the palette, whole or the free part; an item's id is its colour and its
     * position the colour's place in the palette.
     */
    public static GridView createGrid(Context context, boolean allColors, AdapterView.OnItemClickListener listener) {
        // The palette comes from a resource array; a grid position is the colour's index in it.
        final int[] palette = context.getResources().getIntArray(R.array.theme_colors);
        // If the array holds fewer than FREE_COLORS entries, copyOf pads the copy with 0 values.
        final int[] colors = allColors ? palette : Arrays.copyOf(palette, FREE_COLORS);
        final LayoutInflater inflater = LayoutInflater.from(context);
        GridView grid = (GridView) inflater.inflate(R.layout.color_grid, null);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
            }

            @Override
            public long getItemId(int position) {
                // The colour doubles as the item id, so the click listener's id argument is the
                // colour. For example, 0xFF3F51B5 is the int -12627531. It widens to the same
                // long, and the (int) cast in onCreateDialog gives it back unchanged.
                return colors[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled swatch view when the grid offers one.
                View view = convertView != null ? convertView
                        : inflater.inflate(R.layout.preference_color_widget, parent, false);
                view.findViewById(R.id.color_swatch).setBackgroundColor(colors[position]);
                return view;
            }
        });
        grid.setOnItemClickListener(listener);
        return grid;
    }
}
