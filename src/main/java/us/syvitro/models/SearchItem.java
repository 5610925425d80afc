package us.syvitro.models;

/** One search result: a song, an album or an artist; only the name of its own kind is set. */
public class SearchItem {
    private final long id;
    private final String songName;
    private final String albumName;
    private final String artistName;

    public SearchItem(long id, String songName, String albumName, String artistName) {
        this.id = id;
        this.songName = songName;
        this.albumName = albumName;
        this.artistName = artistName;
    }

    /** The song, album or artist id. */
    public long getId() {
        return id;
    }

    public String getSongName() {
        return songName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }
}
