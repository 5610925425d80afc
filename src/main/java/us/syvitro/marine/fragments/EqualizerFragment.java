package us.syvitro.marine.fragments;

/**
 * Base of the main screen's tabbed pages: it re-themes the tab strip and the fab when the theme
 * or accent colour changes.
 */
public abstract class EqualizerFragment extends FabFragment {

    public void onThemeColorChanged() {
        applyTheme();
    }

    public void onAccentColorChanged(int color) {
        setFabColor(color);
    }
}
