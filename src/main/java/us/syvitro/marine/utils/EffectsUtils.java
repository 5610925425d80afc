/*
 * Wraps each call to the playback service (IMusicService) and the effects service
 * (IEqualizerService) in a null check and a RemoteException catch, so callers holding a binder
 * that may be absent need no try blocks of their own. Getters return the service's answer or a
 * fixed fallback. Commands are skipped when the service is null and swallow a failed call, so a
 * caller cannot tell whether a command reached the service. The class holds no state, and each
 * method makes at most one remote call.
 */
package us.syvitro.marine.utils;

import android.content.Context;
import android.os.RemoteException;

import us.syvitro.marine.service.IEqualizerService;
import us.syvitro.marine.service.IMusicService;

/**
 * Static wrappers around the playback and effects services. Screens call them before the service
 * is connected, so a null service (or a failed call) gives 0, false, null, or -1 for an index or id.
 */
public final class EffectsUtils {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private EffectsUtils() {
    }

    public static int getPositionMs(final IMusicService service) {
        try {
            // The cast narrows the service's value to int milliseconds, the same type that
            // setPosition takes back.
            return service != null ? (int) service.getPosition() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static int getDurationMs(final IMusicService service) {
        try {
            // Narrowed like the position. Because 0 also stands for no service or a failed call, a
            // caller dividing by the duration, for example to get a progress fraction, must check
            // for zero first.
            return service != null ? (int) service.getDuration() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static long getArtistId(final IMusicService service) {
        try {
            // -1 is the one "no id" value shared with getAlbumId and getAudioId, so callers can
            // test a single sentinel for all three.
            return service != null ? service.getArtistId() : -1;
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static String getArtist(final IMusicService service) {
        try {
            // A null name means either no service or a failed call. A caller that needs display
            // text must supply its own placeholder.
            return service != null ? service.getArtistName() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public static long getAlbumId(final IMusicService service) {
        try {
            return service != null ? service.getAlbumId() : -1;
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static String getAlbum(final IMusicService service) {
        try {
            return service != null ? service.getAlbumName() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public static String getDataPath(final IMusicService service) {
        try {
            return service != null ? service.getPath() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public static long getAudioId(final IMusicService service) {
        try {
            return service != null ? service.getAudioId() : -1;
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static String getTitle(final IMusicService service) {
        try {
            return service != null ? service.getTrackName() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public static int getQueueIndex(final IMusicService service) {
        try {
            // -1 lies outside every queue, and getQueueSize falls back to 0, so compare the index
            // against the size before using it.
            return service != null ? service.getQueuePosition() : -1;
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static int getQueueSize(final IMusicService service) {
        try {
            return service != null ? service.getQueueSize() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static long[] getQueue(final IMusicService service) {
        try {
            // Gives null, not an empty array, when the queue is unavailable, so callers must
            // null-check before reading its length.
            return service != null ? service.getQueue() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public static boolean isPlaying(final IMusicService service) {
        try {
            return service != null ? service.isPlaying() : false;
        } catch (RemoteException e) {
            return false;
        }
    }

    public static boolean isFavourite(final IMusicService service) {
        try {
            return service != null ? service.isFavourite() : false;
        } catch (RemoteException e) {
            return false;
        }
    }

    public static boolean isSleepTimerActive(final IMusicService service) {
        try {
            return service != null ? service.isSleepTimerActive() : false;
        } catch (RemoteException e) {
            return false;
        }
    }

    public static int getShuffleMode(final IMusicService service) {
        try {
            // 0 is the fallback for both shuffle and repeat. Which mode 0 selects is decided by
            // the service's own constants.
            return service != null ? service.getShuffleMode() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static int getRepeatMode(final IMusicService service) {
        try {
            return service != null ? service.getRepeatMode() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static float getVolume(final IMusicService service) {
        try {
            // The int literal 0 widens to 0f for the float return.
            return service != null ? service.getVolume() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static void skipPrevious(final IMusicService service) {
        try {
            if (service != null) {
                // Commands return nothing, so a null service or a RemoteException is dropped
                // without trace. A caller that must know the outcome has to query state
                // afterwards.
                service.prev();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void skipNext(final IMusicService service) {
        try {
            if (service != null) {
                service.next();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void setPosition(final int ms, final IMusicService service) {
        try {
            if (service != null) {
                // No clamping happens here; the millisecond value goes to the service unchanged.
                service.seek(ms);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void setVolume(final IMusicService service, final float volume) {
        try {
            if (service != null) {
                service.setVolume(volume);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void play(final IMusicService service) {
        try {
            if (service != null) {
                // Always passes false; what the flag means is decided inside the service.
                service.play(false);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void toggleFavourite(final IMusicService service) {
        try {
            if (service != null) {
                service.toggleFavourite();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void addToQueue(final IMusicService service, final Context context, final long[] ids) {
        try {
            if (service != null) {
                // Appends by opening the ids with mode IMusicService.LAST and position 0, the same
                // call as playSongs with those arguments.
                service.open(ids, IMusicService.LAST, 0);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void playSongs(final IMusicService service, final long[] ids, final int mode, final int position) {
        try {
            if (service != null) {
                // mode and position pass through unchanged, so their meaning and valid range are
                // those of the service's open method.
                service.open(ids, mode, position);
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * The four overloads differ only in value type. Java picks one by the static type of the
     * argument, so an int literal goes to the int form, and a double literal such as 1.0 matches
     * none of them without an f suffix.
     */
    public static void setPref(final IMusicService service, final String key, final boolean value) {
        try {
            if (service != null) {
                service.setPref(key, value);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void setPref(final IMusicService service, final String key, final int value) {
        try {
            if (service != null) {
                service.setPref(key, value);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void setPref(final IMusicService service, final String key, final float value) {
        try {
            if (service != null) {
                service.setPref(key, value);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void setPref(final IMusicService service, final String key, final String value) {
        try {
            if (service != null) {
                service.setPref(key, value);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Moves a queue item and returns the playing song's new index. */
    public static int moveQueueItem(final IMusicService service, final int from, final int to) {
        try {
            // On a null service or a failed call the caller gets -1 instead of an index, and
            // should treat it as no known playing position.
            return service != null ? service.moveQueueItem(from, to) : -1;
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static boolean isBassBoostEnabled(final IEqualizerService service) {
        try {
            // Uses && instead of a ternary: short-circuiting skips the remote call when the
            // service is null and gives false without any exception.
            return service != null && service.isBassBoostEnabled();
        } catch (RemoteException e) {
            return false;
        }
    }

    public static boolean isLoudnessEnabled(final IEqualizerService service) {
        try {
            return service != null && service.isLoudnessEnabled();
        } catch (RemoteException e) {
            return false;
        }
    }

    public static boolean isVirtualizerEnabled(final IEqualizerService service) {
        try {
            return service != null && service.isVirtualizerEnabled();
        } catch (RemoteException e) {
            return false;
        }
    }

    public static boolean isReverbEnabled(final IEqualizerService service) {
        try {
            return service != null && service.isReverbEnabled();
        } catch (RemoteException e) {
            return false;
        }
    }

    /** Takes a {@link android.media.audiofx.PresetReverb} preset constant. */
    public static void setReverbPreset(final IEqualizerService service, final short preset) {
        try {
            if (service != null) {
                // The short goes to the service untouched; nothing here checks it against the
                // valid presets.
                service.setReverbPreset(preset);
            }
        } catch (RemoteException ignored) {
        }
    }
}
