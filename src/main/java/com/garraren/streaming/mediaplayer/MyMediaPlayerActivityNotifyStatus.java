/*
 * Plain enum of notification kinds with no fields or methods, so each ordinal follows declaration
 * order.
 */
package com.garraren.streaming.mediaplayer;

public enum MyMediaPlayerActivityNotifyStatus {

	CONNECTIVITY,
	HEADSET_UNMOUNTED,
	AUDIO_FOCUS,
	AUDIO_FOCUS_LOST,
	AUDIOFOCUS_LOSS_TRANSIENT,
	ON_PREPARED,
	ON_COMPLETION,
	ON_BUFFERING_UPDATE,
	ON_INFO,
	PREPARE_PLAYER,
	PLAY_PLAYER,
	ON_ERROR 
	

}
