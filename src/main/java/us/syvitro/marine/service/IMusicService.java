/*
 * Declares the calls that the screens and loaders make on the playback service: building and
 * editing the queue, transport, track details, shuffle and repeat modes, volume, favourites and
 * ratings, the sleep timer and pushed settings. Stub registers its own object under DESCRIPTOR, so
 * that asInterface can pull that same object out of an IBinder in the same process. Every method
 * declares RemoteException, as IInterface methods do, so callers must still handle it.
 */
package us.syvitro.marine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The playback service's interface. MusicService runs in the app's own process, so the binder is
 * local: {@link Stub#asInterface} hands back the service's own object.
 */
public interface IMusicService extends IInterface {

    /** Play modes of {@link #open}: replace the queue, play next, add to the end, shuffle-play. */
    int NOW = 0;
    int NEXT = 1;
    int LAST = 2;
    int SHUFFLE = 3;

    /**
     * In MusicService, NEXT or LAST with a non-empty queue inserts the ids after the playing song
     * or at the end, and playback is untouched. Any other case replaces the queue and plays it,
     * starting at position only for NOW with an in-range position and at 0 otherwise. Null or
     * empty ids change nothing.
     */
    void open(long[] ids, int mode, int position) throws RemoteException;

    void play(boolean fromFocus) throws RemoteException;

    void pause() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    long getPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    void seek(long ms) throws RemoteException;

    long getAudioId() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    long getArtistId() throws RemoteException;

    String getAlbumName() throws RemoteException;

    long getAlbumId() throws RemoteException;

    String getPath() throws RemoteException;

    long[] getQueue() throws RemoteException;

    /**
     * This is -1 while the queue is empty.
     */
    int getQueuePosition() throws RemoteException;

    int getQueueSize() throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    /** Moves a queue item and returns the playing song's new index. */
    int moveQueueItem(int from, int to) throws RemoteException;

    void removeTrack(int index) throws RemoteException;

    void clearQueue() throws RemoteException;

    void notifyQueueEmpty() throws RemoteException;

    /**
     * 0 is off and 1 is on; while it is on, next picks a random other song.
     */
    int getShuffleMode() throws RemoteException;

    /**
     * 0 is none, 1 repeats all and 2 repeats one. cycleRepeat steps 0, 1, 2 and back to 0.
     */
    int getRepeatMode() throws RemoteException;

    void toggleShuffle() throws RemoteException;

    void cycleRepeat() throws RemoteException;

    float getVolume() throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    boolean isFavourite() throws RemoteException;

    void toggleFavourite() throws RemoteException;

    float getRating() throws RemoteException;

    void setRating(float rating) throws RemoteException;

    void startSleepTimer(long ms, boolean completeSong) throws RemoteException;

    boolean isSleepTimerActive() throws RemoteException;

    void cancelSleepTimer() throws RemoteException;

    /**
     * Pushed values take priority over the stored Settings in MusicService. The boolean and int
     * forms refresh the notification and the session art at once.
     */
    void setPref(String key, boolean value) throws RemoteException;

    void setPref(String key, int value) throws RemoteException;

    void setPref(String key, float value) throws RemoteException;

    void setPref(String key, String value) throws RemoteException;

    /** A local binder: the service implements this class, and clients get the object itself. */
    abstract class Stub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "us.syvitro.marine.service.IMusicService";

        public Stub() {
            // This registers this object under DESCRIPTOR, so that queryLocalInterface on this
            // binder returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A proxy from another process has no local interface, so this gives null there.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMusicService ? (IMusicService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
