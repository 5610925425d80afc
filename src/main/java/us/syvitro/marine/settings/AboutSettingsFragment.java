/*
 * Builds the About settings screen from an XML resource and routes clicks on its entries.
 * setupPreferences looks up each entry by key, keeps most of them in fields and registers this
 * fragment as their click listener. onPreferenceClick then compares the clicked preference by
 * reference against those fields to pick an action. Bundled HTML pages for licenses and the
 * changelog open in a dialog holding a WebView, while the other entries open external pages
 * through IntentUtils.
 */
package us.syvitro.marine.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ankit.musicplayer.xenon.R;

import us.syvitro.resources.DialogStrings;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.prefs.DialogHelper;
import us.syvitro.marine.utils.IntentUtils;

public final class AboutSettingsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener {

    /**
     * These are set in setupPreferences and compared by reference in onPreferenceClick, so a click
     * that arrives before setup matches none of them.
     */
    private Preference openSourcePref;
    private Preference changelogPref;
    private Preference translationPref;
    private Preference joinGplusPref;
    private Preference betaProgramPref;
    private Preference privacyPref;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The licenses and changelog branches both load a bundled HTML asset into a new WebView
        // and show it as the custom view of a one-button dialog.
        if (preference == openSourcePref) {
            WebView webView = new WebView(getActivity());
            webView.loadUrl("file:///android_asset/licenses.html");
            DialogHelper.showDialog(getActivity(), new MaterialDialog.Builder(getActivity())
                    .title(DialogStrings.TITLE)
                    .customView(webView, false)
                    .positiveText(DialogStrings.POSITIVE)
                    .build());
        } else if (preference == changelogPref) {
            WebView webView = new WebView(getActivity());
            webView.loadUrl("file:///android_asset/changelog.html");
            DialogHelper.showDialog(getActivity(), new MaterialDialog.Builder(getActivity())
                    .title(DialogStrings.TITLE)
                    .customView(webView, false)
                    .positiveText(DialogStrings.POSITIVE)
                    .build());
        } else if (preference == betaProgramPref) {
            // The testing page address is built from this app's package name, so it follows
            // whatever package the build uses.
            IntentUtils.openUrl(getActivity(), "https://play.google.com/apps/testing/" + getActivity().getPackageName());
        } else if (preference == translationPref) {
            IntentUtils.openUrl(getActivity(), "http://ackuna.com/translate-/marine-music-player/");
        } else if (preference == joinGplusPref) {
            // These two links come from string resources rather than literals.
            IntentUtils.openUrl(getActivity(), getActivity().getString(R.string.google_plus_community_link));
        } else if (preference == privacyPref) {
            IntentUtils.openUrl(getActivity(), getActivity().getString(R.string.privacy_policy_link));
        }

        // Returns false after every branch, leaving the click to default preference handling.
        return false;
    }

    @Override
    protected final int getXmlRes() {
        return R.xml.about_settings;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.about;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        // The author and version entries get this listener but match no branch in
        // onPreferenceClick, so clicking them triggers no action here.
        screen.findPreference("author").setOnPreferenceClickListener(this);
        Preference versionPref = screen.findPreference("version");
        versionPref.setOnPreferenceClickListener(this);
        // The version summary shows the installed versionName; if the package lookup fails, the
        // stack trace is printed and the summary stays as the XML set it.
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            String packageName = getActivity().getPackageName();
            versionPref.setSummary(packageManager
                    .getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each findPreference result is used at once, so every key here must exist in the XML or
        // setup throws.
        betaProgramPref = screen.findPreference("join_beta_program");
        betaProgramPref.setOnPreferenceClickListener(this);
        openSourcePref = screen.findPreference("open source");
        openSourcePref.setOnPreferenceClickListener(this);
        changelogPref = screen.findPreference("changelog");
        changelogPref.setOnPreferenceClickListener(this);
        translationPref = screen.findPreference("translation");
        translationPref.setOnPreferenceClickListener(this);
        joinGplusPref = screen.findPreference("joingp");
        joinGplusPref.setOnPreferenceClickListener(this);

        privacyPref = screen.findPreference("privacy_policy");
        privacyPref.setOnPreferenceClickListener(this);
    }
}
