package us.syvitro.model;

/** What the header row of a track list shows: title, subtitle, song count and kind of list. */
public class HeaderInfo {
    private String title;
    private String subtitle;
    private String songCount;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSongCount() {
        return songCount;
    }

    public void setSongCount(String songCount) {
        this.songCount = songCount;
    }

    /** 2 album, 3 artist, 4 genre, 5 playlist, 6 folder. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
