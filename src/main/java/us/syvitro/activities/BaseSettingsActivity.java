package us.syvitro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.widget.SeekBar;

import us.syvitro.dialogs.ColorPickerDialog;
import us.syvitro.marine.activities.ThemeDrawableActivity;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.DialogHelper;
import us.syvitro.prefs.Settings;

/**
 * Host of the settings screens: colour pickers, threshold and volume dialogs, navigation-bar tint.
 */
public abstract class BaseSettingsActivity extends AppCompatActivity {

    private static final int PICK_COLOR = 1;
    private static final int SHAKE = 0, FLIP = 1, VOLUME = 2;

    /** The screen waiting for a colour; gone if the activity was recreated meanwhile. */
    private ColorPickerDialog.ColorPickerListener colorListener;

    /** The free palette, in a dialog. Type 0 is the theme colour, 1 the accent. */
    public void showColorPicker(int type, ColorPickerDialog.ColorPickerListener listener) {
        colorListener = listener;
        DialogHelper.showDialog(this, ColorPickerDialog.newInstance(type), "color");
    }

    /** The whole palette, on its own screen over the theme background. */
    public void showProColorPicker(int type, ColorPickerDialog.ColorPickerListener listener) {
        colorListener = listener;
        startActivityForResult(new Intent(this, ThemeDrawableActivity.class).putExtra("type", type), PICK_COLOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_COLOR && resultCode == RESULT_OK) {
            onColorPicked(data.getIntExtra("type", 0), data.getIntExtra("color", 0),
                    data.getIntExtra("position", 0));
        }
    }

    /**
     * Stores the picked colour and tells the app (MainActivity recolours itself), then the screen.
     */
    public void onColorPicked(int type, int color, int position) {
        // ThemeManager follows the store, so it holds the new colour before anyone is told.
        Settings settings = Settings.getInstance(this);
        if (type == 0) {
            settings.setPrimaryTheme(color);
            settings.putInt("theme_color_position", position);
        } else {
            settings.setSecondaryTheme(color);
            settings.putInt("accent_color_position", position);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(type == 0 ? "theme_color_changed" : "accent_color_changed").putExtra("color", color));
        if (colorListener != null) {
            colorListener.onColorSelected(type, color, position);
        }
    }

    /** Called on check and uncheck alike: the stored state decides. */
    public void tintNavigationBar(int color) {
        if (DeviceUtils.hasLollipop()) {
            boolean tinted = Settings.getInstance(this).getBoolean("tinted_navigation_bar", false);
            getWindow().setNavigationBarColor(tinted ? color : Color.BLACK);
        }
    }

    public void showShakeThresholdDialog(Preference preference) {
        showValueDialog(preference, SHAKE, Settings.getInstance(this).getShakeThreshold(), 20f, 40);
    }

    public void showFlipThresholdDialog(Preference preference) {
        showValueDialog(preference, FLIP, Settings.getInstance(this).getFlipThreshold(), 20f, 40);
    }

    public void showVolumeConnectDialog(Preference preference) {
        showValueDialog(preference, VOLUME, Settings.getInstance(this).getHeadsetConnectVolume(), 1f, 10);
    }

    /** A slider from 0 to max in the given steps; OK stores the value and shows it as the summary. */
    private void showValueDialog(final Preference preference, final int which, float value,
                                 final float max, final int steps) {
        final SeekBar bar = new SeekBar(this);
        bar.setMax(steps);
        bar.setProgress(Math.round(value * steps / max));
        new AlertDialog.Builder(this)
                .setTitle(preference.getTitle())
                .setView(bar)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        float picked = bar.getProgress() * max / steps;
                        Settings settings = Settings.getInstance(BaseSettingsActivity.this);
                        if (which == SHAKE) {
                            settings.setShakeThreshold(picked);
                        } else if (which == FLIP) {
                            settings.setFlipThreshold(picked);
                        } else {
                            settings.setHeadsetConnectVolume(picked);
                        }
                        preference.setSummary(picked + "");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
