/*
 * Reads every tab in its stored order and shows the tabs as a checkbox list checked by visibility.
 * Ticks update a local array. On OK, that array is written back as one string under choose_tab,
 * and Cancel writes nothing.
 */
package us.syvitro.marine.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.model.Tab;
import us.syvitro.prefs.Settings;

/**
 * Checkbox list of the library tabs; stores the choice under choose_tab as "id:y|n;...".
 */
public final class TabChooserDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // false gives every tab, shown or hidden, in the stored order.
        final List<Tab> tabs = Settings.getInstance(getActivity()).getVisibleTabs(false, true);
        // Both arrays run parallel to tabs, so index i always refers to tabs.get(i).
        final String[] titles = new String[tabs.size()];
        final boolean[] checked = new boolean[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            titles[i] = getString(tabs.get(i).getTitle());
            checked[i] = tabs.get(i).isVisible();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_tabs)
                .setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The dialog was built from this same array, so it holds the current ticks
                        // when OK is pressed.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder value = new StringBuilder();
                        for (int i = 0; i < tabs.size(); i++) {
                            // Each id ends with ';': tab 2 shown and tab 5 hidden gives
                            // "2:y;5:n;".
                            value.append(tabs.get(i).getId()).append(checked[i] ? ":y;" : ":n;");
                        }
                        Settings.getInstance(getActivity()).putString("choose_tab", value.toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
