/*
 * Shows the available theme backgrounds in a two-column grid and applies the one the user taps.
 * initViews, run from onCreateView when an activity exists or else from onActivityCreated, sets
 * the title, shows a store button only for non-pro users and starts loader 30, whose ThemeLoader
 * result fills ThemeAdapter in onLoadFinished. A tap stores the position in Settings, sets the
 * background on the host SettingsActivity and sends a local theme_background_changed broadcast;
 * onDestroyView destroys loader 30.
 */
package us.syvitro.marine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ankit.musicplayer.xenon.R;

import java.util.List;

import us.syvitro.fragments.BaseFragment;
import us.syvitro.listeners.ThemeItemClickListener;
import us.syvitro.marine.activities.SettingsActivity;
import us.syvitro.marine.adapters.SpaceItemDecoration;
import us.syvitro.marine.adapters.ThemeAdapter;
import us.syvitro.marine.loaders.ThemeLoader;
import us.syvitro.marine.models.ThemeItem;
import us.syvitro.prefs.AppLauncher;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;

/**
 * Fragment that allows users to choose the theme background.
 */

public final class ThemeBackgroundFragment extends BaseFragment
        implements View.OnClickListener, ThemeItemClickListener,
        LoaderManager.LoaderCallbacks<List<ThemeItem>> {
  private ThemeAdapter themeAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    fragmentView = inflater.inflate(R.layout.fragment_theme_drawable, container, false);
    fragmentView.setBackgroundColor(ContextCompat.getColor(fragmentView.getContext(), R.color.white));
    recyclerView =
        (RecyclerView) fragmentView.findViewById(R.id.songslist);
    if (getActivity() != null) {
      initViews();
    }

    return fragmentView;
  }

  @Override
  public void onDestroyView() {
    // Destroying loader 30 makes the next initLoader call create a fresh ThemeLoader instead of
    // reusing the previous one.
    activity.getSupportLoaderManager().destroyLoader(30);
    Log.e("destroy","called");
    super.onDestroyView();
  }

  @Override
  protected void initViews() {
    activity = (AppCompatActivity) getActivity();
    activity.setTitle(R.string.theme_background_pref);
    // Non-pro users get the accent-tinted store button; pro users have both the button and the
    // directory text hidden.
    if (!Settings.getInstance(activity).isPro()) {
      Button button = (Button) fragmentView.findViewById(R.id.btn_play_store);
      button.setOnClickListener(this);
      button.setBackgroundColor(ThemeManager.getInstance().getAccentColor());
    } else {
      fragmentView.findViewById(R.id.btn_play_store).setVisibility(View.GONE);
      fragmentView.findViewById(R.id.folders_current_directory_text).setVisibility(View.GONE);
    }
    activity.getSupportLoaderManager().initLoader(30, null, this);
    setHasOptionsMenu(true);

    // GridLayoutManager with a span of 2 lays the items out two per row.
    recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
    recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_10dp)));
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (activity == null) {
      initViews();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * Opens the pro package through AppLauncher; the button is wired only for non-pro users.
   */
  @Override
  public void onClick(View v) {
    AppLauncher.BackgroundThemes(getActivity(),
            getActivity().getString(R.string.pro_package_name));
  }

  @Override
  public boolean onItemLongClick(final int position) {
    return false;
  }

  @Override
  public void onItemClick(int position) {
    // A background resource id, applied with setBackgroundResource and sent under "color".
    int backgroundRes = themeAdapter.getItem(position).getBackgroundRes();
    // The selection is stored as an adapter position under theme_background_pos, so it points to
    // the same background only while the loaded list keeps its order.
    themeAdapter.setSelected(position);
    Settings.getInstance(activity).putInt("theme_background_pos", position);
    ((SettingsActivity) activity).findViewById(R.id.background).setBackgroundResource(backgroundRes);
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
            new Intent(
                    "theme_background_changed")
                    .putExtra("color", backgroundRes).putExtra("position",position));
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Loader<List<ThemeItem>> onCreateLoader(int id, Bundle args) {
    return new ThemeLoader(activity);
  }

  @Override
  public void onLoadFinished(Loader<List<ThemeItem>> loader,
                             List<ThemeItem> data) {
    // A non-empty result either creates the adapter or swaps in the new items; the adapter is
    // attached to the list once and then notified. A null or empty result clears an existing
    // adapter.
    if (data != null && !data.isEmpty()) {
      if (themeAdapter == null) {
        themeAdapter = new ThemeAdapter(activity, data, this);
      } else {
        themeAdapter.items = data;
      }
      if (recyclerView.getAdapter() == null) {
        recyclerView.setAdapter(themeAdapter);
      }
      themeAdapter.notifyDataSetChanged();
    } else {

        if (themeAdapter != null) {
          themeAdapter.clear();
        }
    }
  }

  @Override
  public void onLoaderReset(Loader<List<ThemeItem>> loader) {
    if (themeAdapter != null) {
      themeAdapter.clear();
    }
  }
}
