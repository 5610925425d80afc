package us.syvitro.model;

/** One library tab: its id, title string and whether it shows. */
public class Tab {
    private final int id;
    private final int title;
    private final boolean visible;

    public Tab(int id, int title, boolean visible) {
        this.id = id;
        this.title = title;
        this.visible = visible;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }
}
