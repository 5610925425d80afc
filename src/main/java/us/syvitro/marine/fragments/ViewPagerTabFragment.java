/*
 * Base fragment that inflates a themed layout holding a tab strip and a pager, lets a subclass
 * fill a shared adapter, and links the strip and pager so tab taps and swipes stay in step. Setup
 * runs once: from onCreateView if the activity is already attached, otherwise from
 * onActivityCreated, with the cached activity field acting as the guard. The tab and page
 * callbacks track the current index, which is written to settings when the view is destroyed. The
 * start page comes from the default-page setting mapped through the adapter, and applyTheme can be
 * called again later to recolor the strip.
 */
package us.syvitro.marine.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.adapters.TabPagerAdapter;
import us.syvitro.marine.utils.ThemeUtils;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;

public abstract class ViewPagerTabFragment extends Fragment implements
        TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Cached host activity; it stays null until setup has run, which is how onActivityCreated
     * knows whether setupTabs still needs calling.
     */
    protected AppCompatActivity activity;
    protected View rootView, divider;
    protected TabPagerAdapter adapter;
    protected TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index of the last selected tab or page, written to settings in onDestroyView; it keeps its
     * starting value if no tab or page callback fires before then.
     */
    private int selectedTab = 7;

    /**
     * Looks up the pager, tab strip and divider in rootView, so it must run after inflation;
     * applyTheme comes last because it needs tabLayout and divider already set.
     */
    protected void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setTabGravity(getTabGravity());
        tabLayout.setTabMode(getTabMode());
        divider = rootView.findViewById(R.id.line);
        applyTheme();
    }

    /**
     * Does nothing until initViews has set tabLayout. In transparent mode the strip, divider and
     * indicator all become transparent; otherwise the strip and divider take the theme's primary
     * color and the indicator its accent color. Unselected text uses a translucent white resource
     * and selected text opaque white.
     */
    public final void applyTheme() {
        if (tabLayout != null) {
            if (ThemeUtils.isTransparent()) {
                tabLayout.setBackgroundColor(Color.TRANSPARENT);
                divider.setBackgroundColor(Color.TRANSPARENT);
                setIndicatorColor(Color.TRANSPARENT);
            } else {
                tabLayout.setBackgroundColor(ThemeManager.getTheme().getPrimaryColor());
                divider.setBackgroundColor(ThemeManager.getTheme().getPrimaryColor());
                setIndicatorColor(ThemeManager.getTheme().getAccentColor());
            }
            tabLayout.setTabTextColors(ContextCompat.getColor(activity,R.color.transparent_white), 0xFFFFFFFF);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // A transparent theme leaves the background clear; otherwise dark themes get black and
        // light themes white.
        if (ThemeUtils.isTransparent()) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (ThemeManager.getTheme().isDark) {
                rootView.setBackgroundResource(R.color.black);
            } else {
                rootView.setBackgroundResource(R.color.white);
            }
        }
        // If the fragment is already attached, tabs are built here; otherwise onActivityCreated
        // does it.
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
            setupTabs();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs setup only when onCreateView could not, so the adapter and listeners are not added
        // twice.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            setupTabs();
        }
        setHasOptionsMenu(true);
    }

    /**
     * Order matters: views must exist before the adapter is attached, the subclass must fill the
     * adapter before the pager reads its count, and the strip is linked to the pager only after
     * the adapter is set, so it can build one tab per page.
     */
    private void setupTabs() {
        initViews();
        adapter = new TabPagerAdapter(activity, this);
        setupAdapter(adapter);
        viewPager.setAdapter(adapter);
        // Keeps every page alive off-screen; with 5 pages, for example, the limit is 4. It is
        // skipped for an empty adapter, where the limit would be -1.
        if (adapter.getCount() > 0) viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setupWithViewPager(viewPager);
        int tab = getSavedTabPosition();
        // Jumps to the saved start page only when there are pages to show.
        if (adapter.getCount() > 0) viewPager.setCurrentItem(tab);
    }

    /**
     * Reads the default page setting and converts it to a pager position through the adapter;
     * subclasses can override this to choose another start page.
     */
    protected int getSavedTabPosition() {
        int defaultPage = Settings.getInstance(activity).getDefaultPage();
        return adapter.getPositionForTab(defaultPage);
    }

    protected abstract void setupAdapter(TabPagerAdapter adapter);

    public int getTabGravity() {
        return TabLayout.GRAVITY_CENTER;
    }

    public int getTabMode() {
        return TabLayout.MODE_SCROLLABLE;
    }

    @Override
    public void onDestroyView() {
        // Stores the tracked index under last_used_tab before the view goes away.
        Settings.getInstance(activity).putInt("last_used_tab", selectedTab);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reselection records the position too, so selectedTab always reflects the tab last touched.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    protected int getLayoutId() {
        return R.layout.fragment_viewpager_tab;
    }

    /**
     * Swipes update the same field as tab taps, keeping it in step whichever way the page changes.
     */
    @Override
    public void onPageSelected(int position) {
        selectedTab = position;
    }

    /**
     * Transparent mode overrides whatever color is passed, so the indicator stays hidden.
     */
    private void setIndicatorColor(int color) {
        if(ThemeUtils.isTransparent())
            tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        else
            tabLayout.setSelectedTabIndicatorColor(color);
    }


}
