/*
 * Service commands are sent as ordinals in an int extra, so the order of the constants matters.
 */
package com.garraren.streaming.mediaplayer;

public enum MyMediaPlayerServiceNotifyStatus {
	GET_AUDIO_FOCUS, PREPARE_PLAYER, PLAY_PLAYER, PAUSE_PLAYER, RESET_PLAYER, RELEASE_PLAYER, RESET_N_PREPARE, START_NOTIFICATION, STOP_NOTIFICATION
}
