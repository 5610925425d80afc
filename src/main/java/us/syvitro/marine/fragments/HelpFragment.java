/*
 * Inflates the help page with the same themed context as the list rows and colours its title with
 * the accent colour. The colour can be applied again later through updateAccentColor.
 */
package us.syvitro.marine.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.prefs.ThemeManager;

/**
 * The help page: how the main screen's parts are used.
 */
public class HelpFragment extends Fragment {

    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.cloneInContext(RowAdapter.themed(getActivity())).inflate(R.layout.fragment_help, container, false);
        title = (TextView) view.findViewById(R.id.help_title);
        updateAccentColor();
        return view;
    }

    /**
     * Needs onCreateView to have run first, because title is set there.
     */
    public void updateAccentColor() {
        title.setTextColor(ThemeManager.getInstance().getAccentColor());
    }
}
