/*
 * Robolectric tests of streaming playback through MyMediaPlayer, its service and the player
 * screen. setUp starts the station, builds the player screen, waits for the sync and starts the
 * player service. Tests drive the screen's toggles, broadcast intents that the service and the
 * screen decode by enum ordinal, and fire the ShadowMediaPlayer's listeners. MyMediaPlayer's state
 * is static, so the shared pause-clicked flag is set again in tearDown. Many steps run on
 * background threads and fades, so checks poll with TestSupport.waitFor.
 */
package com.garraren.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.mediaplayer.MediaPlayerStatus;
import com.garraren.streaming.mediaplayer.MyMediaPlayer;
import com.garraren.streaming.mediaplayer.MyMediaPlayerActivityNotifyStatus;
import com.garraren.streaming.mediaplayer.MyMediaPlayerService;
import com.garraren.streaming.mediaplayer.MyMediaPlayerServiceNotifyStatus;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

/**
 * The Robolectric runner supplies shadows such as ShadowMediaPlayer and the main Looper used
 * below.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private StationServer station;
	private ActivityController<RadioPlayerActivity> controller;
	private RadioPlayerActivity player;
	private Context app;
	private MyMediaPlayerService service;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppStatics();
		app = RuntimeEnvironment.getApplication();
		station = StationServer.start();
		TestSupport.initFromStation();
		controller = Robolectric.buildActivity(RadioPlayerActivity.class).setup();
		player = controller.get();
		// isShown also needs every parent to be visible, so this waits until the menu button can
		// actually be seen after the sync.
		TestSupport.waitFor("data sync", 20000, () -> player.findViewById(R.id.btnMenu).isShown());
		// The service is started against the running station and kept so tests can reach its
		// NotificationManager.
		service = TestSupport.startPlayerService(station);
	}

	@After
	public void tearDown() {
		station.stop();
		// A false flag lets an audio focus gain or a play command start playback, as
		// audioFocusChanges and serviceCommandDispatch show, so it is set back to true after each
		// test.
		MyMediaPlayer.setMediaPlayerPauseClicked(true);
	}

	private ToggleButton play() {
		return (ToggleButton) player.findViewById(R.id.toggleplaybutton);
	}

	private String line1() {
		return ((TextView) player.findViewById(R.id.nowPlayingInfo_one)).getText().toString();
	}

	private static ShadowMediaPlayer device() {
		// Looked up on every call rather than cached, so it follows whichever instance
		// MyMediaPlayer holds at that moment.
		return shadowOf(MyMediaPlayer.getMediaPlayerInstance());
	}

	private void startPlaying() {
		play().performClick();
		// Waits for both the player state and the screen text, because they are updated at
		// different times.
		TestSupport.waitFor("playing", 5000, () -> MyMediaPlayer.isPlaying() && line1().equals(player.getString(R.string.playing_)));
	}

	/** Play prepares the HD stream and plays it; pause pauses, and 5 s later the player is reset. */
	@Test
	public void playThenPauseThenResetAfterFiveSeconds() {
		// "Welcome ", with its trailing space, is the idle first line.
		assertEquals("Welcome ", line1());
		startPlaying();
		// HD is on by default, so the stream_hd setting becomes the data source.
		assertEquals(DataSource.toDataSource(station.setting("stream_hd")), device().getDataSource());
		assertEquals(MediaPlayerStatus.PLAYING, MyMediaPlayer.getMediaPlayerStatus());
		assertTrue(play().isChecked());

		// The second click pauses. The text changes at once, but the PAUSED status comes only
		// after a fade.
		play().performClick();
		assertEquals(player.getString(R.string.paused), line1());
		TestSupport.waitFor("fade to pause", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED);
		assertFalse(MyMediaPlayer.isPlaying());
		// Moves the main looper's clock on by 5 s so that the delayed reset posted at pause runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestSupport.waitFor("reset", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RESETED);
		assertEquals("Welcome ", line1());
	}

	/** HD off while playing switches to the SD stream; while stopped it only resets. */
	@Test
	public void hdSwitchPreparesTheOtherStream() {
		startPlaying();
		ToggleButton hd = (ToggleButton) player.findViewById(R.id.togglehdbutton);
		// HD off while playing makes the player prepare and play the SD stream.
		hd.performClick();
		assertFalse(MyMediaPlayer.getIsHDOn());
		TestSupport.waitFor("SD stream playing", 5000, () -> MyMediaPlayer.isPlaying()
				&& DataSource.toDataSource(station.setting("stream_sd")).equals(device().getDataSource()));

		// Paused first, so turning HD back on only resets and starts no playback.
		play().performClick();
		TestSupport.waitFor("paused", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED);
		hd.performClick();
		assertTrue(MyMediaPlayer.getIsHDOn());
		TestSupport.waitFor("reset", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RESETED);
		assertFalse(MyMediaPlayer.isPlaying());
	}

	/** While playing, song|artist from the station and the album art show; polling ends with the screen. */
	@Test
	public void nowPlayingShowsSongArtistAndArt() {
		startPlaying();
		TextView line2 = (TextView) player.findViewById(R.id.nowPlayingInfo_two);
		// Waits for the song and artist separator to appear.
		TestSupport.waitFor("now playing", 20000, () -> line2.getText().toString().contains("|"));
		String[] song = station.songNow();
		// Accepts either the station's current artist at the end or any single "a|b" pair, because
		// the song can change between the screen's poll and songNow.
		assertTrue(line2.getText().toString(), line2.getText().toString().endsWith("|" + song[1])
				|| line2.getText().toString().matches("[^|]+\\|[^|]+"));
		assertTrue(station.log.contains("/images/album.png"));
		assertNotNull(FormObject.getInstance().getAlbumArtImage());
		assertNotNull(((ImageView) player.findViewById(R.id.albumart_bg)).getDrawable());

		// the screen's polling thread ends with the screen, as when the phone turns
		long polling = pollingThreads();
		controller.pause().stop().destroy();
		TestSupport.waitFor("polling thread ends", 8000, () -> pollingThreads() == polling - 1);
	}

	/** Live threads running one of the player screen's own Runnables. */
	private static long pollingThreads() {
		// Keeps live threads whose stack has a run frame in a class nested in RadioPlayerActivity
		// (the "$" prefix covers inner and anonymous classes). For example, one polling thread
		// gives 1.
		return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().isAlive() && Arrays.stream(thread.getValue())
				.anyMatch(frame -> frame.getClassName().startsWith(RadioPlayerActivity.class.getName() + "$") && frame.getMethodName().equals("run")))
				.count();
	}

	/** Paused activity gets the notification with song and artist; resume cancels it. */
	@Test
	public void notificationWhileAwayCancelledOnReturn() {
		startPlaying();
		// Song and artist are set directly so the notification's content is known.
		FormObject.getInstance().setSongName("Blue Horizon");
		FormObject.getInstance().setArtistName("The Coastliners");
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pausing the screen makes the service post the notification.
		controller.pause();
		TestSupport.waitFor("notification", 5000, () -> shadowOf(nm).size() == 1);
		Notification shown = shadowOf(nm).getNotification(0);
		assertNotNull(shown);
		assertEquals("Blue Horizon", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The Coastliners", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(shown.getLargeIcon());
		controller.resume();
		// The 100 ms idle lets the cancel reach the service before the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, shadowOf(nm).size());
	}

	/** Headset unplug pauses and tells the screen. */
	@Test
	public void headsetUnplugPauses() {
		startPlaying();
		// A state extra of 0 marks the headset as unplugged.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		TestSupport.waitFor("paused", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED);
		assertFalse(play().isChecked());
	}

	/** A lost connection ends the stream with the player's error; once it is back the stream is reset and prepared. */
	@Test
	public void connectivityBackResetsAndPrepares() {
		startPlaying();
		// EXTRA_NO_CONNECTIVITY true reports the connection as lost.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.waitForFades();
		// The I/O error stands in for the stream ending, because the shadow keeps playing when the
		// connection drops.
		device().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		TestSupport.waitFor("reset", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RESETED);
		TestSupport.dismissDialogs();
		// A broadcast without the no-connectivity extra reads as the connection coming back.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitFor("prepared again", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PLAYING
				&& device().getState() == ShadowMediaPlayer.State.STARTED);
	}

	/** Audio focus loss, transient loss, duck and gain act as coded. */
	@Test
	public void audioFocusChanges() {
		startPlaying();
		// The service's listener is taken from the last audio focus request.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// Ducking lowers the volume to 0.1 rather than pausing.
		assertEquals(0.1f, device().getLeftVolume(), 0.001f);

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		TestSupport.waitFor("paused", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED);
		assertFalse(play().isChecked());

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		TestSupport.waitFor("playing again", 5000, MyMediaPlayer::isPlaying);

		// A full loss stops playback and resets the screen text.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		TestSupport.waitFor("stopped", 5000, () -> !MyMediaPlayer.isPlaying());
		TestSupport.waitFor("screen reset", 5000, () -> line1().equals("Welcome "));

		// The flag is cleared so that the next gain prepares and plays.
		MyMediaPlayer.setMediaPlayerPauseClicked(false);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		TestSupport.waitFor("prepared on gain", 5000, MyMediaPlayer::isPlaying);
	}

	/** A media error reaches the screen with its code, which picks the dialog; it ends with that stream. */
	@Test
	public void mediaErrorShowsDialogForItsCode() {
		startPlaying();
		// Per the assertion below, this extra code is the one the screen maps to the media-server
		// error dialog.
		device().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		TestSupport.waitFor("dialog", 5000, () -> player.getString(R.string.media_server_error_).equals(TestSupport.dialogTitle()));
		assertFalse(play().isChecked());

		// played again, a normal completion reconnects as usual
		TestSupport.waitFor("reset", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RESETED);
		TestSupport.dismissDialogs();
		startPlaying();
		// A normal completion reconnects, ending PLAYING with the device STARTED.
		device().invokeCompletionListener();
		TestSupport.waitForFades();
		TestSupport.waitFor("reconnected", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PLAYING
				&& device().getState() == ShadowMediaPlayer.State.STARTED);
	}

	/** A stream the device can't open gives ON_ERROR: the player-error text and dialog. */
	@Test
	public void unplayableStreamShowsPlayerError() {
		// The HD stream points at a URL for which the shadow throws an IOException, so opening it
		// fails.
		FormObject.getInstance().setHDStream(StationServer.BASE + "/stream/unknown.mp3");
		ShadowMediaPlayer.addException(DataSource.toDataSource(StationServer.BASE + "/stream/unknown.mp3"),
				new java.io.IOException("no such stream"));
		play().performClick();
		TestSupport.waitFor("error", 5000, () -> player.getString(R.string.media_player_error_).equals(TestSupport.dialogTitle()));
		assertEquals(player.getString(R.string.media_player_error_), line1());
		// After that failure the player is left RELEASED.
		assertEquals(MediaPlayerStatus.RELEASED, MyMediaPlayer.getMediaPlayerStatus());
	}

	/** The service's commands by ordinal, and an unreadable value. */
	@Test
	public void serviceCommandDispatch() {
		startPlaying();
		// The service decodes the int VALUE extra back to the enum by ordinal, so reordering that
		// enum changes what each value means.
		command(MyMediaPlayerServiceNotifyStatus.PAUSE_PLAYER.ordinal());
		TestSupport.waitFor("paused", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED);
		// Cleared so that the play command is not blocked.
		MyMediaPlayer.setMediaPlayerPauseClicked(false);
		command(MyMediaPlayerServiceNotifyStatus.PLAY_PLAYER.ordinal());
		TestSupport.waitFor("playing", 5000, MyMediaPlayer::isPlaying);
		command(MyMediaPlayerServiceNotifyStatus.RESET_N_PREPARE.ordinal());
		TestSupport.waitFor("reset and prepared", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PLAYING
				&& device().getState() == ShadowMediaPlayer.State.STARTED);
		// 99 is past every ordinal, and while playing such a value resets the player.
		command(99); // unreadable while playing: reset
		TestSupport.waitFor("reset", 5000, () -> MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RESETED);
		command(MyMediaPlayerServiceNotifyStatus.PREPARE_PLAYER.ordinal());
		TestSupport.waitFor("prepared", 5000, MyMediaPlayer::isPlaying);
		command(MyMediaPlayerServiceNotifyStatus.RELEASE_PLAYER.ordinal());
		TestSupport.waitFor("released", 5000, () -> !MyMediaPlayer.isPlaying());
		// START_NOTIFICATION shows the app name as the title.
		command(MyMediaPlayerServiceNotifyStatus.START_NOTIFICATION.ordinal());
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.app_name), shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
		command(MyMediaPlayerServiceNotifyStatus.STOP_NOTIFICATION.ordinal());
		assertEquals(0, shadowOf(nm).size());
	}

	/** The screen's receiver: each status, and a value out of range that is dropped. */
	@Test
	public void screenReceiverStatuses() {
		// A prepare status first, so the later statuses start from a prepared screen.
		notice(MyMediaPlayerActivityNotifyStatus.PREPARE_PLAYER.ordinal(), new Intent());
		// A "what" of 701 gives the buffering text and 702 gives the playing text.
		assertEquals(player.getString(R.string.bufferring_), noticeText(MyMediaPlayerActivityNotifyStatus.ON_INFO, new Intent().putExtra("what", 701)));
		assertEquals(player.getString(R.string.playing_), noticeText(MyMediaPlayerActivityNotifyStatus.ON_INFO, new Intent().putExtra("what", 702)));
		assertEquals(player.getString(R.string.playing_), noticeText(MyMediaPlayerActivityNotifyStatus.PLAY_PLAYER, new Intent()));
		// An error completion picks its dialog by the code passed in isError_ErrorCode.
		noticeText(MyMediaPlayerActivityNotifyStatus.ON_COMPLETION, new Intent().putExtra("isError", true).putExtra("isError_ErrorCode", -110));
		assertEquals(player.getString(R.string.media_server_time_out_), TestSupport.dialogTitle());
		// CONNECTIVITY and AUDIO_FOCUS both bring the idle text back.
		assertEquals("Welcome ", noticeText(MyMediaPlayerActivityNotifyStatus.CONNECTIVITY, new Intent()));
		assertEquals("Welcome ", noticeText(MyMediaPlayerActivityNotifyStatus.AUDIO_FOCUS, new Intent()));
		String before = line1();
		// values().length is one past the last ordinal, so the status is dropped and the text
		// stays the same.
		notice(MyMediaPlayerActivityNotifyStatus.values().length, new Intent());
		assertEquals(before, line1());
	}

	private void command(int value) {
		// The command is broadcast to the service, then the looper runs 100 ms and any fades are
		// waited out, so callers see the result.
		app.sendBroadcast(new Intent(MyMediaPlayer.SVC_NOTIFICATION).putExtra(MyMediaPlayer.VALUE, value));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.waitForFades();
	}

	private void notice(int value, Intent extras) {
		// setAction is applied to the given intent, so its extras travel with the status.
		app.sendBroadcast(extras.setAction(MyMediaPlayer.ACT_NOTIFICATION).putExtra(MyMediaPlayer.VALUE, value));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private String noticeText(MyMediaPlayerActivityNotifyStatus status, Intent extras) {
		notice(status.ordinal(), extras);
		return line1();
	}
}
