/*
 * Owns one MediaSessionCompat that routes media buttons and transport controls to MusicService and
 * publishes its playback state and track metadata. start creates and activates the session only
 * when none exists. stop and release tear it down and null the field, so a later start builds a
 * new one. onServiceEvent turns service events into playback state updates, first asking the
 * service to set up a session when it is missing. The metadata methods leave the session untouched
 * while it is null.
 */
package us.syvitro.marine.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.crashlytics.android.Crashlytics;

import us.syvitro.model.Song;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.Settings;

/**
 * Allows controlling playback via the media session.
 */
public final class MediaSessionController implements SessionController {

	/**
	 * The media session.
	 */
	private MediaSessionCompat session;

	@Override
	public final void start(final MusicService service,
			final ComponentName mediaButtonReceiverComponent,
			final MusicService.SessionCallback callback) {
		if (session == null) {
			// Button presses are delivered as broadcasts to the given receiver component. The same
			// kind of PendingIntent is passed both to the constructor and to
			// setMediaButtonReceiver.
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.setComponent(mediaButtonReceiverComponent);
			session = new MediaSessionCompat(service, "TAG", mediaButtonReceiverComponent,
					PendingIntent.getBroadcast(service.getApplicationContext(),
							0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			session.setMediaButtonReceiver(PendingIntent.getBroadcast(service.getApplicationContext(),
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			session.setCallback(callback);
			session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			
			
			session.setActive(true);

			// The new session is first reported as playing at the service's current position at
			// normal speed, stamped with the current elapsed real time.
			PlaybackStateCompat pbState =
					new PlaybackStateCompat.Builder()
							.setActions(1590L)
							.setState(PlaybackStateCompat.STATE_PLAYING, service.getPosition(), 1.0f, SystemClock.elapsedRealtime()).build();
			session.setPlaybackState(pbState);
		}
	}

	@Override
	public final void stop(final MusicService service, final ComponentName mediaButtonReceiverComponent) {
		if (session != null) {
			// The receiver is unregistered and the session deactivated before release. The field
			// is then cleared so that start can build a new session.
			service.unregisterMediaButtonReceiver(mediaButtonReceiverComponent);
			session.setActive(false);
			session.release();
			session = null;
		}
	}

	@Override
	public final void updateMetadata(final MusicService service, final Song song) {
		MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbum())
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
				.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration());
		
		if(Settings.getInstance(service).lockScreenAlbumArt()) {
			Bitmap icon = service.getLockScreenArt();
			// Album art is added only for a non-null bitmap whose config is known; getConfig
			// returns null for bitmaps in non-public formats.
			if (icon != null && icon.getConfig() != null) {
				metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon);
			}
		}
		
		// Without a session, the built metadata is dropped.
		if (session != null) {
			session.setMetadata(metaData.build());
		}
	}

	@Override
	public final void updateMetadataWithArt(final Song song, final Bitmap bitmap) {
		if (song != null) {

			MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
			.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
			.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbum())
			.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
			.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration());
			
			if (bitmap != null && bitmap.getConfig() != null) {
				metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
			}
			
			if (session != null) {
				// Errors while setting metadata are reported to Crashlytics instead of being
				// thrown to the caller.
				try {
					session.setMetadata(metaData.build());
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		}
	}

	@Override
	public final void onServiceEvent(final MusicService service, final String what, final ComponentName mediaButtonReceiverComponent) {
		// A missing session is set up through the service before any state is published.
		if (session == null) {
			service.registerMediaButtonReceiver(mediaButtonReceiverComponent);
			service.initMediaSession();
		}

		int playState;
		if (service.isPlaying()) {
			playState = PlaybackStateCompat.STATE_PLAYING;
		} else {
			playState = PlaybackStateCompat.STATE_PAUSED;
		}
		// On legacy platforms, play state and position changes both push the state directly and
		// return, with no error handling. On other platforms, position changes are ignored.
		if ((DeviceUtils.isLegacyPlatform())) {
			if (what.equals("MusicServicecom.example.musicplayer.xenon.PLAYSTATE_CHANGED")
					|| what.equals("MusicServicecom.example.musicplayer.xenon.POSITION_CHANGED")) {
				session.setPlaybackState(buildPlaybackState(service, playState));
				return;
			}
		}

		if (what.equals("MusicServicecom.example.musicplayer.xenon.PLAYSTATE_CHANGED")) {
			try {
				session.setPlaybackState(buildPlaybackState(service, playState));
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		} else if (what.equals("MusicServicecom.example.musicplayer.xenon.META_CHANGED")) {
			// A metadata change refreshes both the state and the metadata, but only when a current
			// song exists.
			if (service.getCurrentSong() != null ) {
				try {
					session.setPlaybackState(buildPlaybackState(service, playState));
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
				service.refreshMetadata();
			}
		}
	}

	/**
	 * release the media session object.
	 */
	@Override
	public final void release() {
		if (session != null) {
			session.release();
			session = null;
		}
	}

	@Override
	public final void setActive(final boolean active) {
		if (session != null) {
			session.setActive(active);
		}
	}

	/**
	 * Builds the new playback state.
	 *
	 * @param service the service object
	 * @param playState the new play state
	 */
	private static PlaybackStateCompat buildPlaybackState(final MusicService service,	final int playState) {
		// Speed is fixed at 1.0, and the action mask differs from the one set in start.
		return new PlaybackStateCompat.Builder()
				.setState(playState, service.getPosition(), 1.0f)
				.setActions(887L).build();
	}
}
