/*
 * Player states tracked by MyMediaPlayer itself, separate from MediaPlayer's own internal states.
 */
package com.garraren.streaming.mediaplayer;

public enum MediaPlayerStatus {

	PLAYING,
	PAUSED,
	BUFFERING,
	RELEASED,
	RESETED,
	FORCE_PAUSED,
	RESET_N_PREPARE,
	PREPARING
}
