package com.garraren.streaming.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garraren.streaming.application.FormObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static holder for one shared player and its flags. Timer tasks change these from their own
 * threads without locking.
 */
public class MyMediaPlayer {

	private static MediaPlayer mediaPlayer = null;
	// Don't use Mediaplayer Default States
	private static MediaPlayerStatus mediaPlayerStatus = MediaPlayerStatus.RELEASED;

	private static boolean isPlayerOnBackground = false;
	private static boolean isHdOn = true;
	private static boolean isPauseBtnClicked = true;


	//---------------------------------- SVC_NOTIFICATION string variables 
		public static String SVC_NOTIFICATION = "com.garraren.SERVICE_CALLBACK";
		
	//---------------------------------- ACT_NOTIFICATION string variables
		public static String ACT_NOTIFICATION = "com.garraren.ACTIVITY_CALLBACK";
		

	/**
	 * Extra key. CallEventHandler puts an enum ordinal under it.
	 */
	public static String VALUE = "value";

	// Set when preparing the player after a reset fails
	static boolean prepareFailed = false;

	private MyMediaPlayer() {
	}

	/**
	 * After a RELEASED fade sets the player to null, the next call creates a fresh one.
	 */
	public static MediaPlayer getMediaPlayerInstance() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}

		return mediaPlayer;
	}

	public static MediaPlayerStatus getMediaPlayerStatus() {

		return mediaPlayerStatus;
	}

	public static void setMediaPlayerStatus(MediaPlayerStatus mediaPlayerState) {

		mediaPlayerStatus = mediaPlayerState;
	}

	/**
	 * Returns false when no player exists or when isPlaying throws.
	 */
	public static boolean isPlaying() {
		try {

			if (mediaPlayer != null)
				return mediaPlayer.isPlaying();

		} catch (Exception e) {

		}

		return false;
	}

	public static boolean getIsPlayerOnBackground() {

		return isPlayerOnBackground;
	}

	public static void setIsPlayerOnBackground(boolean _isPlayerOnBackground) {

		isPlayerOnBackground = _isPlayerOnBackground;
	}

	public static boolean getIsHDOn() {

		return isHdOn;
	}

	public static void setIsHDOn(boolean _isHdOn) {

		isHdOn = _isHdOn;
	}

	public static boolean getMediaPlayerPauseClicked() {

		return isPauseBtnClicked;
	}

	public static void setMediaPlayerPauseClicked(boolean pauseBtnClicked) {

		isPauseBtnClicked = pauseBtnClicked;
	}

	/**
	 * The source is picked from the HD flag at call time. If pause was clicked, the source is set
	 * but not prepared, and the status is unchanged.
	 */
	public static void prepareMediaPlayer() throws Exception {
		try {
			
			getMediaPlayerInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			//Check whether HD or Low Quality is checked  
			if (getIsHDOn()) {
				getMediaPlayerInstance().setDataSource(FormObject.getInstance().getHDStream());
			}
			else {
				getMediaPlayerInstance().setDataSource(FormObject.getInstance().getSDStream());
			}
			
            //Prepare only if the pause button hasn't been clicked
			if (!getMediaPlayerPauseClicked()) {
				mediaPlayerStatus = MediaPlayerStatus.PREPARING;
				// prepareAsync returns at once, so completion arrives later through the player's
				// listeners.
				getMediaPlayerInstance().prepareAsync();
			}
				
			
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (SecurityException e) {
			throw e;
		} catch (IllegalStateException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}

	public static void playMediaPlayer() {
		try {

			if (!isPauseBtnClicked) {
				// The fade starts at volume 0 before start(), so playback rises from silence.
				incVolume(FADE_DURATION);
				mediaPlayer.start();
				mediaPlayerStatus = MediaPlayerStatus.PLAYING;
			}
		} catch(Exception e){
			releaseMediaPlayer();
		}
			
	}

	/**
	 * The pause happens about 500 ms later on the timer thread, and only if the player is still
	 * playing then. Errors are dropped.
	 */
	public static void pauseMediaPlayer() {
		try {
			decVolumeAndProceed(FADE_DURATION, MediaPlayerStatus.PAUSED);
		} catch(Exception e){
			
		}
		
	}

	public static void resetMediaPlayer() {
		try {
			if (mediaPlayer != null)
				decVolumeAndProceed(FADE_DURATION, MediaPlayerStatus.RESETED);

		} catch(Exception e){
			
		}
	}

	public static void releaseMediaPlayer() {
		try {
			if (mediaPlayer != null)
				decVolumeAndProceed(FADE_DURATION, MediaPlayerStatus.RESETED);

		} catch(Exception e){
			
		}
	}

	/**
	 * Returns once the fade is scheduled. Reset and prepare run later on the timer thread, so a
	 * prepare failure sets prepareFailed instead of reaching this caller.
	 */
	public static void resetAndPrepareMediaPlayer() throws Exception {
		
		try {
			decVolumeAndProceed(FADE_DURATION, MediaPlayerStatus.RESET_N_PREPARE);	
		} catch(Exception e){
			throw e;
		}
	}
	
	// --------------------------------------------Utilities---------------------------
	// Used to Fade in the Volume of MediaPlayer
	private static void incVolume(int duration) {

		// Zero is raised to 1 so it counts as a fade. A negative value sets the volume once and
		// starts no timer.
		if (duration == 0)
			duration = 1;
		
		try {
			if (duration > 0)
				iVolume = INT_VOLUME_MIN;
			else
				iVolume = INT_VOLUME_MAX;
	
			updateVolume(0);
			if (duration > 0) {
				final Timer timer = new Timer(true);

				// We want to update the actual volume every hundredth of the duration
				final TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						updateVolume(1);
						// Stops its own timer at full volume. The timer runs as a daemon thread.
						if (iVolume == INT_VOLUME_MAX ) {
							timer.cancel();
							timer.purge();
						}
					}
				};
	
				// Calculate how long to wait between each change
				final int howLong = duration / 100;
				// Schedule the task
				timer.schedule(timerTask, (howLong == 0) ? 1 : howLong, (howLong == 0) ? 1 : howLong);
			}
		} catch (Exception e) {
			
		}
		
	}

	// Used to Fade out the volume and then apply the given player status
	private static void decVolumeAndProceed(int duration, final MediaPlayerStatus playerStatus) throws Exception {

		// Same handling as incVolume. With a negative duration, playerStatus is never applied.
		if (duration == 0)
			duration = 1;
		
		try {
			if (duration > 0)
				iVolume = INT_VOLUME_MAX;
			else
				iVolume = INT_VOLUME_MIN;
			
			updateVolume(0);
			
			if (duration > 0) {
				// We want to call the method that will be called after the fading
				// to be exactly at the volume 0
				final Timer timer = new Timer(true);
				
				// We want to update the actual volume every hundredth of the duration
				final TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						updateVolume(-1);

						if (iVolume == INT_VOLUME_MIN ) {
							// Runs once, because the timer is cancelled right after. Targets
							// without a case only fade.
							switch (playerStatus) {
								case PAUSED:
									if (mediaPlayer.isPlaying()) {
										mediaPlayer.pause();
										mediaPlayerStatus = MediaPlayerStatus.PAUSED;
									}	
									break;
								case RESET_N_PREPARE:
									if (mediaPlayer.isPlaying()){
										mediaPlayer.stop();
									}									
									mediaPlayer.reset();
									mediaPlayerStatus = MediaPlayerStatus.RESETED;
									try {
										prepareMediaPlayer();
									} catch (Exception e) {
										// The timer thread cannot throw to the caller, so the
										// failure is recorded here.
										prepareFailed = true;
									}
									
									break;
								case RESETED:
									if (mediaPlayer.isPlaying())
										mediaPlayer.stop();
									
									mediaPlayer.reset();
									mediaPlayerStatus = MediaPlayerStatus.RESETED;
									break;
									
								case RELEASED:

									if (mediaPlayer.isPlaying())
										mediaPlayer.stop();
								
									mediaPlayer.release();
			
									// Null, so getMediaPlayerInstance builds a new player next
									// time.
									mediaPlayer = null;
			
									mediaPlayerStatus = MediaPlayerStatus.RELEASED;
									break;
								default:
									break;
							}
							timer.cancel();
							timer.purge();
						}
					}
				};

				// Calculate how long to wait between each change
				final int howLong = duration / 100;
				timer.schedule(timerTask, (howLong == 0) ? 1 : howLong, (howLong == 0) ? 1 : howLong);
			}
		} catch (Exception e) {
			throw e;
		}


	}

	// Called by incVolume and decVolumeAndProceed to actually update the volume
	private static void updateVolume(int change) {
		// Log curve examples: iVolume 0 gives 0, 50 gives about 0.15, 90 gives 0.5, and 100 gives
		// log(0), which is minus infinity, so the result is clamped to 1. A null player throws,
		// and the exception is swallowed.
		try {
			// Increment or decrement the volume by one
			iVolume = iVolume + change;
	
			// Ensure we don't go out of bounds
			if (iVolume < INT_VOLUME_MIN)
				iVolume = INT_VOLUME_MIN;
			else if (iVolume > INT_VOLUME_MAX)
				iVolume = INT_VOLUME_MAX;
	
			// Map the linear step to a logarithmic volume
			float fVolume = 1 - ((float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX));
	
			// Ensure we don't go out of bounds
			if (fVolume < FLOAT_VOLUME_MIN)
				fVolume = FLOAT_VOLUME_MIN;
			else if (fVolume > FLOAT_VOLUME_MAX)
				fVolume = FLOAT_VOLUME_MAX;
	
			// Update the actual volume of the mediaPlayer
			mediaPlayer.setVolume(fVolume, fVolume);
		} catch(Exception e) {
			
		}
		
	}



	
	// ------------------------------------Variables---------------------------
	// Mediaplayer Fade IN/OUT volume control constant variables
	private final static float FLOAT_VOLUME_MAX = 1;
	private final static float FLOAT_VOLUME_MIN = 0;
	private final static int INT_VOLUME_MAX = 100;
	private final static int INT_VOLUME_MIN = 0;
	/**
	 * Milliseconds for both fade in and fade out.
	 */
	private final static int FADE_DURATION = 500;

	// Mediaplayer Fade IN/OUT volume control variable
	private static int iVolume;

	// ------------------------------------Variables---------------------------
}
