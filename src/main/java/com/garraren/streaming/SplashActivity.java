/*
 * Shows a splash screen whose two images animate in turn, then starts the app in two background
 * steps. CommonAsync polls for connectivity, and only when it finds a network does it check for a
 * Facebook session without login UI and launch SplashAsync to load the init service data. On
 * success the app goes to RadioPlayerActivity if the session opened, otherwise to
 * InitLoginActivity, and the splash finishes. Either failure hides the animation layouts and shows
 * the error text and the retry circle; a tap on the circle spins it and reruns CommonAsync with a
 * single network check. The steps talk through static flags rather than through task results.
 */
package com.garraren.streaming;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.comm.HTTPManager;
import com.garraren.streaming.comm.NetworkCheck;
import com.garraren.streaming.exception.ExceptionHandler;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.ModelMapper;
import com.garraren.streaming.model.ResponseDataModel;

public class SplashActivity extends Activity implements AnimationListener {

	/**
	 * Set when the network is not Wi-Fi. It makes SplashAsync keep the splash up for another
	 * waitingTimeInMiliseconds after a successful load while the Wi-Fi toast shows.
	 */
	private static boolean showWiFiInfoMessage=false;
	private static boolean isFacebookLoggedIn=false;
	private static int waitingTimeInMiliseconds=3000;//3 seconds
	public static boolean networkOk=false;
	public static boolean initSuccess=false;
	private Handler handler;
	Runnable runnable;
	TextView errorTextView;
	ImageButton retryButton_flame,retryButton_circle;
	ImageView lite_logo,imageLeft,imageRight;
	LinearLayout left_anim_layout,right_anim_layout;
	Animation animLeft,animRight;
	int upDownAnimeSpeed=900;
	int randomNo=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try{

			super.onCreate(savedInstanceState);
			// Installed as the process-wide default, so it also applies to threads other than the
			// main thread that have no handler of their own.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
			handler = new Handler();

			setContentView(R.layout.litefm_splash2);

			imageLeft = (ImageView) findViewById(R.id.imageViewLeft);
			imageRight = (ImageView) findViewById(R.id.imageViewRight);

			// These are two separate instances of the same animation resource, so onAnimationEnd
			// can tell them apart by identity.
			animRight = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.load_anim);
			animLeft = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.load_anim);

			left_anim_layout = (LinearLayout) findViewById(R.id.left_anim_layout);
			right_anim_layout = (LinearLayout) findViewById(R.id.right_anim_layout);

			animRight.setAnimationListener(this);
			animLeft.setAnimationListener(this);
			imageRight.startAnimation(animRight);

			errorTextView=(TextView)findViewById(R.id.errorTextView);
			errorTextView.setVisibility(View.INVISIBLE);

			retryButton_flame=(ImageButton)findViewById(R.id.retryButton_flame);
			retryButton_circle=(ImageButton)findViewById(R.id.retryButton_circle);
			retryButton_flame.setVisibility(View.INVISIBLE);
			retryButton_circle.setVisibility(View.INVISIBLE);

			retryButton_circle.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					handler.removeCallbacks(runnable);
					errorTextView.setVisibility(View.INVISIBLE);

					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_button);
					// The spin stops only at clearAnimation in a failure path.
					animation.setRepeatCount(Animation.INFINITE);
					retryButton_circle.startAnimation(animation);
					retryButton_circle.setEnabled(false);

					// This run allows only one check, but with no network it still sleeps
					// waitingTimeInMiliseconds before the failure UI comes back.
					new CommonAsync().execute(1);
				}
			});

			MainApplication.getScreenDimensions(this);
			MainApplication.getScreenTextSize(this);

			// The first run allows three checks. With no network that means three 3 s sleeps,
			// about 9 s, before the retry button appears.
			new CommonAsync().execute(3);
		}catch(Exception e){
			CustomAlertDialog alertDialog = new CustomAlertDialog(this,CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();	
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		try{
			super.onWindowFocusChanged(hasFocus);

			if (hasFocus) {
				LinearLayout.LayoutParams abParam=(LinearLayout.LayoutParams)retryButton_flame.getLayoutParams();
				// Makes both buttons square at a tenth of the screen width, e.g. 1080 px gives 108
				// × 108. Both buttons get the same LayoutParams object.
				abParam.width=FormObject.getInstance().getScreenWidth()/10;
				abParam.height=abParam.width;
				retryButton_flame.setLayoutParams(abParam);
				retryButton_circle.setLayoutParams(abParam);
			}
		}catch(Exception e){

		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// When the right animation ends the left one starts, and when the left ends the right
		// restarts, so the two images keep alternating in a loop.
		if(animation.equals(animRight)){
			imageLeft.setVisibility(View.VISIBLE);
			imageLeft.startAnimation(animLeft);
		}else{
			imageRight.startAnimation(animRight);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}


	/**
	 * params[0] is the maximum number of network checks, and it is returned unchanged. networkOk
	 * is static, so each run starts it at false.
	 */
	public class CommonAsync extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params){

			try{
				int retryCount=0;
				networkOk=false;

				// Trace with params[0] = 3 and a network that appears on the second check: the
				// first pass fails and sleeps, and the second sets networkOk and jumps retryCount
				// to 3, ending the loop. A failed check always sleeps, including the last one.
				while(retryCount<params[0]){
					retryCount++;

					if(!NetworkCheck.isNetworkAvailable(getApplicationContext())){

						try {
							Thread.sleep(waitingTimeInMiliseconds);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}else{
						networkOk=true;
						retryCount=params[0];
					}
				} 
			}catch(Exception e){
			}

			return params[0];
		}

		@Override
		protected void onPostExecute(Integer retryCount) {
			try{
				if(networkOk){
					// Any connected type other than Wi-Fi, mobile data for instance, gets the
					// toast and turns on the extra hold in SplashAsync.
					if(NetworkCheck.getNetworkType(SplashActivity.this)!=(ConnectivityManager.TYPE_WIFI))
					{
						Toast.makeText(SplashActivity.this, R.string._enable_wi_fi_info_message, Toast.LENGTH_LONG).show();
						showWiFiInfoMessage=true;
					}
					
					isFacebookLoggedIn = false;
					// The false argument opens a cached session without showing login UI. The
					// callback only ever sets the flag to true, and SplashAsync reads it in its
					// onPostExecute, so a session not yet opened by then routes to
					// InitLoginActivity.
					Session.openActiveSession(SplashActivity.this, false, new Session.StatusCallback() {
						
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							if (state.isOpened()) {
								isFacebookLoggedIn = true;
								FormObject.getInstance().setFbLoginStatus(true);
							}
						}
					});
					
					new SplashAsync().execute();
				}else{
					
					left_anim_layout.setVisibility(View.INVISIBLE);
					right_anim_layout.setVisibility(View.INVISIBLE);
					retryButton_circle.setEnabled(true);	
					retryButton_circle.setVisibility(View.VISIBLE);
					retryButton_circle.clearAnimation();
					
					errorTextView.setVisibility(View.VISIBLE);
					retryButton_flame.setVisibility(View.INVISIBLE);
					showWiFiInfoMessage = false;
					handler.removeCallbacks(runnable);
				}
			}catch(Exception e){
				CustomAlertDialog alertDialog = new CustomAlertDialog(SplashActivity.this,CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
				alertDialog.setTitleText(getString(R.string.what_the_duck_));
				alertDialog.show();
			}
		}
	}

	public class SplashAsync extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String errorMessage=null;
			initSuccess=false;

			try{		
				HTTPManager httpmanager = new HTTPManager(SplashActivity.this);
				ResponseDataModel responseModel = httpmanager.getInitServiceData();
				// Only an error with no data counts as a failure here. An error that still carries
				// responseData goes on to mapping and can succeed, though then without the Wi-Fi
				// hold.
				if(responseModel.isError && responseModel.responseData==null){
					//No data retrieved and error occured
					errorMessage=responseModel.errorMessage;	
				}else{
					//JSON response model converted to general data model
					if(ModelMapper.getGeneralDataModel(responseModel) == null ){//Error in parsing data from JSON
						errorMessage=getString(R.string.error_jsonexception);
					}else{//data retrieved successfully.
						// Static, so each run starts it at false above.
						initSuccess=true;						
						MainApplication.foSaveChanges(SplashActivity.this);
					
						if(!responseModel.isError && showWiFiInfoMessage){
							try {
								Thread.sleep(waitingTimeInMiliseconds);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

			} catch (Exception e) {
				// If the exception comes after initSuccess is set, for example from foSaveChanges,
				// the flag stays true. onPostExecute then still navigates and this message is not
				// shown.
				errorMessage=getString(R.string.error_general);
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String data) {
			try{
				if(initSuccess){
					Intent i;
					if(isFacebookLoggedIn){
						i = new Intent(SplashActivity.this, RadioPlayerActivity.class);
					} else{
						i = new Intent(SplashActivity.this, InitLoginActivity.class);
					}

					startActivity(i);
					// finish() removes the splash from the back stack, so Back from the next
					// screen does not return here.
					finish();
				}else{

					left_anim_layout.setVisibility(View.INVISIBLE);
					right_anim_layout.setVisibility(View.INVISIBLE);
					retryButton_circle.setEnabled(true);	
					retryButton_circle.setVisibility(View.VISIBLE);
					retryButton_circle.clearAnimation();
					errorTextView.setText(R.string.splash_retry);
					errorTextView.setVisibility(View.VISIBLE);
					retryButton_flame.setVisibility(View.INVISIBLE);
					showWiFiInfoMessage = false;
					handler.removeCallbacks(runnable);
					Thread.sleep(300);

					// Data is null when no message reached here, for example when
					// responseModel.errorMessage was null. The dialog then shows the general error
					// text.
					if (data == null || data.equals("")) {
						data = getString(R.string.error_general);
					}

					CustomAlertDialog alertDialog = new CustomAlertDialog(SplashActivity.this,CusAlrtBtnTypes.OK,CusAlrtIconTypes.WIZERD);
					alertDialog.setTitleText(data);
					alertDialog.show();
				}
			}catch(Exception e){
				CustomAlertDialog alertDialog = new CustomAlertDialog(SplashActivity.this,CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
				alertDialog.setTitleText(getString(R.string.what_the_duck_));
				alertDialog.show();

			}
		}	
	}
}
