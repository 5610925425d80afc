/*
 * Shows seven equalizer band bars and a preset picker, and binds to MusicService with the
 * equalizer action to get an IEqualizerService proxy. Each bar change sends all seven levels to
 * the service. Choosing a stored preset moves the bars, which in turn sends those levels. Levels
 * are loaded from EqualizerDatabase in onCreate and written back in onPause, so the database keeps
 * the last bar positions whether or not the service was connected. The sound-effects fragment is
 * added only once the service connects, and getService exposes the proxy through the
 * EqualizerServiceHost interface.
 */
package us.syvitro.marine.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.marine.fragments.SoundEffectsFragment;
import us.syvitro.marine.service.EqualizerServiceHost;
import us.syvitro.marine.service.IEqualizerService;
import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.support.EqualizerDatabase;
import us.syvitro.prefs.Settings;

/** The equalizer screen: seven band levels with the stored presets, above the sound effects. */
public class EqualizerActivity extends AppCompatActivity implements EqualizerServiceHost, ServiceConnection {

    /**
     * Band centre frequencies in hertz. Their count fixes the number of bars, and the stored level
     * arrays are indexed in the same order.
     */
    private static final int[] FREQUENCIES = {50, 130, 320, 800, 2000, 5000, 12500};

    /**
     * Entry i matches FREQUENCIES[i] and the i-th stored or preset level.
     */
    private final SeekBar[] bands = new SeekBar[FREQUENCIES.length];

    /**
     * Null until onServiceConnected and after onServiceDisconnected. Each caller checks it, so a
     * change made without a connection is kept only on the bars and by the save in onPause.
     */
    private IEqualizerService service;

    private AppCompatSpinner presetSpinner;

    /**
     * Kept next to the spinner so that a selected position maps back to a preset name; index 0 is
     * the Custom entry.
     */
    private String[] presetNames;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        final LinearLayout container = (LinearLayout) findViewById(R.id.eq_bands);
        final int[] levels = EqualizerDatabase.getInstance(this).getEqualizerValues();
        for (int i = 0; i < FREQUENCIES.length; i++) {
            final TextView label = new TextView(this);
            // Values below 1000 show in hertz and the rest as a float in kilohertz: 320 gives "320
            // Hz", 2000 gives "2.0 kHz" and 12500 gives "12.5 kHz".
            label.setText(FREQUENCIES[i] < 1000 ? FREQUENCIES[i] + " Hz" : FREQUENCIES[i] / 1000f + " kHz");
            container.addView(label);
            bands[i] = new SeekBar(this);
            // Levels run 0..31, 16 is flat.
            bands[i].setMax(31);
            // The level is set before the listener is attached, so loading the stored levels sends
            // nothing to the service.
            bands[i].setProgress(levels[i]);
            bands[i].setOnSeekBarChangeListener(bandListener);
            container.addView(bands[i]);
        }

        final SwitchCompat enabledSwitch = (SwitchCompat) findViewById(R.id.eq_switch);
        // The switch starts from the stored setting. A toggle reaches the service only while
        // connected, and a RemoteException from the call is ignored.
        enabledSwitch.setChecked(Settings.isEqualizerEnabled(this));
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                try {
                    if (service != null) {
                        service.setEqualizerEnabled(isChecked);
                    }
                } catch (RemoteException ignored) {
                }
            }
        });

        presetSpinner = (AppCompatSpinner) findViewById(R.id.eq_preset_spinner);
        loadPresetNames();
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Position 0 is "Custom": the bars keep what the user set.
                if (position > 0) {
                    // Each setProgress fires bandListener, so the service gets seven updates, and
                    // the last one carries the full preset.
                    final int[] preset = EqualizerDatabase.getInstance(EqualizerActivity.this).getPresetValues(presetNames[position]);
                    for (int i = 0; i < bands.length; i++) {
                        bands[i].setProgress(preset[i]);
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        findViewById(R.id.eq_delete_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Custom at position 0 cannot be deleted. After a delete the names are reloaded
                // and the spinner gets a new adapter.
                final int position = presetSpinner.getSelectedItemPosition();
                if (position > 0) {
                    EqualizerDatabase.getInstance(EqualizerActivity.this).deletePreset(presetNames[position]);
                    loadPresetNames();
                }
            }
        });

        // The sound-effects panel reads the effect switches once, so it is added after the bind.
        bindService(new Intent(this, MusicService.class).setAction(MusicService.EQUALIZER_ACTION), this, BIND_AUTO_CREATE);
    }

    private void loadPresetNames() {
        presetNames = EqualizerDatabase.getInstance(this).getPresetNames(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, presetNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(adapter);
    }

    private final SeekBar.OnSeekBarChangeListener bandListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            try {
                if (service != null) {
                    // Sends the whole level set rather than only this bar, so the service always
                    // receives seven values in frequency order.
                    service.setEqualizerLevels(getLevels());
                }
            } catch (RemoteException ignored) {
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
        }
    };

    /**
     * Reads the bars in frequency order; each value stays within 0..31 because of the bars'
     * maximum.
     */
    private int[] getLevels() {
        final int[] levels = new int[bands.length];
        for (int i = 0; i < bands.length; i++) {
            levels[i] = bands[i].getProgress();
        }
        return levels;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        service = IEqualizerService.Stub.asInterface(binder);
        // The check stops a second panel being added when the service reconnects or the fragment
        // was restored with the activity. commitAllowingStateLoss lets the add go through even if
        // the callback arrives after the state was saved, where commit would throw.
        if (getSupportFragmentManager().findFragmentById(R.id.sound_effects_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sound_effects_container, new SoundEffectsFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        service = null;
    }

    @Override
    public IEqualizerService getService() {
        return service;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The first save inserts the row, later saves update it.
        final int[] levels = getLevels();
        final EqualizerDatabase database = EqualizerDatabase.getInstance(this);
        if (database.hasEqualizerValues()) {
            database.updateEqualizerValues(levels[0], levels[1], levels[2], levels[3], levels[4], levels[5], levels[6]);
        } else {
            database.insertEqualizerValues(levels[0], levels[1], levels[2], levels[3], levels[4], levels[5], levels[6]);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate.
        unbindService(this);
        super.onDestroy();
    }
}
