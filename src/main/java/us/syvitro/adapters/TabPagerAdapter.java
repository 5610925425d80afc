package us.syvitro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.model.Tab;

/**
 * The pages of a ViewPagerTabFragment, one per tab, kept in the parent's child fragment manager.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final AppCompatActivity activity;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();

    public TabPagerAdapter(AppCompatActivity activity, Fragment parent) {
        super(parent.getChildFragmentManager());
        this.activity = activity;
    }

    public void add(Tab tab, Fragment page) {
        tabs.add(tab);
        pages.add(page);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(tabs.get(position).getTitle());
    }

    /** The page of a tab id; 0 when the tab is not shown. */
    public int getPositionForTab(int tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId() == tabId) {
                return i;
            }
        }
        return 0;
    }
}
