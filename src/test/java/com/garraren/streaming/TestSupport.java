/*
 * Holds the helpers the Robolectric tests share for a real start-up. resetAppStatics must run
 * before each such test. It installs the exit guard, waits out earlier Timer threads, pauses
 * animation frames and puts the app's and the Facebook SDK's statics back to their starting
 * values. Background work runs on real threads while the main looper only moves when driven, so
 * waitFor alternates one looper step with a short real sleep. The player helpers build on this,
 * and dialogTitle reads failures.
 */
package com.garraren.streaming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.Settings;
import com.garraren.streaming.comm.HTTPManager;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.mediaplayer.MediaPlayerStatus;
import com.garraren.streaming.mediaplayer.MyMediaPlayer;
import com.garraren.streaming.mediaplayer.MyMediaPlayerService;
import com.garraren.streaming.model.ModelMapper;
import com.garraren.streaming.model.ResponseDataModel;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

/** Shared test plumbing: the exit guard, static state between tests, waiting on real threads. */
final class TestSupport {

	private TestSupport() {
	}

	/**
	 * ExceptionHandler ends with System.exit(10), which would end the test JVM: that one exit is
	 * refused, so a test can see the rest of what the handler did.
	 */
	static synchronized void guardExit() {
		// A security manager that is already set, including one from an earlier test, is kept, so
		// this guard is installed at most once per JVM.
		if (System.getSecurityManager() != null) {
			return;
		}
		System.setSecurityManager(new SecurityManager() {
			// Allowing every permission limits the manager to the single exit status refused
			// below.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				if (status == 10) {
					throw new SecurityException("exit(10) refused in tests");
				}
			}
		});
	}

	/** Statics that the app keeps for the process outlive a test in one Robolectric sandbox. */
	static void resetAppStatics() {
		guardExit();
		// A volume fade of an earlier test runs on a Timer thread and would act on this test's player.
		waitForFades();
		// The app's animations repeat for ever: frames come only as a test moves the clock.
		ShadowChoreographer.setPaused(true);
		SplashActivity.initSuccess = false;
		SplashActivity.networkOk = false;
		ReflectionHelpers.setStaticField(SplashActivity.class, "isFacebookLoggedIn", false);
		ReflectionHelpers.setStaticField(SplashActivity.class, "showWiFiInfoMessage", false);
		// With no player left and its status RELEASED, no test inherits an earlier test's
		// playback.
		ReflectionHelpers.setStaticField(MyMediaPlayer.class, "mediaPlayer", null);
		MyMediaPlayer.setMediaPlayerStatus(MediaPlayerStatus.RELEASED);
		MyMediaPlayer.setIsHDOn(true);
		MyMediaPlayer.setMediaPlayerPauseClicked(true);
		MyMediaPlayer.setIsPlayerOnBackground(false);
		MainMenuFragment.newsList = null;
		MainMenuFragment.isNewsSelected = false;
		// Clears both the active Facebook session and the context that Session holds statically.
		Session.setActiveSession(null);
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		Settings.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** What the splash screen does first: the init call to the station, mapped into FormObject. */
	static void initFromStation() {
		Context app = RuntimeEnvironment.getApplication();
		ResponseDataModel init = new HTTPManager(app).getInitServiceData();
		// Null means the init answer could not be mapped; the ResponseDataModel's errorMessage
		// goes into the failure message.
		if (ModelMapper.getGeneralDataModel(init) == null) {
			throw new AssertionError("init failed: " + init.errorMessage);
		}
	}

	/** The player screen as the app opens it, after its data sync has settled. */
	static RadioPlayerActivity startPlayer() {
		RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
		// A visible menu button marks a finished sync and a dialog marks a failed one. Either ends
		// the wait, so callers must check which happened.
		waitFor("data sync", 20000, () -> player.findViewById(R.id.btnMenu).getVisibility() == View.VISIBLE
				|| dialogTitle() != null);
		return player;
	}

	/**
	 * The device's part in playback: Robolectric's media player knows the stand-in's two streams,
	 * and the service that the player screen started is created as Android would.
	 */
	static MyMediaPlayerService startPlayerService(StationServer station) {
		// Each stream gets media info with a duration of 3600000 ms, one hour, and a 200 ms
		// preparation delay.
		for (String stream : new String[] { station.setting("stream_hd"), station.setting("stream_sd") }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream),
					new ShadowMediaPlayer.MediaInfo(3600000, 200));
		}
		// This is the service intent the player screen started. It then goes through create and
		// startCommand, with flags 0 and start id 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(MyMediaPlayerService.class, started)
				.create().startCommand(0, 1).get();
	}

	static void waitForFades() {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms, for at most 5 seconds, while any live thread named Timer-, as
		// java.util.Timer names its threads, exists. It returns quietly on timeout or interrupt.
		while (System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-") && t.isAlive())) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One short step of the main looper's clock: what is due now and in the next 25 ms runs. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
	}

	/** Runs the main looper and lets real threads work until the condition holds. */
	static void waitFor(String what, long millis, BooleanSupplier condition) {
		// Each round steps the looper before checking, so even a condition that is already true
		// gets one step. The deadline is checked only after a failed check, and the real sleep
		// gives background threads time between steps.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The launcher activity class that the manifest names. */
	static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
	}

	/** Heading of the newest CustomAlertDialog, or null when none is showing. */
	static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.heading_text)).getText().toString();
	}

	static void dismissDialogs() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
		// reset empties ShadowDialog's record, so getLatestDialog returns null until a new dialog
		// is shown.
		ShadowDialog.reset();
	}
}
