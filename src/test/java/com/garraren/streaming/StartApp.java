/*
 * Drives a full start-up against StationServer and records the result for a person to look at;
 * nothing is asserted. App statics are reset first. The splash gets up to 30 seconds either to
 * finish or to show a dialog. The activity it started, if any, is then built and settled. The
 * screen's decor view is drawn into a bitmap and its visible texts are walked, and the server is
 * stopped in finally whatever fails.
 */
package com.garraren.streaming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import station.StationServer;

/**
 * The start: does the host's part as a phone would. Starts the station stand-in, launches the
 * manifest's launcher activity, lets start-up settle on the next screen, writes that screen to
 * target/start-screen.png and prints its class and visible texts. Run with the README's command;
 * it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.resetAppStatics();
		StationServer station = StationServer.start();
		try {
			Activity splash = Robolectric.buildActivity(TestSupport.launcherActivity()).setup().get();
			TestSupport.waitFor("start-up to leave the splash screen", 30000,
					() -> splash.isFinishing() || TestSupport.dialogTitle() != null);
			Activity screen = splash;
			// This is null when the splash stayed behind an error dialog; the splash itself is
			// then what gets drawn and printed.
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				TestSupport.idle();
			}
			View root = screen.getWindow().getDecorView();
			// Under NATIVE graphics mode this drawing produces real pixels, at the decor view's
			// laid-out width and height.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + screen.getClass().getName());
			if (TestSupport.dialogTitle() != null) {
				System.out.println("Dialog: " + TestSupport.dialogTitle());
			}
			printTexts(root);
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			station.stop();
		}
	}

	/**
	 * The walk is depth-first. An invisible view ends it for its whole subtree, so texts inside a
	 * hidden group are never printed.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
