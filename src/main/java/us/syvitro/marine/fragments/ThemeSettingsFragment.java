/*
 * Builds the theme preference screen from R.xml.theme_setting and handles clicks on its four
 * preferences. setupPreferences finds them by key, shows the current primary and accent colors,
 * and registers this fragment as their click listener. Clicks on the color preferences open the
 * host's pro or standard color picker with type 0 for primary and 1 for accent, the background
 * preference replaces the container with ThemeBackgroundFragment, and the navigation checkbox asks
 * the host to tint the navigation bar.
 */
package us.syvitro.marine.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.common.ContainerIds;
import us.syvitro.dialogs.ColorPickerDialog;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;
import us.syvitro.widgets.ColorPreference;

/**
 * Fragment that allows users to change the theme.
 */
public final class ThemeSettingsFragment extends BasePreferenceFragment
    implements
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

  private Preference themeBackgroundPreference;
  private ColorPreference themeColorPreference;
  private ColorPreference accentColorPreference;
  private CheckBoxPreference tintedNavigationPreference;


  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    // The title is set only when attached, since getActivity can be null here.
    if(getActivity() != null) getActivity().setTitle(R.string.theme);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public boolean onPreferenceChange(final Preference preference,
      final Object newValue) {
    // Returning true accepts every new value.
    return true;
  }

  @Override
  public boolean onPreferenceClick(final Preference preference) {

    if (preference == themeColorPreference) {
      // Pro users get showProColorPicker and others showColorPicker; either way the callback only
      // updates this preference's color swatch.
      if(Settings.getInstance(getActivity()).isPro()) {
        ((BaseSettingsActivity) getActivity()).showProColorPicker(0, new ColorPickerDialog.ColorPickerListener() {
          @Override
          public void onColorSelected(int type, int color, int position) {
            themeColorPreference.setColor(color);
          }
        });
      } else {
        ((BaseSettingsActivity) getActivity()).showColorPicker(0, new ColorPickerDialog.ColorPickerListener() {
          @Override
          public void onColorSelected(int type, int color, int position) {
            themeColorPreference.setColor(color);
          }
        });

      }
      return true;
    } else if(preference == themeBackgroundPreference){
      FragmentActivity activity = getActivity();
      ThemeBackgroundFragment fragment = new ThemeBackgroundFragment();
      // A finishing activity gets no transaction, but the click is still reported as handled.
      if (!activity.isFinishing()) {
        try {
          activity.getSupportFragmentManager().beginTransaction()
              .replace(ContainerIds.FRAGMENT_CONTAINER, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
          // commit() fails once the state is saved, so retry allowing state loss
          try {
            activity.getSupportFragmentManager().beginTransaction()
                .replace(ContainerIds.FRAGMENT_CONTAINER, fragment).addToBackStack(null)
                .commitAllowingStateLoss();
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      }
      return true;
    } else if (preference == accentColorPreference) {

        // Same pro or standard choice as for the primary color, with picker type 1 for the accent.
        if(Settings.getInstance(getActivity()).isPro()) {
          ((BaseSettingsActivity) getActivity()).showProColorPicker(1, new ColorPickerDialog.ColorPickerListener() {
            @Override
            public void onColorSelected(int type, int color, int position) {
              accentColorPreference.setColor(color);
            }
          });
        } else {
          ((BaseSettingsActivity) getActivity()).showColorPicker(1, new ColorPickerDialog.ColorPickerListener() {
            @Override
            public void onColorSelected(int type, int color, int position) {
              accentColorPreference.setColor(color);
            }
          });
        }
      return true;
    } else if(preference == tintedNavigationPreference){
        ((BaseSettingsActivity) getActivity()).tintNavigationBar(ThemeManager.getInstance().getPrimaryColor());
      // The host is asked to tint with the current primary color on every click, whether the box
      // was just checked or cleared.
      return true;
    }

    // Any other preference returns false so its default click handling proceeds.
    return false;
  }

  @Override
  protected void setupPreferences(final PreferenceScreen screen) {
    // These keys must exist in theme_setting with these types; a missing key gives null and the
    // setColor or listener calls below throw.
    themeColorPreference = (ColorPreference) screen.findPreference("theme_color");
    themeBackgroundPreference = screen.findPreference("theme_background");
    accentColorPreference = (ColorPreference) screen.findPreference("accent_color");
    themeColorPreference.setColor(ThemeManager.getInstance().getPrimaryColor());
    accentColorPreference.setColor(ThemeManager.getInstance().getAccentColor());
    accentColorPreference.setOnPreferenceClickListener(this);
    themeColorPreference.setOnPreferenceClickListener(this);
    themeBackgroundPreference.setOnPreferenceClickListener(this);
    tintedNavigationPreference = (CheckBoxPreference) screen.findPreference("tinted_navigation_bar");
    tintedNavigationPreference.setOnPreferenceClickListener(this);
  }

  @Override
  protected int getTitleRes() {
    return R.string.theme;
  }

  @Override
  protected int getXmlRes() {
    return R.xml.theme_setting;
  }
}
