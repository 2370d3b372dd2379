/*
 * Holds one shared handler that, after the user accepts a confirmation dialog, asks the player
 * service to reset, marks the player as reset, and dials the stored number. A caller sets the
 * number with setDjNum and then shows the dialog with callAlert. The dialog's accept button runs
 * callUsNow, which reads that number.
 */
package com.garraren.streaming.evt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.view.View;

import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.mediaplayer.MediaPlayerStatus;
import com.garraren.streaming.mediaplayer.MyMediaPlayer;
import com.garraren.streaming.mediaplayer.MyMediaPlayerServiceNotifyStatus;

public class CallEventHandler {
	Context context;
	CustomAlertDialog alertDialog;
	String djNumber;
	PhoneStateListener listener;

	private static CallEventHandler callhandler;
	private PhoneStateListener phoneStateListener;

	private CallEventHandler() {

	}

	/**
	 * Creates the single instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static CallEventHandler getInstance() {

		if (callhandler == null) {
			callhandler = new CallEventHandler();

		}

		return callhandler;

	}

	/**
	 * Each call builds a new listener that only forwards to the base class, and it replaces the
	 * stored listener.
	 */
	public PhoneStateListener getPhoneStateListenerObject() {
		phoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		return phoneStateListener;
	}

	public void callAlert(final Context con) {
		// Non-Activity contexts are ignored, because CustomAlertDialog is built from an Activity.
		if (con instanceof Activity) {
			alertDialog = new CustomAlertDialog((Activity) con,
					CusAlrtBtnTypes.ACCEPT_DECLINE, CusAlrtIconTypes.CALL);
			alertDialog.setTitleText(con
					.getString(R.string.authorize_connection));

			alertDialog.setOkButtonClickEvent().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							callUsNow(con);
							alertDialog.dismiss();

						}
					});

			alertDialog.show();
		}
	}

	public void setDjNum(String num) {

		this.djNumber = num;
	}

	public void callUsNow(Context con) {

		// Ask the player service to reset the player
		Intent broadcastIntent = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
		// Sends the enum ordinal, so the receiver must map it back using the same constant order.
		broadcastIntent.putExtra(MyMediaPlayer.VALUE,
				MyMediaPlayerServiceNotifyStatus.RESET_PLAYER.ordinal());
		con.sendBroadcast(broadcastIntent);

		// Mark the player as reset before placing the call
		MyMediaPlayer.setMediaPlayerStatus(MediaPlayerStatus.RESETED);
		
		Intent intent = new Intent(Intent.ACTION_CALL);

		// For example, a number 123 gives the URI tel:123.
		String sDialNumber = "tel:" + djNumber;

		intent.setData(Uri.parse(sDialNumber));
		con.startActivity(intent);
	}

}
