package com.garraren.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garraren.streaming.exception.CrashReportActivity;
import com.garraren.streaming.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Before
	public void setUp() {
		TestSupport.resetAppStatics();
	}

	/** Job 1, failure: no station answers, so the retry button and the error dialog show; retry tries again. */
	@Test
	public void launcherWithoutStationShowsRetryAndDialogAndRetriesAgain() throws Exception {
		Activity splash = Robolectric.buildActivity(TestSupport.launcherActivity()).setup().get();
		assertEquals(SplashActivity.class, splash.getClass());
		String ioError = splash.getString(R.string.error_io);
		TestSupport.waitFor("error dialog", 20000, () -> ioError.equals(TestSupport.dialogTitle()));
		View retry = splash.findViewById(R.id.retryButton_circle);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.errorTextView).getVisibility());

		TestSupport.dismissDialogs();
		assertTrue(retry.performClick());
		assertEquals(false, retry.isEnabled());
		TestSupport.waitFor("second error dialog", 20000, () -> ioError.equals(TestSupport.dialogTitle()));
		assertTrue(retry.isEnabled());
	}

	/** Job 18: an uncaught exception on any thread opens CrashReportActivity showing the report. */
	@Test
	public void uncaughtExceptionOpensCrashReport() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("tuner on fire");
		});
		worker.start();
		worker.join();

		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
		String error = report.getStringExtra("error");
		assertTrue(error, error.contains("tuner on fire") && error.contains("DEVICE INFORMATION"));

		Activity crash = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
		TextView shown = findText(crash.getWindow().getDecorView());
		assertEquals(error, shown.getText().toString());
		splash.finish();
	}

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
