package us.syvitro.marine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The sound effects on the player's audio session, served by MusicService in the app's process. */
public interface IEqualizerService extends IInterface {

    boolean isBassBoostEnabled() throws RemoteException;

    void setBassBoostEnabled(boolean enabled) throws RemoteException;

    void setBassBoostStrength(int strength) throws RemoteException;

    boolean isLoudnessEnabled() throws RemoteException;

    void setLoudnessEnabled(boolean enabled) throws RemoteException;

    void setLoudnessGain(int gainMb) throws RemoteException;

    boolean isVirtualizerEnabled() throws RemoteException;

    void setVirtualizerEnabled(boolean enabled) throws RemoteException;

    void setVirtualizerStrength(int strength) throws RemoteException;

    boolean isReverbEnabled() throws RemoteException;

    void setReverbEnabled(boolean enabled) throws RemoteException;

    /** Takes a {@link android.media.audiofx.PresetReverb} preset constant. */
    void setReverbPreset(int preset) throws RemoteException;

    void setEqualizerEnabled(boolean enabled) throws RemoteException;

    /** The seven band levels of the equalizer screen, 0..31 with 16 flat. */
    void setEqualizerLevels(int[] levels) throws RemoteException;

    /** A local binder: clients get the service's own object. */
    abstract class Stub extends Binder implements IEqualizerService {
        private static final String DESCRIPTOR = "us.syvitro.marine.service.IEqualizerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEqualizerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IEqualizerService ? (IEqualizerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
