/*
 * Display settings screen whose tab chooser entry opens a TabChooserDialog; both the chooser and
 * the default page option are locked behind the pro flag.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.marine.dialog.TabChooserDialog;
import us.syvitro.prefs.DialogHelper;
import us.syvitro.prefs.Settings;

public final class DisplaySettingsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener {

    private Preference chooseTabPref;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (preference == chooseTabPref) {
            TabChooserDialog tabDialog = new TabChooserDialog();
            // Shown through DialogHelper under the tag Diag.
            DialogHelper.showDialog(this.getActivity(), tabDialog, "Diag");
        }
        return false;
    }

    @Override
    protected final int getXmlRes() {
        return R.xml.display_settings;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.display;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        chooseTabPref = screen.findPreference("choose_tab");
        chooseTabPref.setOnPreferenceClickListener(this);
        Preference defaultPage = screen.findPreference("default_page");
        // A disabled preference can't be clicked, so for non-pro users the chooser dialog cannot
        // open from this screen.
        if (!Settings.getInstance(getActivity()).isPro()) {
            defaultPage.setEnabled(false);
            chooseTabPref.setEnabled(false);
            defaultPage.setSummary(R.string.buy_pro_version_for_feature);
            chooseTabPref.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            defaultPage.setEnabled(true);
            chooseTabPref.setEnabled(true);
        }
    }

}
