package us.syvitro.base;

import android.support.v7.preference.Preference;

/**
 * Titled preference screen of the settings, with helpers to enable or disable several preferences.
 */
public abstract class BasePreferenceFragment extends PlainPreferenceFragment {

    protected abstract int getTitleRes();

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when Back returns to this screen, so the title follows the shown screen.
        getActivity().setTitle(getTitleRes());
    }

    protected void disablePreferences(Preference... preferences) {
        for (Preference preference : preferences) {
            preference.setEnabled(false);
        }
    }

    protected void enablePreferences(Preference... preferences) {
        for (Preference preference : preferences) {
            preference.setEnabled(true);
        }
    }
}
