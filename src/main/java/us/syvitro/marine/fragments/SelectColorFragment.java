package us.syvitro.marine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import us.syvitro.dialogs.ColorPickerDialog;

/**
 * The whole palette of theme colours; a pick goes back to the screen that opened it.
 */
public final class SelectColorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        return ColorPickerDialog.createGrid(activity, true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The starting intent's "type" goes back with the colour.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtras(activity.getIntent())
                        .putExtra("color", (int) id).putExtra("position", position));
                activity.finish();
            }
        });
    }
}
