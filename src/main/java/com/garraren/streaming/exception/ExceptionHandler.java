/*
 * Turns an uncaught exception into a plain-text crash report and hands it to CrashReportActivity
 * before ending the process. The report joins the exception message, the cause's message, the full
 * printed stack trace, and device and firmware fields from Build. It is passed under the intent
 * extra "error".
 */
package com.garraren.streaming.exception;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Activity context;
	private final String LINE_SEPARATOR = "\n";

	public ExceptionHandler(Activity context) {
		this.context = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		String stacktrace = "";

		stacktrace += "Exception:\n" + exception.getMessage() + "\n\n";
		stacktrace += "Inner Exception:\n"
				+ (exception.getCause() != null ? exception.getCause().getMessage() : null) + "\n\n";
		stacktrace += "StackTrace:\n" + result.toString() + "\n";

		final String brand = android.os.Build.BRAND;
		final String device = android.os.Build.DEVICE;
		final String model = android.os.Build.MODEL;
		final String id = android.os.Build.ID;
		final String product = android.os.Build.PRODUCT;
		final String sdk = android.os.Build.VERSION.SDK;
		final String release = android.os.Build.VERSION.RELEASE;
		final String incremental = android.os.Build.VERSION.INCREMENTAL;
		Intent intent = new Intent(context.getApplication(),
				CrashReportActivity.class);
		// setFlags replaces any earlier flags, so after the next line only NEW_TASK remains before
		// CLEAR_TOP is added. NEW_TASK is needed when starting an activity from the application
		// context.
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(
				"error",
				"************ CAUSE OF ERROR ************\n\n"
						+ stacktrace
						+ "\n************ DEVICE INFORMATION ***********\n"
						+ "Brand: " + brand + LINE_SEPARATOR + "Device: "
						+ device + LINE_SEPARATOR + "Model: " + model
						+ LINE_SEPARATOR + "Id: " + id + LINE_SEPARATOR
						+ "Product: " + product + "\n"
						+ "\n************ FIRMWARE ************\n" + "SDK: "
						+ sdk + LINE_SEPARATOR + "Release: " + release + "\n"
						+ "Incremental: " + incremental + LINE_SEPARATOR);
		context.getApplication().startActivity(intent);
		// Ends this process right after the launch request, and System.exit follows as a second
		// exit path.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
