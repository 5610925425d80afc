package us.syvitro.marine.models;

/**
 * One background drawable the theme can use, and whether it is the chosen one.
 */
public final class ThemeItem {

    private final int backgroundRes;
    private boolean selected;

    public ThemeItem(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
