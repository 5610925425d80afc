package us.syvitro.marine.service;

import android.content.ComponentName;
import android.graphics.Bitmap;

import us.syvitro.model.Song;

/** The media-session layer of MusicService: lock screen, notification and remote controls. */
public interface SessionController {

    void start(MusicService service, ComponentName mediaButtonReceiverComponent, MusicService.SessionCallback callback);

    void stop(MusicService service, ComponentName mediaButtonReceiverComponent);

    void updateMetadata(MusicService service, Song song);

    void updateMetadataWithArt(Song song, Bitmap bitmap);

    void onServiceEvent(MusicService service, String what, ComponentName mediaButtonReceiverComponent);

    void release();

    /** An inactive session shows no controls on the lock screen. */
    void setActive(boolean active);
}
