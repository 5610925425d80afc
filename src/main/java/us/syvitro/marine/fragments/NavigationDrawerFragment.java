/*
 * Builds the drawer panel from fragment_navigation_drawer, inflated through RowAdapter's themed
 * context so that its texts suit a dark theme. The host activity calls setUp with parallel icon
 * and title arrays once the view exists. setUp fills a RowAdapter, hooks an ActionBarDrawerToggle
 * into the DrawerLayout and applies the ThemeManager colours. A tapped row's 0-based list position
 * becomes the 1-based item number, which is checked, closes the drawer and goes to the activity.
 * The setHeader methods fill the header's art and its two text lines.
 */
package us.syvitro.marine.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.prefs.ThemeManager;

/**
 * The main screen's drawer: a header with the playing track above the items, numbered from 1,
 * whose taps go to the host activity's DrawerListener.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /** Implemented by the host activity. */
    public interface DrawerListener {
        /**
         * Receives the 1-based item number, the same number that selectItem and setCheckedItem
         * take.
         */
        void onDrawerItemSelected(int item);
    }

    /**
     * Null until setUp runs, so isDrawerOpen answers false before then.
     */
    private DrawerLayout drawerLayout;
    /**
     * Created in setUp; onOptionsItemSelected passes the toolbar's home button to it.
     */
    private ActionBarDrawerToggle toggle;
    private View header;
    private ImageView headerArt;
    private TextView headerTitle, headerArtist;
    private ListView list;
    /**
     * Null until setUp runs; refreshItems and applyThemeColors check it for that reason.
     */
    private RowAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the dark overlay context when the theme is dark, so the
        // header texts and the list match the rows that RowAdapter inflates.
        View view = inflater.cloneInContext(RowAdapter.themed(getActivity())).inflate(R.layout.fragment_navigation_drawer, container, false);
        header = view.findViewById(R.id.drawer_header);
        headerArt = (ImageView) view.findViewById(R.id.drawer_header_art);
        headerTitle = (TextView) view.findViewById(R.id.drawer_header_title);
        headerArtist = (TextView) view.findViewById(R.id.drawer_header_artist);
        list = (ListView) view.findViewById(R.id.drawer_list);
        // Row taps go to onItemClick, which adds 1 to the position before selectItem.
        list.setOnItemClickListener(this);
        // A new view starts on the placeholder art with empty title and artist, as if nothing were
        // queued.
        clearHeader();
        return view;
    }

    /** Fills the items (icons and titles in one order) and ties the toolbar's button to the drawer. */
    public void setUp(DrawerLayout drawerLayout, int[] icons, String[] titles) {
        // This needs onCreateView to have run, because list is used below. The host activity must
        // be an AppCompatActivity. icons must have at least as many entries as titles.
        this.drawerLayout = drawerLayout;
        List<RowAdapter.Row> rows = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // The row id is the 1-based item number. For example, titles[0] becomes row 1, which
            // matches what onItemClick reports for position 0.
            rows.add(new RowAdapter.Row(i + 1, titles[i], null, icons[i]));
        }
        adapter = new RowAdapter(getActivity(), rows);
        list.setAdapter(adapter);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            // Shows the home button that the toggle turns into the drawer icon.
            bar.setDisplayHomeAsUpEnabled(true);
        }
        toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Sets the toggle's icon to the drawer's present open or closed state.
        toggle.syncState();
        // Without this call the fragment is not asked about menu items, so the home button would
        // not reach the toggle.
        setHasOptionsMenu(true);
        // The adapter now exists, so the icons get the accent tint as well as the header its
        // colour.
        applyThemeColors();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // && binds tighter than ||. The toggle is asked first, when there is one, and the
        // superclass only when the toggle does not handle the item.
        return toggle != null && toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer() {
        // setUp must have run first, because drawerLayout is null before it.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions start at 0 and items at 1. For example, a tap on the third row
        // selects item 3.
        selectItem(position + 1);
    }

    /** Checks item (from 1), closes the drawer and reports the item to the host activity. */
    public void selectItem(int item) {
        // The row is checked before the drawer closes, so that it shows selected when the drawer
        // opens again.
        setCheckedItem(item);
        closeDrawer();
        ((DrawerListener) getActivity()).onDrawerItemSelected(item);
    }

    public void setCheckedItem(int item) {
        // Converts back to the list's 0-based position, so item 1 checks row 0.
        list.setItemChecked(item - 1, true);
    }

    public void setHeaderArtwork(Bitmap bitmap, String key, String title, String artist, boolean isArtistImage) {
        // Only the bitmap and the two text lines are used here.
        headerArt.setImageBitmap(bitmap);
        setHeaderText(title, artist);
    }

    public void setHeaderPlaceholder(String artistKey, String title, String artist) {
        // The text is set as with real art, so clearHeader's null title and artist leave both
        // lines empty.
        headerArt.setImageResource(R.drawable.drawer_header_placeholder);
        setHeaderText(title, artist);
    }

    /** Shows no track: nothing is queued. */
    public void clearHeader() {
        setHeaderPlaceholder(null, null, null);
    }

    private void setHeaderText(String title, String artist) {
        headerTitle.setText(title);
        headerArtist.setText(artist);
    }

    public void refreshItems() {
        if (adapter != null) {
            // Rebuilds the visible rows, so getView applies the current tint again.
            adapter.notifyDataSetChanged();
        }
    }

    /** The header takes the theme colour and the icons the accent colour. */
    public void applyThemeColors() {
        // ThemeManager's colours are read again on each call, so a theme change is picked up when
        // this runs again.
        header.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
        if (adapter != null) {
            // Before setUp there is no adapter. setUp calls this again once the adapter exists.
            adapter.tint = ThemeManager.getInstance().getAccentColor();
        }
        refreshItems();
    }
}
