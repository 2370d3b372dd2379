/*
 * Runs the start-up path end to end under Robolectric. It covers SplashActivity with and without
 * StationServer answering, the login screen's way on to the player, and the crash handler. Every
 * test begins with TestSupport.resetAppStatics, which also installs the exit guard the crash test
 * relies on. Start-up work runs on real threads, so each wait goes through TestSupport.waitFor,
 * which pumps the main looper until a condition holds or a limit passes. Failures are recognised
 * by the heading of the newest dialog.
 */
package com.garraren.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.exception.CrashReportActivity;
import com.garraren.streaming.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Before
	public void setUp() {
		TestSupport.resetAppStatics();
	}

	/** Start failure: no station answers, so the retry button and the error dialog show; retry tries again. */
	@Test
	public void launcherWithoutStationShowsRetryAndDialogAndRetriesAgain() throws Exception {
		Activity splash = Robolectric.buildActivity(TestSupport.launcherActivity()).setup().get();
		assertEquals(SplashActivity.class, splash.getClass());
		String ioError = splash.getString(R.string.error_io);
		TestSupport.waitFor("error dialog", 20000, () -> ioError.equals(TestSupport.dialogTitle()));
		View retry = splash.findViewById(R.id.retryButton_circle);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.errorTextView).getVisibility());

		// Clearing the dialogs first means the next wait can only succeed on a dialog shown by the
		// retry.
		TestSupport.dismissDialogs();
		assertTrue(retry.performClick());
		// The button must stay disabled while the retry runs and be enabled again once that retry
		// has failed.
		assertEquals(false, retry.isEnabled());
		TestSupport.waitFor("second error dialog", 20000, () -> ioError.equals(TestSupport.dialogTitle()));
		assertTrue(retry.isEnabled());
	}

	/** Through the station stand-in the init data is saved and the login screen opens; a later failed start does not. */
	@Test
	public void launcherWithStationSavesInitDataAndOpensLogin() throws Exception {
		StationServer station = StationServer.start();
		try {
			Activity splash = Robolectric.buildActivity(TestSupport.launcherActivity()).setup().get();
			TestSupport.waitFor("next screen", 20000, splash::isFinishing);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(InitLoginActivity.class.getName(), next.getComponent().getClassName());

			MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
			app.onCreate(); // what was saved comes back
			FormObject fo = FormObject.getInstance();
			// The token only needs to be longer than 10 characters. The data version and both
			// streams must equal the station's settings.
			assertTrue(fo.getAccessToken().length() > 10);
			assertEquals(Integer.parseInt(station.setting("data_version")), fo.getDataVersion());
			assertEquals(station.setting("stream_hd"), fo.getHDStream());
			assertEquals(station.setting("stream_sd"), fo.getSDStream());
			assertTrue(fo.getUpdateArray()[2] && fo.getUpdateArray()[3]);
		} finally {
			station.stop();
		}

		// a later start in the same process that can't reach the station stays on the splash
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor("error dialog", 20000, () -> again.getString(R.string.error_io).equals(TestSupport.dialogTitle()));
		assertFalse(again.isFinishing());
	}

	/** The login screen's button opens the player and finishes the login screen. */
	@Test
	public void continueWithoutFacebookOpensPlayer() {
		InitLoginActivity login = Robolectric.buildActivity(InitLoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.btnContinueWithoutInitLogin).performClick());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RadioPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** An uncaught exception on any thread opens CrashReportActivity showing the report. */
	@Test
	public void uncaughtExceptionOpensCrashReport() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing catches this exception, so it goes to the thread's uncaught-exception handling,
		// which should lead to CrashReportActivity.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("tuner on fire");
		});
		worker.start();
		// join returns only after the thread has died, and so after its uncaught exception has
		// been handled.
		worker.join();

		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
		// The error extra must hold both the exception message and a DEVICE INFORMATION section.
		String error = report.getStringExtra("error");
		assertTrue(error, error.contains("tuner on fire") && error.contains("DEVICE INFORMATION"));

		Activity crash = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
		TextView shown = findText(crash.getWindow().getDecorView());
		// The crash screen's first TextView must show the error extra unchanged.
		assertEquals(error, shown.getText().toString());
		splash.finish();
	}

	/**
	 * Searches depth-first and returns the first TextView, or null when the tree has none.
	 */
	private static TextView findText(View v) {
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
