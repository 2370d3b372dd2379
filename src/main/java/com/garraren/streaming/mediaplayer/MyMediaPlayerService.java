package com.garraren.streaming.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.garraren.streaming.RadioPlayerActivity;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.lite.R;

/**
 * Service that drives the shared MediaPlayer from MyMediaPlayer. It takes commands through
 * SVC_NOTIFICATION broadcasts and reports back through ACT_NOTIFICATION broadcasts, which carry a
 * MyMediaPlayerActivityNotifyStatus ordinal under VALUE.
 */
public class MyMediaPlayerService extends Service {

	// media player
	public static MediaPlayer mediaPlayer;
	// common broadcast receiver
	BroadcastReceiver br_commonReceiver;
	// headset connected or disconnected can be checked with this broadcast
	// receiver
	BroadcastReceiver br_HeadsetCheck;
	// is net connected or not we can check this with the broadcast receiver
	BroadcastReceiver br_ConnectivityCheck;

	// whether the media player has reported an error
	boolean isError = false;
	/**
	 * The extra code from the last onError, sent to the activity with ON_COMPLETION.
	 */
	int errorCode;

	// notification manager
	NotificationManager mNotificationManager;
	static int notifyNum = 0;

	@Override
	public void onCreate() {
		try {
			super.onCreate();

			// Every listener set below attaches to this shared instance.
			mediaPlayer = MyMediaPlayer.getMediaPlayerInstance();

			// setting the wake mode
			mediaPlayer.setWakeMode(this.getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			myMediaPlayerActivityCallbacks();
			MyMediaPlayerService.getMediaPlayerAudioFocus(this
					.getApplicationContext());

			// setting the broadcast receiver for checking the network
			// connectivity
			br_ConnectivityCheck = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// Defaults to false, so a broadcast without the extra counts as connected.
					boolean noConnectivity = intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

					// The stream reconnects once a connection is there again; while there is none,
					// the player's own error ends it.
					if (!noConnectivity) {
						if (!MyMediaPlayer.getMediaPlayerPauseClicked()) {
							// not clicked
							try {
								// resetting and preparing the media player
								MyMediaPlayer.resetAndPrepareMediaPlayer();
							} catch (Exception e) {
								MyMediaPlayer.releaseMediaPlayer();
								// call the activity one time
								Intent i = new Intent(
										MyMediaPlayer.ACT_NOTIFICATION);
								i.putExtra(MyMediaPlayer.VALUE,
										MyMediaPlayerActivityNotifyStatus.ON_ERROR
												.ordinal());
								context.sendBroadcast(i);
							}

							// This still runs after an ON_ERROR broadcast, so the activity can get
							// ON_ERROR followed by CONNECTIVITY.
							if (!MyMediaPlayer.getIsPlayerOnBackground()) {
								Intent i = new Intent(
										MyMediaPlayer.ACT_NOTIFICATION);
								i.putExtra(
										MyMediaPlayer.VALUE,
										MyMediaPlayerActivityNotifyStatus.CONNECTIVITY
												.ordinal());
								sendBroadcast(i);
							}

						}
					}
				}
			};

			registerReceiver(br_ConnectivityCheck, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));

			// broadcast receiver to check headset plugged or removed state
			br_HeadsetCheck = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// A missing extra defaults to 0 and is treated as an unplug. Only state 0 is
					// handled, so plugging a headset in never resumes playback.
					int state = intent.getIntExtra("state", 0);

					switch (state) {
					case 0:
						// state is unmounted

						if (MyMediaPlayer.getIsPlayerOnBackground()) {
							MyMediaPlayer.pauseMediaPlayer();
						} else {
							MyMediaPlayer.pauseMediaPlayer();
							Intent i = new Intent(
									MyMediaPlayer.ACT_NOTIFICATION);
							i.putExtra(
									MyMediaPlayer.VALUE,
									MyMediaPlayerActivityNotifyStatus.HEADSET_UNMOUNTED
											.ordinal());
							sendBroadcast(i);
						}

						break;
					}

				}
			};

			// ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current state
			// right after registering.
			registerReceiver(br_HeadsetCheck, new IntentFilter(
					Intent.ACTION_HEADSET_PLUG));

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							try {
								// Playback starts automatically only when the user has not paused.
								// In the background it also stays stopped under FORCE_PAUSED.
								// Exceptions here are swallowed.
								if (!MyMediaPlayer.getMediaPlayerPauseClicked()) {
									// play again if and only pause is not
									// clicked

									if (MyMediaPlayer.getIsPlayerOnBackground()) {
										if (MyMediaPlayer.getMediaPlayerStatus() != MediaPlayerStatus.FORCE_PAUSED) {
											// if not on force pause then
											// start streaming
											MyMediaPlayer.playMediaPlayer();
										}
									} else {
										// not on background state
										MyMediaPlayer.playMediaPlayer();
										// call the activity one time
										Intent i = new Intent(
												MyMediaPlayer.ACT_NOTIFICATION);
										i.putExtra(
												MyMediaPlayer.VALUE,
												MyMediaPlayerActivityNotifyStatus.ON_PREPARED
														.ordinal());
										sendBroadcast(i);
									}

								}

							} catch (Exception ex) {
							}
						}
					});

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {

							// After an error the player is only reset, so a failing stream is not
							// prepared again until the user plays. A normal completion reconnects
							// by resetting and preparing.
							if (isError) {
								MyMediaPlayer.resetMediaPlayer();
							} else {
								try {
									MyMediaPlayer.resetAndPrepareMediaPlayer();
								} catch (Exception ex) {
									MyMediaPlayer.releaseMediaPlayer();
									// call the activity one time
									Intent i = new Intent(
											MyMediaPlayer.ACT_NOTIFICATION);
									i.putExtra(
											MyMediaPlayer.VALUE,
											MyMediaPlayerActivityNotifyStatus.ON_ERROR
													.ordinal());
									sendBroadcast(i);
								}
							}

							if (!MyMediaPlayer.getIsPlayerOnBackground()) {
								// call the activity one time
								Intent i = new Intent(
										MyMediaPlayer.ACT_NOTIFICATION);
								i.putExtra(
										MyMediaPlayer.VALUE,
										MyMediaPlayerActivityNotifyStatus.ON_COMPLETION
												.ordinal());
								i.putExtra("isError", isError);
								i.putExtra("isError_ErrorCode",
										errorCode);
								sendBroadcast(i);
							}
							// The error ends with its completion; the next one reconnects.
							isError = false;
						}
					});

			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							// At 100 percent the stream is reset and prepared again. The update
							// with percent 100 is still sent to the activity below.
							if (percent == 100) {
								try {
									MyMediaPlayer.resetAndPrepareMediaPlayer();
								} catch (Exception ex) {
									MyMediaPlayer.releaseMediaPlayer();
									// call the activity one time
									Intent i = new Intent(
											MyMediaPlayer.ACT_NOTIFICATION);
									i.putExtra(
											MyMediaPlayer.VALUE,
											MyMediaPlayerActivityNotifyStatus.ON_ERROR
													.ordinal());
									sendBroadcast(i);
								}
							}

							if (!MyMediaPlayer.getIsPlayerOnBackground()) {
								// call the activity one time
								Intent i = new Intent(
										MyMediaPlayer.ACT_NOTIFICATION);
								i.putExtra(
										MyMediaPlayer.VALUE,
										MyMediaPlayerActivityNotifyStatus.ON_BUFFERING_UPDATE
												.ordinal());
								i.putExtra("percent", percent);
								sendBroadcast(i);
							}
						}
					});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					// Returning false makes MediaPlayer call the completion listener, which then
					// sees isError and only resets.
					isError = true;
					errorCode = extra;

					return false;
				}
			});

		} catch (Exception ex) {
			// Any failure during setup releases the player and reports ON_ERROR; listeners after
			// the failing step are not attached.
			MyMediaPlayer.releaseMediaPlayer();
			// call the activity one time
			Intent i = new Intent(MyMediaPlayer.ACT_NOTIFICATION);
			i.putExtra(MyMediaPlayer.VALUE,
					MyMediaPlayerActivityNotifyStatus.ON_ERROR.ordinal());
			sendBroadcast(i);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is controlled only through broadcasts.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();

			// Each call throws if its receiver was never registered, and the catch then ends
			// teardown silently.
			((AudioManager) getSystemService(Context.AUDIO_SERVICE))
					.abandonAudioFocus(audioFocusListener);
			unregisterReceiver(br_ConnectivityCheck);
			unregisterReceiver(br_HeadsetCheck);
			unregisterReceiver(br_commonReceiver);

		} catch (Exception ex) {
		}
	}

	// the last focus listener, given up when the service ends
	private static AudioManager.OnAudioFocusChangeListener audioFocusListener;

	// listening for an audio focus and depending on the case doing the action
	private static void getMediaPlayerAudioFocus(final Context context) {

		try {

			// Request audio focus for stream playback
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(
					audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

						// implement a callback listener so that our app can
						// respond appropriately to changes in the audio focus

						public void onAudioFocusChange(int focusChange) {
							switch (focusChange) {
							case AudioManager.AUDIOFOCUS_GAIN:
								// resume playback

								if (MyMediaPlayer.getIsPlayerOnBackground()) {

									// A released or reset player is prepared again only if the
									// user has not paused. A paused one simply resumes.
									if (MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RELEASED
											|| MyMediaPlayer
													.getMediaPlayerStatus() == MediaPlayerStatus.RESETED) {

										if (!MyMediaPlayer
												.getMediaPlayerPauseClicked()) {
											// not clicked
											try {
												// prepare the media player
												MyMediaPlayer.prepareMediaPlayer();
												MyMediaPlayer
														.setMediaPlayerStatus(MediaPlayerStatus.PREPARING);
											} catch (Exception e) {
												MyMediaPlayer
														.releaseMediaPlayer();
												// call the activity one time
												Intent i = new Intent(
														MyMediaPlayer.ACT_NOTIFICATION);
												i.putExtra(
														MyMediaPlayer.VALUE,
														MyMediaPlayerActivityNotifyStatus.ON_ERROR
																.ordinal());
												context.sendBroadcast(i);
											}
										}

									} else if (MyMediaPlayer
											.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED) {
										MyMediaPlayer.playMediaPlayer();
									}

								} else {

									// Same as the background branch, but the activity is also told
									// with PREPARE_PLAYER.
									if (MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RELEASED
											|| MyMediaPlayer
													.getMediaPlayerStatus() == MediaPlayerStatus.RESETED) {

										if (!MyMediaPlayer
												.getMediaPlayerPauseClicked()) {
											// not clicked
											try {
												// prepare the media player
												MyMediaPlayer.prepareMediaPlayer();
												MyMediaPlayer
														.setMediaPlayerStatus(MediaPlayerStatus.PREPARING);
											} catch (Exception e) {
												MyMediaPlayer
														.releaseMediaPlayer();
												// call the activity one time
												Intent i = new Intent(
														MyMediaPlayer.ACT_NOTIFICATION);
												i.putExtra(
														MyMediaPlayer.VALUE,
														MyMediaPlayerActivityNotifyStatus.ON_ERROR
																.ordinal());
												context.sendBroadcast(i);
											}
										}

										// call the activity one time
										Intent i = new Intent(
												MyMediaPlayer.ACT_NOTIFICATION);
										i.putExtra(
												MyMediaPlayer.VALUE,
												MyMediaPlayerActivityNotifyStatus.PREPARE_PLAYER
														.ordinal());
										context.sendBroadcast(i);

									} else if (MyMediaPlayer
											.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED) {
										MyMediaPlayer.playMediaPlayer();
									}

								}

								// Restores full volume after a duck to 0.1.
								MyMediaPlayer.getMediaPlayerInstance()
										.setVolume(1.0f, 1.0f);

								break;

							// Both isPlaying and the tracked status are checked, so a player
							// marked PLAYING is released even if isPlaying reports false.
							case AudioManager.AUDIOFOCUS_LOSS:
								// Lost focus for an unbounded amount of time:
								// stop playback and release media player

								if (MyMediaPlayer.getMediaPlayerInstance()
										.isPlaying()
										|| MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PLAYING) {

									if (MyMediaPlayer.getIsPlayerOnBackground()) {
										MyMediaPlayer.releaseMediaPlayer();
									} else {
										MyMediaPlayer.releaseMediaPlayer();
										// call the activity one time
										Intent i = new Intent(
												MyMediaPlayer.ACT_NOTIFICATION);
										i.putExtra(
												MyMediaPlayer.VALUE,
												MyMediaPlayerActivityNotifyStatus.AUDIO_FOCUS_LOST
														.ordinal());
										context.sendBroadcast(i);
									}

								}

								break;

							// Transient loss pauses without releasing, so GAIN can resume from
							// PAUSED.
							case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
								// Lost focus for a short time, but we have to
								// stop
								// playback. We don't release the media player
								// because playback
								// is likely to resume

								if (MyMediaPlayer.getMediaPlayerInstance()
										.isPlaying()
										|| MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PLAYING) {

									if (MyMediaPlayer.getIsPlayerOnBackground()) {
										MyMediaPlayer.pauseMediaPlayer();
									} else {
										MyMediaPlayer.pauseMediaPlayer();

										// call the activity one time
										Intent i = new Intent(
												MyMediaPlayer.ACT_NOTIFICATION);
										i.putExtra(
												MyMediaPlayer.VALUE,
												MyMediaPlayerActivityNotifyStatus.AUDIOFOCUS_LOSS_TRANSIENT
														.ordinal());
										context.sendBroadcast(i);
									}

								}

								break;

							case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
								// Lost focus for a short time, but it's ok to
								// keep
								// playing
								// at an attenuated level

								if (MyMediaPlayer.getMediaPlayerInstance()
										.isPlaying()
										|| MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PLAYING) {

									// 10 percent volume until GAIN sets it back to 1.0.
									MyMediaPlayer.getMediaPlayerInstance()
											.setVolume(0.1f, 0.1f);

								}

								break;

							}
						}
					}, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		} catch (Exception ex) {
			MyMediaPlayer.releaseMediaPlayer();
			// call the activity one time
			Intent i = new Intent(MyMediaPlayer.ACT_NOTIFICATION);
			i.putExtra(MyMediaPlayer.VALUE,
					MyMediaPlayerActivityNotifyStatus.ON_ERROR.ordinal());
			context.sendBroadcast(i);
		}
	}

	// notification
	private void startNotificationOnStatusBar() {

		try {
			// intent that triggers when we tap on notification
			Intent notificationIntent = new Intent(this,
					RadioPlayerActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			// builder
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this);
			mBuilder.setSmallIcon(R.drawable.icon_small);

			mBuilder.setPriority(Notification.PRIORITY_MAX);

			mBuilder.setAutoCancel(true);
			mBuilder.setTicker(getString(R.string.app_name));

			// if the media player is playing
			Bitmap icon;
			// Text fallbacks while playing. An empty song name gives the app name and the
			// secondary text. An empty artist name gives the song name and the app name, for
			// example "X" / app name. Both empty gives the same result as an empty song name.
			if (MyMediaPlayer.isPlaying()) {

				// getting bitmap
				icon = MainApplication.getByteArrToBitmap(FormObject
						.getInstance().getAlbumArtImage());
				// if icon is null setting the default album art
				if (icon == null)
					icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.albumart_default_small);

				mBuilder.setContentTitle(FormObject.getInstance().getSongName());
				mBuilder.setContentText(FormObject.getInstance().getArtistName());

				// containing empty text
				if (FormObject.getInstance().getSongName().equals("")) {
					mBuilder.setContentTitle(getString(R.string.app_name));
					mBuilder.setContentText(getString(R.string.notification_sec_text));
				}

				if (FormObject.getInstance().getArtistName().equals("")) {
					mBuilder.setContentText(getString(R.string.app_name));
				}

				if (FormObject.getInstance().getSongName().equals("")
						&& FormObject.getInstance().getArtistName().equals("")) {
					mBuilder.setContentTitle(getString(R.string.app_name));
					mBuilder.setContentText(getString(R.string.notification_sec_text));
				}

			} else {
				// not playing

				icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.albumart_default_small);
				mBuilder.setContentTitle(getString(R.string.app_name));
				mBuilder.setContentText(getString(R.string.notification_sec_text));
			}

			mBuilder.setLargeIcon(icon);
			mBuilder.setContentIntent(intent);

			// big style
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			// Inbox lines: artist and app name while playing. When not playing, only the first
			// entry is set.
			String[] events = new String[2];

			// if the media player is playing
			if (MyMediaPlayer.isPlaying()) {
				inboxStyle
						.setBigContentTitle(FormObject.getInstance().getSongName());
				events[0] = FormObject.getInstance().getArtistName();
				events[1] = getString(R.string.app_name);

				// containing empty text
				if (FormObject.getInstance().getSongName().equals("")) {
					inboxStyle.setBigContentTitle(getString(R.string.app_name));
					events[0] = getString(R.string.notification_sec_text);
					events[1] = "";
				}

				// An empty artist name gives the song name as the title, then the app name and an
				// empty line.
				if (FormObject.getInstance().getArtistName().equals("")) {
					inboxStyle.setBigContentTitle(FormObject.getInstance().getSongName());
					events[0] = getString(R.string.app_name);
					events[1] = "";
				}

				// Both empty: app name title, secondary text line; events[1] is already "" from
				// the branches above.
				if (FormObject.getInstance().getSongName().equals("")
						&& FormObject.getInstance().getArtistName().equals("")) {
					inboxStyle.setBigContentTitle(getString(R.string.app_name));
					events[0] = getString(R.string.notification_sec_text);
				}

			} else {
				inboxStyle.setBigContentTitle(getString(R.string.app_name));
				events[0] = getString(R.string.notification_sec_text);
			}

			for (int i = 0; i < events.length; i++) {
				inboxStyle.addLine(events[i]);
			}

			// applying style to the builder
			mBuilder.setStyle(inboxStyle);

			// pass the notification object to the
			// system NotificationManager
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(0, mBuilder.build());

		} catch (Exception ex) {
		}

	}

	private void stopNotificationOnStatusBar() {

		try {
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(0);

		} catch (Exception ex) {
		}
	}

	// media player activity callbacks
	private void myMediaPlayerActivityCallbacks() {

		try {
			// receiver for the commands sent to this service
			br_commonReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// A missing extra means RESET_N_PREPARE.
					int val = MyMediaPlayerServiceNotifyStatus.RESET_N_PREPARE
							.ordinal();
					MyMediaPlayerServiceNotifyStatus command;
					try {
						val = intent.getIntExtra(MyMediaPlayer.VALUE, val);
						// The int is an ordinal, so senders must use the same enum order. An
						// out-of-range value throws and falls to the branch below.
						command = MyMediaPlayerServiceNotifyStatus.values()[val];
					} catch (Exception e) {

						// resolving the enum value failed, fall back to a
						// default task

						if (!MyMediaPlayer.getMediaPlayerPauseClicked()) {
							// not clicked
							val = MyMediaPlayerServiceNotifyStatus.RESET_PLAYER
									.ordinal();
						} else {
							// After an unreadable command a paused player is reset and prepared,
							// and a playing one only reset.
							val = MyMediaPlayerServiceNotifyStatus.RESET_N_PREPARE
									.ordinal();
						}

						command = MyMediaPlayerServiceNotifyStatus.values()[val];
					}

					switch (command) {
					case GET_AUDIO_FOCUS:
						MyMediaPlayerService
								.getMediaPlayerAudioFocus(getApplicationContext());
						break;

					case PREPARE_PLAYER:
						if (!MyMediaPlayer.getMediaPlayerPauseClicked()) {
							// not clicked
							try {
								MyMediaPlayer.prepareMediaPlayer();
							} catch (Exception e) {
								MyMediaPlayer.releaseMediaPlayer();
								// call the activity one time
								Intent i = new Intent(
										MyMediaPlayer.ACT_NOTIFICATION);
								i.putExtra(
										MyMediaPlayer.VALUE,
										MyMediaPlayerActivityNotifyStatus.ON_ERROR
												.ordinal());
								sendBroadcast(i);
							}
						}
						break;

					case PLAY_PLAYER:
						MyMediaPlayer.playMediaPlayer();
						break;

					case PAUSE_PLAYER:
						MyMediaPlayer.pauseMediaPlayer();
						break;

					case RESET_PLAYER:
						MyMediaPlayer.resetMediaPlayer();
						break;

					case RELEASE_PLAYER:
						MyMediaPlayer.releaseMediaPlayer();
						break;

					case RESET_N_PREPARE:
						try {
							MyMediaPlayer.resetAndPrepareMediaPlayer();
						} catch (Exception e) {
							MyMediaPlayer.releaseMediaPlayer();
							// call the activity one time
							Intent i = new Intent(
									MyMediaPlayer.ACT_NOTIFICATION);
							i.putExtra(
									MyMediaPlayer.VALUE,
									MyMediaPlayerActivityNotifyStatus.ON_ERROR
											.ordinal());
							sendBroadcast(i);
						}
						break;

					case START_NOTIFICATION:
						startNotificationOnStatusBar();
						break;

					case STOP_NOTIFICATION:
						stopNotificationOnStatusBar();
						break;

					// Every current constant has a case, so this runs only for a constant added
					// without one.
					default:
						MyMediaPlayer.releaseMediaPlayer();
						break;
					}

				}
			};

			// Only intents with the SVC_NOTIFICATION action reach the command receiver.
			registerReceiver(br_commonReceiver, new IntentFilter(
					MyMediaPlayer.SVC_NOTIFICATION));

		} catch (Exception ex) {
			MyMediaPlayer.releaseMediaPlayer();
			// call the activity one time
			Intent i = new Intent(MyMediaPlayer.ACT_NOTIFICATION);
			i.putExtra(MyMediaPlayer.VALUE,
					MyMediaPlayerActivityNotifyStatus.ON_ERROR.ordinal());
			sendBroadcast(i);
		}

	}
}
