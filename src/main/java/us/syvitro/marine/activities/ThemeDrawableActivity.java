package us.syvitro.marine.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.utils.FragmentUtils;
import us.syvitro.marine.fragments.SelectColorFragment;
import us.syvitro.marine.utils.ThemeUtils;

/**
 * Settings-style screen that hosts SelectColorFragment over the themed background.
 */
public class ThemeDrawableActivity extends BaseMusicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar();
        ThemeUtils.applyBackground(this, findViewById(R.id.background));
        setupActionBar();
        setStatusBarColor(0);
        setToolbarColor(0);
        getSupportActionBar().setTitle(R.string.select_color);
        FragmentUtils.showFragment(this, new SelectColorFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item id calls onBackPressed. The event is still passed on to super afterwards.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
