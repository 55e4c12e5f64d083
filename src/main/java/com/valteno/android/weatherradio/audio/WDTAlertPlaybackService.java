/*
 * Plays alert and forecast audio through one shared MediaPlayer. Its state is held in static
 * fields, so screens drive it through static methods without binding. loadSource resets the
 * player, broadcasts status 1 and prepares asynchronously. onPrepared then broadcasts 0, starts
 * the player and begins a once-per-second progress loop. Completion broadcasts 2 and errors
 * broadcast 3. onCreate attaches the player listeners and the headset receiver. onStartCommand
 * adds the seek receiver and the call-state listener. onDestroy removes these and resets the
 * player.
 */
package com.valteno.android.weatherradio.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.valteno.android.common.application.WDTBaseApplication;

import java.io.IOException;

import unnamed.AppIntents;

public class WDTAlertPlaybackService extends Service 
implements MediaPlayer.OnBufferingUpdateListener, 
		   MediaPlayer.OnCompletionListener,
		   MediaPlayer.OnErrorListener,
		   MediaPlayer.OnInfoListener,
		   MediaPlayer.OnPreparedListener,
		   MediaPlayer.OnSeekCompleteListener
{
	private static Intent serviceIntent = null;
	/**
	 * These action names are built from the package name when the class loads, so the application
	 * instance must exist before any code touches this class.
	 */
	public static final String SEEK_PROGRESS_ACTION = WDTBaseApplication.getInstance().getApplicationContext().getPackageName() + ".alerts.seekprogress";
	public static final String BUFFER_ACTION = WDTBaseApplication.getInstance().getApplicationContext().getPackageName() + ".alerts.broadcastbuffer";
	public static final String SEND_SEEKBAR_ACTION = WDTBaseApplication.getInstance().getApplicationContext().getPackageName() + ".alerts.sendseekbar";
	/**
	 * The service's own view of the player state, kept apart from MediaPlayer.isPlaying(). The
	 * static isPlaying() and isPreparing() methods report this field.
	 */
	private static PlaybackState playerState = PlaybackState.PAUSE;
	private static String dataSource = null;
	/**
	 * Created once when the class loads and shared by every service instance. onDestroy resets it
	 * rather than releasing it.
	 */
	static MediaPlayer mediaPlayer = new MediaPlayer();
	static int seekPosition = 0;
	static int mediaDuration = 0;
	private static boolean serviceStarted = false;
	private static Runnable progressRunnable = new PlaybackProgressRunnable();
	private BroadcastReceiver seekReceiver = new SeekReceiver(this);
	private BroadcastReceiver headsetPlugReceiver = new HeadsetPlugReceiver(this);
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	/**
	 * Set to 1 for plugged or not yet known, and 0 for unplugged, by HeadsetPlugReceiver.
	 */
	int headsetState;
	/**
	 * Set only by CallStateListener, so that it resumes only audio it paused itself.
	 */
	boolean pausedByCall;
	static Handler playbackHandler;
	/**
	 * The seek receiver is registered only in onStartCommand, so this flag keeps onDestroy from
	 * unregistering a receiver that was never registered.
	 */
	private boolean seekReceiverRegistered;
	
	public static void launch() {
		// Guards against a second start; onDestroy clears the flag, so a later launch starts the
		// service again.
		if (!serviceStarted)
        {
			serviceStarted = true;
			serviceIntent = new Intent(WDTBaseApplication.getInstance(), WDTAlertPlaybackService.class);
			WDTBaseApplication.getInstance().getApplicationContext().startService(serviceIntent);
        }
	}
	
	/**
	 * The position is stored even when the player is not playing, and can then be read through
	 * getSeekPosition.
	 */
	public static void seekTo(Intent intent) {
		seekPosition = intent.getIntExtra("seekpos", 0);
		if (mediaPlayer.isPlaying()) 
			mediaPlayer.seekTo(seekPosition);
	}
	
	public static void loadSource(String feedUrl) {
		dataSource = feedUrl;
		// reset returns the player to the Idle state, which setDataSource requires.
		mediaPlayer.reset();
		if (!mediaPlayer.isPlaying())
		try
		{
			mediaPlayer.setDataSource(dataSource);
			// Status 1 goes out before prepareAsync, so receivers show processing while the player
			// buffers.
			AppIntents.broadcastInt(BUFFER_ACTION, 1);
			mediaPlayer.prepareAsync();
			// onPrepared starts playback only while the state is still PREPARING.
			playerState = PlaybackState.PREPARING;
		}
		catch (IllegalArgumentException e)
		{
			// Failures are only logged. playerState keeps its previous value and no status is
			// broadcast.
			WDTBaseApplication.logDebugWithTag("WDTAlertPlaybackService", "IllegalArgumentException: " + e.getMessage());
		}
		catch (IllegalStateException e)
		{
			WDTBaseApplication.logDebugWithTag("WDTAlertPlaybackService", "IllegalStateException: " + e.getMessage());
		}
		catch (IOException e)
		{
			WDTBaseApplication.logDebugWithTag("WDTAlertPlaybackService", "IOException: " + e.getMessage());
		}
		catch (SecurityException e)
		{
			WDTBaseApplication.logDebugWithTag("WDTAlertPlaybackService", "SecurityException: " + e.getMessage());
		}
	}
	
	public static boolean isPlaying() {
		return playerState == PlaybackState.PLAYING;
	}
	
	public static boolean isPreparing() {
		return playerState == PlaybackState.PREPARING;
	}
	
	public static String getSource() {
		return dataSource;
	}
	
	public static int getSeekPosition() {
		return seekPosition;
	}
	
	public static int getMediaDuration() {
		return mediaDuration;
	}
	
	/**
	 * Assumes the player is already prepared. The PLAYING guard stops a second call from
	 * restarting the progress loop.
	 */
	public static void play() {
		if(playerState != PlaybackState.PLAYING) {
			mediaPlayer.start();
			playerState = PlaybackState.PLAYING;
			scheduleProgressUpdates();
		}
	}
	
	public static void pause() {
		if ((playerState == PlaybackState.PLAYING) && (mediaPlayer.isPlaying()))
			mediaPlayer.pause();
		// PAUSE is set even when the player was not playing. For example, a pause during PREPARING
		// makes onPrepared skip the start.
		playerState = PlaybackState.PAUSE;
	}
	
	/**
	 * The player is not reset, so a later play() resumes from the paused position.
	 */
	public static void stop() {
		pause();
		// The Handler is created lazily so stop works before onCreate has run. A lazily created
		// Handler binds to the calling thread's Looper.
		if (playbackHandler == null)
			playbackHandler = new Handler();
		playbackHandler.removeCallbacks(progressRunnable);
	}
	
	private static void scheduleProgressUpdates() {
		if (playbackHandler == null)
			playbackHandler = new Handler();
		// Removing any pending tick before posting keeps at most one progress loop queued. The
		// first tick comes 1000 ms later.
		playbackHandler.removeCallbacks(progressRunnable);
		playbackHandler.postDelayed(progressRunnable, 1000L);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Status 2 is sent before stop so receivers can update while the position fields still
		// hold their last values.
		AppIntents.broadcastInt(BUFFER_ACTION, 2);
		stop();
	}
	
	@Override
	public void onCreate() {
		playbackHandler = new Handler();
		// Starting at 1 means the headset broadcast delivered on registration does not stop the
		// service by itself.
		headsetState = 1;
		seekReceiverRegistered = false;
		pausedByCall = false;
		mediaPlayer.setOnCompletionListener(this);
	    mediaPlayer.setOnErrorListener(this);
	    mediaPlayer.setOnPreparedListener(this);
	    mediaPlayer.setOnBufferingUpdateListener(this);
	    mediaPlayer.setOnSeekCompleteListener(this);
	    mediaPlayer.setOnInfoListener(this);
	    registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying()) mediaPlayer.stop();
			// The player is reset rather than released because the static instance is reused by
			// the next service instance.
			mediaPlayer.reset();
		}
		dataSource = null;
		// Clearing the flag lets a later launch start the service again.
		serviceStarted = false;
		// LISTEN_NONE detaches the call-state listener from the telephony service.
		if (phoneStateListener != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(headsetPlugReceiver);
		if (seekReceiverRegistered) unregisterReceiver(seekReceiver);
		playbackHandler.removeCallbacks(progressRunnable);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what)
		{
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: 
			Toast.makeText(this, "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK", Toast.LENGTH_LONG).show();
			break;
        
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED: 
			Toast.makeText(this, "MEDIA ERROR SERVER DIED", Toast.LENGTH_LONG).show();
			break;
		
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(this, "MEDIA ERROR UNKNOWN, PLEASE TRY AGAIN", Toast.LENGTH_LONG).show();
			break;
		}

		playerState = PlaybackState.PAUSE;
		AppIntents.broadcastInt(WDTAlertPlaybackService.BUFFER_ACTION, 3);
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (playerState == PlaybackState.PREPARING) {
			if (playerState == PlaybackState.PREPARING) AppIntents.broadcastInt(BUFFER_ACTION, 0);
			mediaPlayer.start();
			playerState = PlaybackState.PLAYING;
			scheduleProgressUpdates();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// play() is guarded by playerState, so this call only restarts a player the service does
		// not already mark as PLAYING.
		if (!mediaPlayer.isPlaying()) play();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//Register receivers.
		registerReceiver(seekReceiver, new IntentFilter(SEND_SEEKBAR_ACTION));
		seekReceiverRegistered = true;
		
	    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new CallStateListener(this);
	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent.
		return Service.START_STICKY;
	}
}
