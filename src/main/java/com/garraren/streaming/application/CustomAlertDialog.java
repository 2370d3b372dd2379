/*
 * Builds a popup with no title bar from the dialogbox layout, sized from the screen width and text
 * size held in the FormObject singleton, so those values should be set before construction. The
 * constructor picks which footer buttons appear and gives both a default dismiss action. Callers
 * may then set a title, attach their own handlers through the two button getters, and call show.
 */
package com.garraren.streaming.application;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garraren.streaming.lite.R;

public class CustomAlertDialog {

	private Dialog dialog;
	private TextView heading_text;
	private TextView body_text;
	private Button btn_ok;
	private Button btn_cancel;
	private LinearLayout right_button_layout;

	public CustomAlertDialog(Activity act, CusAlrtBtnTypes btnType, CusAlrtIconTypes iconType) {
		dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogbox);
		heading_text = (TextView) dialog.findViewById(R.id.heading_text);
		heading_text.setTextSize(FormObject.getInstance().getTextSize());
		body_text = (TextView) dialog.findViewById(R.id.body_text);
		// The body text is five units smaller than the heading, e.g. 15 becomes 10.
		body_text.setTextSize(FormObject.getInstance().getTextSize() - 5);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		LinearLayout alertbox_layout = (LinearLayout) dialog.findViewById(R.id.alertbox_layout);
		right_button_layout = (LinearLayout) dialog.findViewById(R.id.right_button_layout);

		// Setting dialog width from screen size
		int scrnWidth = FormObject.getInstance().getScreenWidth();
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) alertbox_layout.getLayoutParams();
		params.width = scrnWidth;

		// Setting texts messages for footer buttons
		switch (btnType) {
		// OK shows only the left button. The two-choice types also reveal the layout holding the
		// cancel button, which is what makes the second button visible.
		case OK:
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText("Ok");
			break;
		case ACCEPT_DECLINE:
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.accept);
			right_button_layout.setVisibility(View.VISIBLE);
			btn_cancel.setText(R.string.decline);
			break;
		case YESNO:
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.yes);
			right_button_layout.setVisibility(View.VISIBLE);
			btn_cancel.setText(R.string.no);
			break;
		default:
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText(R.string.ok);
			break;
		}

		// Setting click events
		btn_ok.setOnClickListener(new View.OnClickListener() {
			// Both default listeners only close the dialog. A handler set through the getters
			// replaces them, so it must call dismiss itself if the dialog should close.
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The text must not be null. Blank or whitespace-only text leaves the heading as the layout
	 * defines it; otherwise the trimmed text is shown.
	 */
	public void setTitleText(String text) {
		if (!text.trim().equals("")) {
			heading_text.setVisibility(View.VISIBLE);
			heading_text.setText(text.trim());

		}
	}

	public Button setOkButtonClickEvent() {
		return btn_ok;
	}

	public Button setCancelButtonClickEvent() {
		return btn_cancel;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
