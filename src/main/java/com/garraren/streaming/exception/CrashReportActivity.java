/*
 * Builds its whole view in code, with no layout file: a selectable text view inside a scroll view,
 * so a long report can be scrolled and copied.
 */
package com.garraren.streaming.exception;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the crash report that ExceptionHandler passes in the "error" extra.
 */
public class CrashReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView report = new TextView(this);
		report.setPadding(16, 16, 16, 16);
		report.setTextIsSelectable(true);
		// A missing extra gives null, which TextView shows as empty text.
		report.setText(getIntent().getStringExtra("error"));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(report);
		setContentView(scroll);
	}
}
