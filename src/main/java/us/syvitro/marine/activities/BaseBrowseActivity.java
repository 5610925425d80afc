package us.syvitro.marine.activities;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.prefs.ThemeManager;

/** Base of the browse screens: a list under an overlay action bar that fades in as the list's header scrolls away. */
public abstract class BaseBrowseActivity extends PlayQueueActivity {

    private ColorDrawable actionBarBackground;

    protected void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Gives the bar the theme colour, fully transparent until the list scrolls. */
    void applyActionBarTheme(ActionBar actionBar) {
        actionBarBackground = new ColorDrawable(ThemeManager.getInstance().getPrimaryColor());
        actionBar.setBackgroundDrawable(actionBarBackground);
        actionBarBackground.setAlpha(0);
    }

    void setActionBarAlpha(int alpha) {
        if (actionBarBackground == null) {
            applyActionBarTheme(getSupportActionBar());
        }
        actionBarBackground.setAlpha(alpha);
    }

    void configureList() {
        ((RecyclerView) findViewById(R.id.recyclerview_items)).setHasFixedSize(true);
    }

    long getCurrentAudioId() {
        return EffectsUtils.getAudioId(getService());
    }
}
