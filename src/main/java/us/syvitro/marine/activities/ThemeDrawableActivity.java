/*
 * Screen for picking a theme color. It builds the toolbar and action bar and applies the themed
 * background. It makes the status bar and toolbar transparent so the background shows through,
 * sets the bar's title and shows SelectColorFragment.
 */
package us.syvitro.marine.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.utils.FragmentUtils;
import us.syvitro.marine.fragments.SelectColorFragment;
import us.syvitro.marine.utils.ThemeUtils;

public class ThemeDrawableActivity extends BaseMusicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar();
        ThemeUtils.applyBackground(this, findViewById(R.id.background));
        setupActionBar();
        setStatusBarColor(Color.TRANSPARENT);
        setToolbarColor(Color.TRANSPARENT);
        getSupportActionBar().setTitle(R.string.select_color);
        FragmentUtils.showFragment(this, new SelectColorFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item calls onBackPressed. The event is still passed on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
