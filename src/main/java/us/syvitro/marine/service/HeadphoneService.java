/*
 * Keeps a receiver for headset plug broadcasts registered for as long as the service lives, so
 * that plugging in a headset starts playback. The receiver is built in the constructor, registered
 * in onCreate and unregistered in onDestroy. onStartCommand returns START_STICKY, so the system
 * recreates the service, and with it the registration, after killing it. Unplugging is only logged
 * here.
 */
package us.syvitro.marine.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/** 
 * Our headphone service, which allows us to
 * catch headphone events. 
 */
public class HeadphoneService extends Service {
	
	private HeadsetReceiver headsetReceiver;

	/** 
	 * Constructor of <code>HeadphoneService</code>
	 */
	public HeadphoneService() {
		headsetReceiver = new HeadsetReceiver();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IBinder onBind(final Intent intent) {
		// Returning null means clients cannot bind, so the service runs only as a started service.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCreate() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);

        registerReceiver(headsetReceiver, filter);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onDestroy() {
	    // This pairs with the registration in onCreate; unregistering a receiver that was never
	    // registered throws.
	    unregisterReceiver(headsetReceiver);
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int onStartCommand(final Intent intent, final int flag, final int id) {
		super.onStartCommand(intent, flag, id);
		return START_STICKY;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onUnbind(final  Intent intent) {
		return super.onUnbind(intent);
	}
	
	private final class HeadsetReceiver extends BroadcastReceiver {
		
		public HeadsetReceiver() {
		
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// The plug broadcast is sticky: the state replayed on registering is not a new plug.
			if(intent != null && !isInitialStickyBroadcast()){
				String action = intent.getAction();
				// This value is only logged, and is -1 when the broadcast carries no such extra.
				long id = intent.getLongExtra("id", -1);
				Log.d("Headphoneservice", "Received intent for action " + intent.getAction() + " for id: " + id);
				
				if (action != null && action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
					// The plug broadcast reports 0 for unplugged and 1 for plugged; a missing
					// extra gives -1 and falls to the default branch.
					int state = intent.getIntExtra("state", -1);
					switch (state) {
					case 0:
						Log.d("Headphoneservice", "Headset is unplugged");
						break;
					case 1:
						Log.d("Headphoneservice", "Headset is plugged");
						
						// Starts MusicService with its play action, so playback resumes on each
						// new plug.
						Intent playIntent = new Intent(context, MusicService.class);
						playIntent.setAction("MusicServicecom.example.musicplayer.xenon.PLAY");
						context.startService(playIntent);
						
						
						break;
					default:
						Log.d("Headphoneservice", "I have no idea what the headset state is");
					}
				}
			}
		}

	}
	
}
