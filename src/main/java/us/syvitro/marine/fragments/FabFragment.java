package us.syvitro.marine.fragments;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.prefs.ThemeManager;

/**
 * Fragment containing fab and viewpager with tabstrip.
 */

public abstract class FabFragment extends ViewPagerTabFragment {

  private FloatingActionButton fab;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_viewpager_tab_fab;
  }

  @Override
  protected void initViews() {
    super.initViews();
    // The fab must be found before setFabColor uses it.
    fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
    setFabColor(ThemeManager.getInstance().getAccentColor());
  }

  /**
   * Tints the fab and its ripple with the given color.
   */
  public final void setFabColor(final int color) {
    // The fab is set only in initViews(); calling this earlier throws.
    fab.setRippleColor(color);
    fab.setBackgroundTintList(ColorStateList.valueOf(color));
  }

  /**
   * Returns the fab used by the fragments.
   */
  public final FloatingActionButton getFab() {
    // This only returns the fab, which is null before initViews().
    return fab;
  }
}
