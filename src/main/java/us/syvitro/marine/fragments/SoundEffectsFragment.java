/*
 * Shows switches and sliders for bass boost, loudness, virtualizer, reverb and music volume, and
 * forwards each change to the effects service exposed by an EqualizerActivity host. onAttach
 * captures the host, onViewCreated wires the views and reads the enabled flags, and initViews (run
 * once, from onViewCreated or onActivityCreated) sets the volume slider, restarts EqualizerLoader
 * and fills the reverb spinner. The loader's stored values are pushed into the controls, whose
 * listeners send them to the service and keep the strength, gain and preset fields current.
 * onPause and onDestroy write those fields to EqualizerDatabase; without a host service the switch
 * and seek bar listeners skip their service calls.
 */
package us.syvitro.marine.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.marine.support.EqualizerDatabase;
import us.syvitro.marine.loaders.EqualizerLoader;
import us.syvitro.marine.service.EqualizerServiceHost;
import us.syvitro.marine.service.IEqualizerService;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.ThemeManager;
import us.syvitro.prefs.ToastUtils;

/**
 * Fragment which contains the sound effects: bass boost, loudness, virtualizer and reverb.
 */
public class SoundEffectsFragment
        extends Fragment
        implements
        LoaderManager.LoaderCallbacks<int[]>, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
  /**
   * Set only by initViews, so it stays null until then; onActivityCreated tests it to avoid
   * running initViews twice, and saveEffects and the toasts use it.
   */
  protected AppCompatActivity activity;
  /**
   * The enabled flags start from EffectsUtils in onViewCreated and then follow the switches;
   * updateEnabledStates turns them into enabled or disabled controls.
   */
  private boolean bassBoostEnabled;
  /**
   * Bass boost strength in the bass seek bar's 0 to 1000 range, filled from loader data[0] and by
   * bassBoostListener, and stored by saveEffects.
   */
  private int bassBoostStrength;
  private SeekBar bassBoostSeekbar;
  private TextView bassBoostValue;
  private boolean loudnessEnabled;
  /**
   * Raw loudness seek bar value, 0 to 4000, shown with the suffix mDB.
   */
  private int loudnessGain;
  private SeekBar loudnessSeekbar;
  private TextView loudnessValue;
  /**
   * Virtualizer strength in the 0 to 1000 range, filled from loader data[2] and by
   * virtualizerListener.
   */
  private int virtualizerStrength;
  private boolean virtualizerEnabled;
  private SeekBar virtualizerSeekbar;
  private AppCompatSpinner reverbSpinner;
  /**
   * Spinner position 0 to 6, matching the reverb names added in initViews; loaded from data[1] and
   * saved with the other values.
   */
  public int reverbPreset = 0;
  private boolean reverbEnabled;
  /**
   * The host activity when it is an EqualizerActivity, otherwise null.
   */
  private EqualizerServiceHost equalizerService;
  private TextView virtualizerTitle;

  /**
   * Shows the music stream volume as a percentage from 0 to 100.
   */
  private SeekBar volumeSeekbar;

  @Override
  public Loader<int[]> onCreateLoader(int id, Bundle args) {
    // The loader yields stored effect values as an int array; onLoadFinished reads index 0 as bass
    // boost, 1 as reverb preset, 2 as virtualizer and 3 as loudness.
    return new EqualizerLoader(activity);
  }

  @Override
  public void onLoadFinished(Loader<int[]> loader, int[] data) {
    bassBoostStrength = data[0];
    reverbPreset = data[1];
    virtualizerStrength = data[2];
    loudnessGain = data[3];
    // The bound check keeps the selection inside the adapter; while no adapter is set the count is
    // 0 and the preset is not selected.
    if (reverbPreset < reverbSpinner.getCount()) {
      reverbSpinner.setSelection(reverbPreset);
    }
    // Setting a new progress fires the seek bar listeners, which do not check fromUser, so the
    // loaded values are also sent to the service and the labels are refreshed.
    bassBoostSeekbar.setProgress(bassBoostStrength);
    loudnessSeekbar.setProgress(loudnessGain);
    virtualizerSeekbar.setProgress(virtualizerStrength);
  }

  @Override
  public void onLoaderReset(Loader<int[]> loader) {

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Only an EqualizerActivity host is kept; for any other context equalizerService stays null.
    if (context instanceof EqualizerActivity) {
      this.equalizerService = (EqualizerServiceHost) context;
    }
  }

  /**
   * @return the effects service of the host activity, or null if there is no host.
   */
  protected final IEqualizerService getEqualizerService() {
    return equalizerService != null ? equalizerService.getService() : null;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_sound_effects, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bassBoostSeekbar = (SeekBar) view.findViewById(R.id.bass_boost_seekbar);
    loudnessSeekbar = (SeekBar) view.findViewById(R.id.loudness_seekbar);
    virtualizerSeekbar = (SeekBar) view.findViewById(R.id.virtualizer_seekbar);
    volumeSeekbar = (SeekBar) view.findViewById(R.id.volume_seekbar);
    reverbSpinner = (AppCompatSpinner) view.findViewById(R.id.reverb_spinner);
    virtualizerTitle = (TextView) view.findViewById(R.id.virtualizer_title_text);
    bassBoostValue = (TextView) view.findViewById(R.id.bass_boost_value);
    loudnessValue = (TextView) view.findViewById(R.id.loudness_value);

    ImageView img = (ImageView) view.findViewById(R.id.img_volume);
    if (ThemeManager.getInstance().isDark) {
      img.setImageResource(R.drawable.ic_volume_up_white_24dp);
    } else {
      img.setImageResource(R.drawable.ic_volume_up_black_24dp);
    }
    // The loudness row is shown only on KitKat or later; on older versions it is hidden, though
    // its seek bar is still set up below.
    if (DeviceUtils.hasKitKat()) {
      view.findViewById(R.id.loudness_fx_layout).setVisibility(View.VISIBLE);
    } else {
      view.findViewById(R.id.loudness_fx_layout).setVisibility(View.GONE);
    }
    tintSeekBar(bassBoostSeekbar);
    tintSeekBar(loudnessSeekbar);
    tintSeekBar(virtualizerSeekbar);
    tintSeekBar(volumeSeekbar);
    // Slider ranges: virtualizer and bass boost 0 to 1000, volume 0 to 100 as a percentage,
    // loudness 0 to 4000.
    virtualizerSeekbar.setMax(1000);
    bassBoostSeekbar.setMax(1000);
    volumeSeekbar.setMax(100);
    loudnessSeekbar.setMax(4000);

    // Listeners are attached before initViews and the loader set any progress, so loaded values
    // reach the effect listeners, while the volume listener ignores these programmatic changes.
    virtualizerSeekbar.setOnSeekBarChangeListener(virtualizerListener);
    bassBoostSeekbar.setOnSeekBarChangeListener(bassBoostListener);
    loudnessSeekbar.setOnSeekBarChangeListener(loudnessListener);
    volumeSeekbar.setOnSeekBarChangeListener(this);

    // Check for enabled status of all the effects
    bassBoostEnabled = EffectsUtils.isBassBoostEnabled(getEqualizerService());
    // The flags are read before initViews so that its updateEnabledStates call sees them.
    loudnessEnabled = EffectsUtils.isLoudnessEnabled(getEqualizerService());
    virtualizerEnabled = EffectsUtils.isVirtualizerEnabled(getEqualizerService());
    reverbEnabled = EffectsUtils.isReverbEnabled(getEqualizerService());
    // If the activity is already present initViews runs now; otherwise onActivityCreated runs it.
    if (getActivity() != null) {
      initViews();
    }
    SwitchCompat bassBoostSwitch = (SwitchCompat) view.findViewById(R.id.switch_bass_boost);
    bassBoostSwitch.setThumbTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
    bassBoostSwitch.setChecked(bassBoostEnabled);

    SwitchCompat loudnessSwitch = (SwitchCompat) view.findViewById(R.id.switch_loudness);
    loudnessSwitch.setThumbTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
    loudnessSwitch.setChecked(loudnessEnabled);

    SwitchCompat virtualizeSwitch = (SwitchCompat) view.findViewById(R.id.switch_virtualizer);
    virtualizeSwitch.setThumbTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
    virtualizeSwitch.setChecked(virtualizerEnabled);

    SwitchCompat reverbSwitch = (SwitchCompat) view.findViewById(R.id.switch_reverb);
    reverbSwitch.setThumbTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
    reverbSwitch.setChecked(reverbEnabled);

    // Switch listeners are attached only after setChecked above, so restoring each state fires no
    // onCheckedChanged and sends nothing to the service.
    reverbSwitch.setOnCheckedChangeListener(this);
    virtualizeSwitch.setOnCheckedChangeListener(this);
    bassBoostSwitch.setOnCheckedChangeListener(this);
    loudnessSwitch.setOnCheckedChangeListener(this);

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // activity is set only by initViews, so this runs it just when onViewCreated had no activity.
    if (activity == null) {
      initViews();
    }
  }

  private void initViews() {
    activity = (AppCompatActivity) getActivity();
    final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    // Converts the stream volume to a percentage with integer division, e.g. volume 7 of 15 gives
    // 700 / 15 = 46.
    volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
            / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    updateEnabledStates();
    LoaderManager loaderManager = activity.getSupportLoaderManager();
    // restartLoader with id 455 reloads the stored values each time the views are set up instead
    // of reusing an earlier result.
    loaderManager.restartLoader(455, null, this);

    // The order of these names must match the position checks in reverbListener and the stored
    // reverbPreset index: 0 is None through 6 Plate.
    List<CharSequence> list = new ArrayList<>();
    list.add("None");
    list.add("Large Hall");
    list.add("Large Room");
    list.add("Medium Hall");
    list.add("Medium Room");
    list.add("Small Room");
    list.add("Plate");

    ArrayAdapter<CharSequence> adapter =
            new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, list);
    adapter.setDropDownViewResource(android.support.design.R.layout.support_simple_spinner_dropdown_item);
    reverbSpinner.setAdapter(adapter);
    reverbSpinner.setOnItemSelectedListener(reverbListener);

  }

  @Override
  public void onPause() {
    super.onPause();
    // Saving on pause stores the values whenever the fragment leaves the foreground, not only when
    // it is destroyed.
    saveEffects();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    saveEffects();
  }

  private void saveEffects() {
    // The first save inserts a row when none exists; later saves from onPause or onDestroy take
    // the update branch.
    if (!EqualizerDatabase.getInstance(activity).hasSoundEffectsValues()) {
      EqualizerDatabase.getInstance(activity)
              .insertSoundEffectsValues(virtualizerStrength, bassBoostStrength, reverbPreset,
                      loudnessGain);
    } else {
      EqualizerDatabase.getInstance(activity)
              .updateSoundEffectsValues(virtualizerStrength, bassBoostStrength, reverbPreset,
                      loudnessGain);
    }
  }

  /**
   * Update all the controls related to enabled status.
   */
  private void updateEnabledStates() {
    // Disabling a control only blocks user input; its progress and the stored field are left
    // unchanged.
    bassBoostSeekbar.setEnabled(bassBoostEnabled);
    loudnessSeekbar.setEnabled(loudnessEnabled);
    virtualizerSeekbar.setEnabled(virtualizerEnabled);
    reverbSpinner.setEnabled(reverbEnabled);

  }

  /**
   * Set tint for the seekbar depending upon the API level.
   */
  private static void tintSeekBar(final SeekBar seekBar) {
    // Lollipop and later tint the progress through a tint list; older versions apply a SRC_ATOP
    // color filter to the progress drawable instead.
    if (DeviceUtils.hasLollipop()) {
      seekBar.setProgressTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
    } else {
      seekBar.getProgressDrawable()
              .setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
    }

    // getThumb exists only from Jelly Bean, so older versions keep the default thumb color.
    if (DeviceUtils.hasJellyBean()) {
      seekBar.getThumb()
              .setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
    }
  }

  @Override
  public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    // Each case records the flag first and then tries the service; with no service or a
    // RemoteException the flag is still changed but the service is not told.
    switch (buttonView.getId()) {
      case R.id.switch_bass_boost:
        bassBoostEnabled = isChecked;
        try {
          final IEqualizerService service = getEqualizerService();
          if (service != null) {
            service.setBassBoostEnabled(isChecked);
          }
        } catch (RemoteException ignored) {
        }
        break;
      case R.id.switch_loudness:
        loudnessEnabled = isChecked;
        try {
          final IEqualizerService service = getEqualizerService();
          if (service != null) {
            service.setLoudnessEnabled(isChecked);
          }
        } catch (RemoteException ignored) {
        }
        break;
      case R.id.switch_virtualizer:
        virtualizerEnabled = isChecked;
        try {
          final IEqualizerService service = getEqualizerService();
          if (service != null) {
            service.setVirtualizerEnabled(isChecked);
          }
        } catch (RemoteException ignored) {
        }
        break;
      case R.id.switch_reverb:
        reverbEnabled = isChecked;
        try {
          final IEqualizerService service = getEqualizerService();
          if (service != null) {
            service.setReverbEnabled(isChecked);
          }
        } catch (RemoteException ignored) {
        }

        break;
    }

    // Runs after any switch, so the matching seek bar or spinner follows the new flag.
    updateEnabledStates();
  }

  /**
   * Spinner to select all the default reverbs.
   */
  private AdapterView.OnItemSelectedListener reverbListener = new AdapterView.OnItemSelectedListener() {
    @SuppressLint("InlinedApi")
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
                               final int position, final long id) {
      try {
        // Each position maps to the PresetReverb constant at the same index; reverbPreset is
        // assigned only after setReverbPreset returns, so a thrown exception keeps the old preset
        // and shows a toast instead.
        if (position == 0) {
          EffectsUtils.setReverbPreset(getEqualizerService(), PresetReverb.PRESET_NONE);
          reverbPreset = 0;
        } else if (position == 1) {
          EffectsUtils.setReverbPreset(getEqualizerService(), PresetReverb.PRESET_LARGEHALL);
          reverbPreset = 1;
        } else if (position == 2) {
          EffectsUtils.setReverbPreset(getEqualizerService(), PresetReverb.PRESET_LARGEROOM);
          reverbPreset = 2;
        } else if (position == 3) {
          EffectsUtils.setReverbPreset(getEqualizerService(), PresetReverb.PRESET_MEDIUMHALL);
          reverbPreset = 3;
        } else if (position == 4) {
          EffectsUtils.setReverbPreset(getEqualizerService(), PresetReverb.PRESET_MEDIUMROOM);
          reverbPreset = 4;
        } else if (position == 5) {
          EffectsUtils.setReverbPreset(getEqualizerService(), PresetReverb.PRESET_SMALLROOM);
          reverbPreset = 5;
        } else if (position == 6) {
          EffectsUtils.setReverbPreset(getEqualizerService(), PresetReverb.PRESET_PLATE);
          reverbPreset = 6;
        } else {
          // Positions outside 0 to 6 reset the preset to 0 without contacting the service.
          reverbPreset = 0;
        }
      } catch (UnsupportedOperationException | NullPointerException e) {
        ToastUtils.show(activity, R.string.effect_not_supported,
                Toast.LENGTH_LONG);
      } catch (Exception e) {
        ToastUtils.show(activity, R.string.effect_not_supported,
                Toast.LENGTH_LONG);

      }

    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }


  };
  /**
   * Applies bass boost strength changes.
   */

  private SeekBar.OnSeekBarChangeListener bassBoostListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(final SeekBar bassBar, final int progress, final boolean fromUser) {
      try {
        // The short cast leaves the value unchanged within the 0 to 1000 range set in
        // onViewCreated.
        final short strength = (short) progress;
        final IEqualizerService service = getEqualizerService();
        if (service != null) {
          try {
            service.setBassBoostStrength(progress);
          } catch (RemoteException ignored) {
          }
        }
        bassBoostStrength = strength;
        // The label shows progress as a percentage of max, e.g. 250 of 1000 gives 250 * 100 / 1000
        // = 25 %.
        bassBoostValue.setText(progress * 100 / bassBar.getMax() + " %");
      } catch (UnsupportedOperationException e) {
        ToastUtils.show(activity, R.string.effect_not_supported,
                Toast.LENGTH_LONG);
      }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }
  };


  private SeekBar.OnSeekBarChangeListener loudnessListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(final SeekBar v, int progress, final boolean fromUser) {

      try {
        final IEqualizerService service = getEqualizerService();
        if (service != null) {
          try {
            service.setLoudnessGain(progress);
          } catch (RemoteException ignored) {
          }
        }
        // The field keeps the raw gain, 0 to 4000, that saveEffects stores.
        loudnessGain = progress;
        loudnessValue.setText(progress + " mDB");
      } catch (UnsupportedOperationException e) {
        ToastUtils.show(activity, R.string.effect_not_supported,
                Toast.LENGTH_LONG);
      }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }
  };


  private SeekBar.OnSeekBarChangeListener virtualizerListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(final SeekBar v, int progress, final boolean fromUser) {

      try {
        // Unlike the bass boost listener, this one passes the short value to the service, and its
        // label is virtualizerTitle showing the raw progress.
        final short strength = (short) progress;
        final IEqualizerService service = getEqualizerService();
        if (service != null) {
          try {
            service.setVirtualizerStrength(strength);
          } catch (RemoteException ignored) {
          }
        }
        virtualizerStrength = strength;
        virtualizerTitle.setText(progress + " mDB");
      } catch (Exception e) {
        ToastUtils.show(activity, R.string.effect_not_supported,
                Toast.LENGTH_LONG);
      }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }
  };

  @Override
  public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
    // Only user drags change the system volume; the programmatic setProgress in initViews returns
    // here.
    if (!fromUser) {
      return;
    }

    final int max = v.getMax();
    final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

    final int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // Maps the percentage back to a stream index with truncation, e.g. 50 of 100 with a stream max
    // of 15 gives 0.5 * 15 = 7.5, set as 7.
    final float newPercent = (float) progress / max;

    final int volume = (int) (newPercent * streamMaxVolume);
    try {
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The volume_change broadcast is sent even when setStreamVolume threw.
    activity.sendBroadcast(new Intent("volume_change"));

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }
}
