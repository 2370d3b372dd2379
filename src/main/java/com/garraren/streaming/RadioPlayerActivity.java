/*
 * Runs the radio player screen. It sends player commands to MyMediaPlayerService as broadcasts on
 * MyMediaPlayer.SVC_NOTIFICATION, each carrying a MyMediaPlayerServiceNotifyStatus ordinal. It
 * updates its buttons and labels from status broadcasts on MyMediaPlayer.ACT_NOTIFICATION, handled
 * by a receiver that is registered in onResume and unregistered in onPause. Player state comes
 * from static MyMediaPlayer getters, and app data lives in the FormObject singleton, which is
 * saved through MainApplication.foSaveChanges. When FormObject's one-time flag is false, onResume
 * starts FacebookAsync and SyncDataAsync, which fetch profile, date-time, show and event data off
 * the UI thread. A background thread started in onCreate polls now-playing song data while the
 * player plays and passes it to the UI thread through npdm_one and updateUi.
 */
package com.garraren.streaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.widget.LoginButton;
import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.application.MySlidingPaneLayout;
import com.garraren.streaming.comm.HTTPManager;
import com.garraren.streaming.exception.ExceptionHandler;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.mediaplayer.MediaPlayerStatus;
import com.garraren.streaming.mediaplayer.MyMediaPlayer;
import com.garraren.streaming.mediaplayer.MyMediaPlayerActivityNotifyStatus;
import com.garraren.streaming.mediaplayer.MyMediaPlayerService;
import com.garraren.streaming.mediaplayer.MyMediaPlayerServiceNotifyStatus;
import com.garraren.streaming.model.EventsDataModel;
import com.garraren.streaming.model.ModelMapper;
import com.garraren.streaming.model.NowPlayingDataModel;
import com.garraren.streaming.model.OurShowsDataModel;
import com.garraren.streaming.model.ResponseDataModel;

import java.util.List;

/**
 * Views in the player area are found in onCreate, while those in the pane2 fragment and the top
 * panel are found in onResume, so those fields are null until the first onResume;
 * onWindowFocusChanged sizes them afterwards.
 */
public class RadioPlayerActivity extends FragmentActivity {
	
	static boolean isFirstTime = true;
	
	TextView nowPlayingInfo1;
	TextView nowPlayingInfo2;
	TextView nowPlayingInfo_screenname;
	
	ToggleButton playButton;
	ToggleButton hdButton;
	ImageView albumart_image;
	ImageView playbtn_loadingcircle;
	
	LinearLayout linear_topcontainer;
	LinearLayout nowPlayingWhiteLine;
	LinearLayout linear_nowplayingcontainer_;
	LinearLayout linear_orangelinecontainer;
	LinearLayout bottom_view_top_wrapper;
	LinearLayout bottom_view_bottom;
	LinearLayout linear_albumartcontainer;
	LinearLayout topPanel_left;
	LinearLayout topPanel_right_inner_down;
	
	LoginButton fbLoginButton;
	
	ImageView roundfb_profilepic;
	ImageView roundfb_profilepic_circle;
	ImageView albumart_bg;
	/**
	 * Blink set for the HD button: the HD click handler starts it, and its end listener keeps it
	 * looping while stopAnimation is true.
	 */
	AnimationSet	animation;
	/**
	 * One-shot fade in and out played on the blue powered-by icon each time the gray icon is
	 * tapped.
	 */
	AnimationSet	animationp;
	/**
	 * A new receiver is built and registered on every onResume and unregistered in onPause, so
	 * status broadcasts reach this screen only while it is in the foreground.
	 */
	BroadcastReceiver br_commonReceiver;
	/**
	 * Created in onCreate on the main thread, so delayed stop tasks posted to it run on the UI
	 * thread.
	 */
	private Handler handler;
	/**
	 * Holds the last stop task posted by timerToStopPlayback so that a new timer or a play press
	 * can cancel it with removeCallbacks.
	 */
	Runnable runnable;
	/**
	 * Delay in ms between a pause and the automatic player reset; with 5000, a pause left alone
	 * for five seconds resets the player.
	 */
	int timerToStopPlayback = 5000;
	/**
	 * While true, the HD blink restarts whenever it ends; stopLoading sets it to false, which lets
	 * the blink stop after its current cycle.
	 */
	boolean stopAnimation = true;
	/**
	 * Only a starting value: onWindowFocusChanged and FacebookAsync recompute it as 60 percent of
	 * topPanel_left's width, e.g. 500 px gives 300.
	 */
	int profilePicWidth = 400;
	/**
	 * Interval in ms the polling thread waits between checks while nothing is playing.
	 */
	int playBtnClickCheck = 5000;
	/**
	 * Interval in ms between now-playing requests while the polling thread waits for a song name
	 * or a song change.
	 */
	int nowPlayingSyncTimer = 5000;
	/**
	 * Set in onDestroy, which also interrupts nowPlayingThread, so that this screen's polling
	 * thread ends.
	 */
	volatile boolean isScreenDestroyed = false;
	/**
	 * Set by nowPlayingPolling; onDestroy interrupts it to wake it from Thread.sleep.
	 */
	Thread nowPlayingThread;
	/**
	 * Latest now-playing result; the polling thread writes it and the runnable that updateUi posts
	 * to the UI thread reads it.
	 */
	NowPlayingDataModel npdm_one;
	ImageView powered_by_blue_icon;
	ImageView powered_by_gray_icon;
	TextView textView_firstname;
	TextView textView_welcome;
	TextView errorTextView;
	Animation rotation;
	Animation rotation_;
	Animation playerLineAnimation1;
	ImageView playerLine1;
	MySlidingPaneLayout mPane;
	LinearLayout linear_nowplayingcontainer;
	LinearLayout linear_bottomcontainer;
	LinearLayout loading_wrapper;
	ImageView retryButton_circle;
	ImageButton retryButton_flame;
	Button btnMenu;
	Button homebtn;
	/**
	 * Appended to "Welcome " by stopPlayerUiReset; empty at start and set to a single space once a
	 * Facebook name has been shown.
	 */
	String username;
	/**
	 * When activity is onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		// Any failure while building the screen, including a missing view, lands in the catch
		// below, which only shows an error dialog and leaves the screen partly set up.
		try {
		
		
			super.onCreate(savedInstanceState);
			// Installed after super.onCreate; it replaces the process-wide default handler, so
			// uncaught exceptions on threads without their own handler go to ExceptionHandler.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
			setContentView(R.layout.final_radio_player);
			username ="";
		    mPane = (MySlidingPaneLayout) this.findViewById(R.id.pane);
		    // 100 << 24 is an ARGB color with alpha 100 of 255 and zero RGB, so a translucent
		    // black fade covers the panel as it slides.
		    mPane.setSliderFadeColor(100 << 24);
		    mPane.setParallaxDistance(100);
		    mPane.setShadowResource(R.drawable.slidingpane_line);
			// The fragments are registered under the tags pane1 and pane2; onResume finds pane2 by
			// its tag to reach the retry button, error text, menu button and album art background.
			getSupportFragmentManager().beginTransaction().add(R.id.pane1, new MainMenuFragment(),"pane1").commit();
			getSupportFragmentManager().beginTransaction().add(R.id.pane2, new AlbumArtFragment(),"pane2").commit();
	
		
		
		
		
			playButton= (ToggleButton) findViewById(R.id.toggleplaybutton);
			hdButton= (ToggleButton) findViewById(R.id.togglehdbutton);
		
			playbtn_loadingcircle = (ImageView) findViewById(R.id.playbtn_loadingcircle);
			
			nowPlayingWhiteLine= (LinearLayout) findViewById(R.id.nowPlayingWhiteLine);
			linear_nowplayingcontainer_= (LinearLayout) findViewById(R.id.linear_nowplayingcontainer_);
			linear_bottomcontainer= (LinearLayout) findViewById(R.id.linear_bottomcontainer);
			playerLine1= (ImageView) findViewById(R.id.playerline);
	
			powered_by_gray_icon= (ImageView) findViewById(R.id.powered_by_gray_icon);
			powered_by_blue_icon= (ImageView) findViewById(R.id.powered_by_blue_icon);
			// ImageView.setAlpha takes 0 to 255, so 48 draws the gray icon faintly.
			powered_by_gray_icon.setAlpha(48);
		
			albumart_image= (ImageView) findViewById(R.id.albumart_image);
			nowPlayingInfo1 =(TextView)findViewById(R.id.nowPlayingInfo_one);
			nowPlayingInfo2 =(TextView)findViewById(R.id.nowPlayingInfo_two);
			nowPlayingInfo_screenname =(TextView)findViewById(R.id.nowPlayingInfo_screenname);
			nowPlayingInfo1.setTextSize(FormObject.getInstance().getTextSize());
			nowPlayingInfo2.setTextSize(FormObject.getInstance().getTextSize());
			// The screen-name label is 5 units larger than the shared text size, e.g. 20 becomes
			// 25.
			nowPlayingInfo_screenname.setTextSize(FormObject.getInstance().getTextSize()+5);
			handler = new Handler();
		
		
		
		int animValp = MainApplication.ANIME_DURATION_POWBY;
		Animation fadeInp = new AlphaAnimation( 0.0f , 1.0f );
        fadeInp.setInterpolator(new AccelerateInterpolator());
        fadeInp.setDuration(animValp);
        Animation fadeOutp = new AlphaAnimation( 1.0f, 0.0f );
        fadeOutp.setInterpolator(new DecelerateInterpolator());
        // Fade-out starts where fade-in ends, so one run lasts twice ANIME_DURATION_POWBY; if that
        // were 1000, the icon would fade in for 1 s and out for 1 s.
        fadeOutp.setStartOffset(fadeInp.getStartOffset() + fadeInp.getDuration());
        fadeOutp.setDuration(animValp);
        animationp = new AnimationSet(false );
        animationp.addAnimation(fadeInp);
        animationp.addAnimation(fadeOutp);
        // Plays once per start; tapping the gray icon replays it.
        animationp.setRepeatCount(0);
         powered_by_blue_icon.setAnimation(animationp);
         animationp.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			 
        		// While the set runs, the gray icon is disabled so taps cannot restart the fade;
        		// onAnimationEnd hides the blue icon again and re-enables the gray one.
        		powered_by_blue_icon.setAlpha(192);
        		powered_by_gray_icon.setEnabled(false);	 
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 
        		 powered_by_blue_icon.setAlpha(0);
        		 powered_by_gray_icon.setEnabled(true);
			}
		});
        powered_by_gray_icon.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				animatePoweredByIcon();
			}
		});
		
		
		
		// Holds R.anim.blink, which startLoading plays on the loading circle; the listener makes
		// the circle visible when the animation starts.
		rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
		rotation.setAnimationListener(new Animation.AnimationListener() { 
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				playbtn_loadingcircle.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {} 
		});
		// Spins forever on the retry button while a sync runs; it stops only when clearAnimation
		// is called on the sync's failure or success path.
		rotation_ = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_button);
		rotation_.setRepeatCount(Animation.INFINITE);
		/* Start Service For Media Player */
		Intent serviceIntent = new Intent(getApplicationContext(), MyMediaPlayerService.class);   
		// Started here, before the screen broadcasts any player command on SVC_NOTIFICATION.
		startService(serviceIntent);
		
		
		int animVal = MainApplication.ANIME_DURATION;
		Animation fadeIn = new AlphaAnimation( 0.0f , 1.0f );
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(animVal);
        Animation fadeOut = new AlphaAnimation( 1.0f, 0.0f );
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // Fade-in runs from 0 to animVal and fade-out from animVal to twice animVal, because
        // fade-out is offset by one duration; the order of the addAnimation calls does not change
        // this timing.
        fadeOut.setStartOffset(animVal);
        fadeOut.setDuration(animVal);
        animation = new AnimationSet(false );
        animation.addAnimation(fadeOut);
        animation.addAnimation(fadeIn);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        // HD starts checked on each create; onResume only ever checks it and never unchecks it.
        hdButton.setChecked(true);
		hdButton.setAnimation(animation);

	animation.setAnimationListener(new Animation.AnimationListener() { 
		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Restarting on end keeps the HD button blinking during a quality switch until
			// stopLoading clears stopAnimation.
			if(stopAnimation)
	    	{		        		    	
		        animation.reset();
		        animation.startNow();
	    	}
		} 
	});
		playerLineAnimation1= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.player_line_right_to_left_1);
		// Detaches the blink set, so the HD button stays still until a click starts it.
		hdButton.clearAnimation();
		
		// One polling thread is started per onCreate; it ends at onDestroy.
		nowPlayingPolling(); 
		} catch(Exception e1) {
			// On failure only a dialog is shown; if the failure came before nowPlayingPolling, no
			// polling thread is started.
			isFirstTime=false;
			 CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
		        alertDialog.setTitleText(getString(R.string.what_the_duck_));
		        alertDialog.show();			
		}
		
		}

	/**
	 * Called from the gray icon's click listener; restarts animationp on the blue icon.
	 */
	private void animatePoweredByIcon()
	{	
		 powered_by_blue_icon.startAnimation(animationp);
	}
	
	/**
	 * Check window is focused
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	 
		// Runs whenever the window gains focus, after layout, so getHeight and getWidth return
		// measured sizes; it also runs again, for example after a dialog closes.
		try
		{
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
		{
			//Handles size of the play button, progress bar,profile picture, facebook login button.
			//Loading Progress bar size is as that of play button
			int bot_height = linear_bottomcontainer.getHeight(); // LinearLayout which encapsulates player buttons
			// The play button and its loading circle share one size, 1.5 times the bottom bar
			// height: a 100 px bar gives 150 × 150.
			int playBtnSize = (int)(bot_height * 1.5);
			//Play Button
			RelativeLayout.LayoutParams pParam =(RelativeLayout.LayoutParams)playButton.getLayoutParams();
			pParam.height = playBtnSize;
			pParam.width=playBtnSize;
			playButton.setLayoutParams(pParam);
			//Play Button Loading Progress bar
			RelativeLayout.LayoutParams plParam =(RelativeLayout.LayoutParams)playbtn_loadingcircle.getLayoutParams();
			plParam.height = playBtnSize;
			plParam.width=playBtnSize;
			playbtn_loadingcircle.setLayoutParams(plParam);
			//Profile picture
			profilePicWidth = topPanel_left.getWidth();
			// The circle is 60 percent of the left panel width and the picture is 95 percent of
			// that: a 500 px panel gives a 300 px circle and a 285 px picture.
			profilePicWidth = (int)(profilePicWidth*0.6);
			RelativeLayout.LayoutParams profilePicParams =(RelativeLayout.LayoutParams)roundfb_profilepic.getLayoutParams();
			profilePicParams.height = (int)(profilePicWidth - profilePicWidth*0.05);
			profilePicParams.width = (int)(profilePicWidth - profilePicWidth*0.05);
			roundfb_profilepic.setLayoutParams(profilePicParams);
			//Profile Progress Bar
			RelativeLayout.LayoutParams profilePicCircleParams =(RelativeLayout.LayoutParams)roundfb_profilepic_circle.getLayoutParams();
			profilePicCircleParams.height = profilePicWidth;
			profilePicCircleParams.width=profilePicWidth;
			roundfb_profilepic_circle.setLayoutParams(profilePicCircleParams);
			//Facebook Login Button
			int fbLoginBtnWidth = (int)(topPanel_right_inner_down.getWidth() * 0.4);
			LinearLayout.LayoutParams fbLoginBtnParams =(LinearLayout.LayoutParams)fbLoginButton.getLayoutParams();
			fbLoginBtnParams.width = fbLoginBtnWidth;
			fbLoginBtnParams.height = fbLoginBtnWidth/3;
			fbLoginButton.setLayoutParams(fbLoginBtnParams);
			//Home btn
			LinearLayout.LayoutParams homeBtnParams =(LinearLayout.LayoutParams)homebtn.getLayoutParams();
			homeBtnParams.width = fbLoginBtnWidth;
			homeBtnParams.height = fbLoginBtnWidth/3;
			homebtn.setLayoutParams(homeBtnParams);
			// The error text is half the shared text size, truncated to int: 25 gives 12.
			int size = (int)(FormObject.getInstance().getTextSize()*0.5);
			//Handling of Error Textview
			if(errorTextView!=null)
			{
			errorTextView.setTextSize(size);
			}

			// Logged in: shows the first space-separated word of the Facebook name and the stored
			// picture bytes, rounded; with no bytes, the default picture is rounded instead.
			if(FormObject.getInstance().getFbLoginStatus())
			{
				fbLoginButton.setBackgroundResource(R.drawable.menufblogoutbutton);
				if(	FormObject.getInstance().getFbName() != null &&  !FormObject.getInstance().getFbName().equals(""))
				{
				textView_firstname.setText(FormObject.getInstance().getFbName().split(" ")[0]);
				// Sets username to one space, which stopPlayerUiReset appends to the welcome text.
				username = " ";
				}
				if(	FormObject.getInstance().getFbProfilePicture() == null)
		    	{
		    		Bitmap default_bm = BitmapFactory.decodeResource(getResources(),R.drawable.default_profile_pic);
		    		roundfb_profilepic.setImageBitmap(MainApplication.getRoundedRectBitmap(this,default_bm,true));
		    	}
		    	else
		    	{
			    	Bitmap convImg = MainApplication.getByteArrToBitmap(FormObject.getInstance().getFbProfilePicture());
			    	Bitmap img1 = MainApplication.getRoundedRectBitmap(this,convImg,true);
			    	roundfb_profilepic.setImageBitmap(img1);
		    	}
			}
			else
			{
				// Logged out: shows the login background, the stranger label and the default
				// picture.
				fbLoginButton.setBackgroundResource(R.drawable.menufbloginbutton);
				textView_firstname.setText(R.string.stranger);
				Bitmap default_bm = BitmapFactory.decodeResource(getResources(),R.drawable.default_profile_pic);
				roundfb_profilepic.setImageBitmap(MainApplication.getRoundedRectBitmap(this,default_bm,true));
			}
			
			textView_welcome.setTextSize(FormObject.getInstance().getTextSize()); 
			textView_firstname.setTextSize(FormObject.getInstance().getTextSize()); 
		}
		}
		 catch(Exception e) {
		 	
			 // Any failure while sizing or filling the panel shows the generic error dialog.
			 CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
		        alertDialog.setTitleText(getString(R.string.what_the_duck_));
		        alertDialog.show();
		 }	
		}
	
	/**
	 * When activity on pause
	 */
	@Override
	protected void onPause() {
	
		// Order: background flag, then the status bar notification request, then removal of the
		// receiver; a throw at any step is swallowed and skips the later steps.
		try { 
			 
		super.onPause();
		MyMediaPlayer.setIsPlayerOnBackground(true);
		startNotificationOnStatusBar();
		// Pairs with the registration in onResume; broadcasts sent while paused are not received,
		// and onResume rebuilds the UI from MyMediaPlayer's status instead.
		unregisterReceiver(br_commonReceiver); 
		
		} catch(Exception e) {
		
	 	 
		}
	}
	
	/**
	 * When activity on resume
	 */
	@Override
	protected void onResume() {
	
		 
		try {
		super.onResume();
		// Registers a fresh receiver before reading player status, so any change after this point
		// arrives as a broadcast.
		MyMediaPlayer.setIsPlayerOnBackground(false);
		myMediaPlayerServiceCallbacks();
		if(MyMediaPlayer.isPlaying()) {
			playbtn_loadingcircle.setVisibility(View.VISIBLE);
		}
	
		
	   
		// Removes the notification that onPause asked the service to show.
		stopNotificationOnStatusBar(); 
		// pane2 is the AlbumArtFragment added in onCreate; if its view is not available, the
		// NullPointerException goes to the catch below, which resets the player UI.
		View viewAlbumArt = getSupportFragmentManager().findFragmentByTag("pane2").getView();
    	loading_wrapper = (LinearLayout) viewAlbumArt.findViewById(R.id.loading_wrapper);
	    errorTextView = (TextView) viewAlbumArt.findViewById(R.id.errorTextView);
	    btnMenu = (Button) viewAlbumArt.findViewById(R.id.btnMenu);
	    albumart_bg = (ImageView) viewAlbumArt.findViewById(R.id.albumart_bg);
	    retryButton_flame = (ImageButton) viewAlbumArt.findViewById(R.id.retryButton_flame);
		retryButton_circle = (ImageButton) viewAlbumArt.findViewById(R.id.retryButton_circle);
	    // Retry stays disabled until a sync fails; the failure paths of syncData and SyncDataAsync
	    // enable the circle.
	    if(retryButton_flame!=null) {retryButton_flame.setEnabled(false);}
	    if(retryButton_circle!=null) {retryButton_circle.setEnabled(false);}
		roundfb_profilepic = (ImageView)findViewById(R.id.roundfb_profilepic);
		roundfb_profilepic_circle = (ImageView)findViewById(R.id.roundfb_profilepic_circle);
		topPanel_left = (LinearLayout)findViewById(R.id.topPanel_left);
		fbLoginButton = (LoginButton)findViewById(R.id.fbLoginButton);  
		topPanel_right_inner_down = (LinearLayout)findViewById(R.id.topPanel_right_inner_down);
		textView_firstname = (TextView)findViewById(R.id.textView_firstname);
		textView_welcome = (TextView)findViewById(R.id.textView_welcome);
		homebtn = (Button)findViewById(R.id.homebtn);
	    
	    // FormObject's one-time flag gates the sync: it is set before the sync starts and cleared
	    // by each failure path, so the next onResume tries again. On success SyncDataAsync sets it
	    // again, so later resumes skip the sync.
	    if(!FormObject.getInstance().getIsOneTimeExecuted())
	    {
	    	FormObject.getInstance().setIsOneTimeExecuted(true);
	   ///////// RETRY BUTTON////////
		retryButton_circle.setOnClickListener(new View.OnClickListener() {
			// Each retry starts the spinner, disables the button, hides the error text and then
			// starts both tasks again.
			@Override   public void onClick(View v) {
				
				retryButton_circle.startAnimation(rotation_);
				retryButton_circle.setEnabled(false);
				errorTextView.setVisibility(View.GONE);
				Log.e("retry","onclick executing");
				syncData();
			}});
		    
		
	    syncData();
	    } 
		
	    
		// The status checks below are separate ifs, not else-ifs; when more than one matches, such
		// as BUFFERING while isPlaying is true, each later one overrides the UI set by the
		// earlier.
		if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PLAYING || MyMediaPlayer.getMediaPlayerInstance().isPlaying()) {
			 playButton.setChecked(true);
		}
		 
		if(MyMediaPlayer.getIsHDOn()) {
			hdButton.setChecked(true);
		}
		 
		// Buffering keeps both buttons clickable so the user can still stop.
		if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.BUFFERING) {

			startLoading();
			playButton.setChecked(true); 
			playButton.setClickable(true);
			hdButton.setClickable(true);
			nowPlayingInfo1.setText(R.string.bufferring_);
			playbtn_loadingcircle.setVisibility(View.INVISIBLE);
			playerLine1.clearAnimation();
			nowPlayingInfo2.setText("");
		}
		
		// Preparing blocks both buttons until ON_PREPARED or another status broadcast calls
		// stopLoading.
		if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PREPARING) {

			startLoading();
			playButton.setChecked(true);
			playButton.setClickable(false);
			hdButton.setClickable(false);
			nowPlayingInfo1.setText(R.string.preparing_);
			playerLine1.clearAnimation();
			nowPlayingWhiteLine.setVisibility(View.INVISIBLE);
			nowPlayingInfo2.setText("");
		}

		if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PLAYING || MyMediaPlayer.getMediaPlayerInstance().isPlaying()) {

			// stopLoading unchecks the play button, so it is checked again right after.
			stopLoading();
			playButton.setChecked(true);
		}
		
		if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED) {
			 
			// stopLoading leaves the play button unchecked, which matches a paused player.
			stopLoading();
			nowPlayingInfo1.setText(R.string.paused);
			playerLine1.clearAnimation();
			playbtn_loadingcircle.setVisibility(View.INVISIBLE);
			nowPlayingWhiteLine.setVisibility(View.INVISIBLE);
			nowPlayingInfo2.setText("");
			
		}

		// FORCE_PAUSED, RESETED and RELEASED all return to the welcome state with no album art.
		if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.FORCE_PAUSED) {

			stopLoading();
			stopPlayerUiReset();
		}
	
		if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RESETED) {
			 
			stopLoading();
			stopPlayerUiReset();
		}
		
		if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RELEASED) {
			 
			stopLoading();
			stopPlayerUiReset();
		}
		
		 
		}
		catch (Exception e1) {
			
			// On any failure the UI falls back to the stopped state before the dialog is shown.
			stopLoading();
			stopPlayerUiReset();	 
			CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
		    alertDialog.setTitleText(getString(R.string.what_the_duck_));
		    alertDialog.show();
		} 
		
	}

	/**
	 * Starts the profile task and then the data task; each reports through its own onPostExecute
	 * on the UI thread. The catch covers only failures to start them.
	 */
	private void syncData()
	{
		try
		{
		FacebookAsync asy = new FacebookAsync();
        asy.execute();
	    SyncDataAsync syncAsyncTask = new SyncDataAsync();
	    syncAsyncTask.execute();
		}
		catch (Exception e){
	        // A failure to start gets the same recovery as a failed sync: pane locked, spinner
	        // stopped, error and retry shown, one-time flag cleared.
	        FormObject.getInstance().setIsSlidingPaneLayoutSlidable(false);
	        retryButton_circle.clearAnimation();
	        errorTextView.setVisibility(View.VISIBLE);
	        retryButton_circle.setEnabled(true);
	        FormObject.getInstance().setIsOneTimeExecuted(false);
	        CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.BIRD);
	        alertDialog.setTitleText(getString(R.string.error_sync_issue));
	        alertDialog.show();
		}
	}
	
	/**
	 * Runs on FacebookAsync's background thread. It returns true only when the server's answer
	 * maps to a login model, after which FormObject is saved; an error with no data, a null
	 * mapping or any exception gives false.
	 */
	private boolean sendFacebookDataToTNL()
    {
    	HTTPManager httpmanager;
    	ResponseDataModel responseModel=null;
    	try 
		{
			boolean result = false;
			httpmanager = new HTTPManager(this);
			responseModel = httpmanager.sendFacebookUserData();
			// An error flag alone does not stop it: an error response that still carries data goes
			// on to the mapping.
			if(responseModel.isError && responseModel.responseData == null)
			{
				return result;
			}
			if(ModelMapper.getLoginDataModel(responseModel) == null)
			{
				
				return result;
			}
			else
			{
				MainApplication.foSaveChanges(RadioPlayerActivity.this);
				result = true;
			}
			
			return result;
		}
		catch (Exception e)
		{
			return false;
		}		
    }
	
	/**
	 * Runs on SyncDataAsync's background thread and returns the response model with isError set
	 * when any step fails; the caller checks that flag.
	 */
	private ResponseDataModel getOurShowsData()
    {
    	HTTPManager httpmanager;
    	ResponseDataModel responseModel=null;
    	try 
		{
			boolean result = false;
			httpmanager = new HTTPManager(this);
			responseModel = httpmanager.getOurShowsData();
			if(responseModel.isError && responseModel.responseData == null) 
			{
				return responseModel;
			}
			List<OurShowsDataModel> showData = ModelMapper.getShowsDataModel(responseModel);
			if(showData == null) 
			{	
				responseModel.isError = true;
				responseModel.errorMessage = getString(R.string.error_sync_issue);
				return responseModel;
			}
			else 
			{
				result = true;
				List<OurShowsDataModel> showDataWithImgs = httpmanager.downloadOurShowsImages(RadioPlayerActivity.this, showData);
				// The sync fails when any show with a non-empty imageLink has no downloaded image;
				// e.g. of three shows, if the second has a link but a null image, the loop stops
				// there, nothing is stored and the error message is set.
				for(OurShowsDataModel ourShowsDataModel :showDataWithImgs)		
				{
					if(ourShowsDataModel.imageLink != null && !ourShowsDataModel.imageLink.equals("") && ourShowsDataModel.image ==null)
					{
						result = false;
						break;
					}
				}
				if(result)
				{	
					// Only a complete set, with every linked image present, replaces the stored
					// shows, clears the shows update flag and is saved.
					FormObject.getInstance().setShowsData(showDataWithImgs);
					FormObject.getInstance().setUpdateArrayItemShow(false);
					MainApplication.foSaveChanges(RadioPlayerActivity.this);
				}
			}
			if(!result)
			{
				responseModel.isError = true;
				responseModel.errorMessage = getString(R.string.error_sync_issue);
			}
		}
		catch (Exception e)
		{
			responseModel.isError = true;
			responseModel.errorMessage = getString(R.string.error_sync_issue);
		}
		return responseModel;
    }
	
	/**
	 * Follows the same steps as getOurShowsData for events: fetch, map, download images, and store
	 * only when every linked image has arrived.
	 */
	private ResponseDataModel getEventsData()
    {
    	HTTPManager httpmanager;
    	ResponseDataModel responseModel=null;
    	try 
		{
			boolean result=false;
			httpmanager = new HTTPManager(this);
			responseModel = httpmanager.getEventsData();
			if(responseModel.isError && responseModel.responseData == null) 
			{
				return responseModel;
			}
			List<EventsDataModel> eventsData = ModelMapper.getEventsDataModel(responseModel);
			if(eventsData == null) 
			{	
				responseModel.isError = true;
				responseModel.errorMessage = getString(R.string.error_sync_issue);
				return responseModel;
			} 
			else
			{
				result = true;
			  	List<EventsDataModel> eventDataWithImgs = httpmanager.downloadEventsImages(RadioPlayerActivity.this, eventsData);
			  	for(EventsDataModel eventDataModel :eventDataWithImgs)		
			  	{
			  		if(eventDataModel.imageLink != null && !eventDataModel.imageLink.equals("") && eventDataModel.image ==null)
					{
						result = false;
						break;
					}
			  	}
			  	if(result)
			  	{
					FormObject.getInstance().setEventsData(eventDataWithImgs);
					FormObject.getInstance().setUpdateArrayItemEvents(false);
					MainApplication.foSaveChanges(RadioPlayerActivity.this);
			  	}
			  	
			}
			if(!result)
			{
				responseModel.isError = true;
				responseModel.errorMessage = getString(R.string.error_sync_issue);
			}
		}
		catch (Exception e)
		{
			responseModel.isError = true;
			responseModel.errorMessage = getString(R.string.error_sync_issue);
		}
		return responseModel; 
    }
	
	/**
	 * Called from the polling thread. It returns a fresh NowPlayingDataModel when the response is
	 * an error with no data or when any step throws; a null mapping also ends there, because
	 * reading albumArtImageLink on it throws.
	 */
	private NowPlayingDataModel getNowPlayingData()
    {
    	HTTPManager httpmanager;
    	ResponseDataModel responseModel=null;
    	NowPlayingDataModel model;
		  try {
	    	
		      httpmanager = new HTTPManager(this);
			  responseModel = httpmanager.getNowPlayingData();
			  
			  if(responseModel.isError && responseModel.responseData == null) { 
				
				  model = new NowPlayingDataModel(); 
			  
			  } else {
				 
				  model = ModelMapper.getNowPlayingDataModel(responseModel);
				    	
	    		  if(model.albumArtImageLink != null) {
	    			  // The return value is ignored; updateUi draws whatever album art FormObject
	    			  // holds.
	    			  httpmanager.downloadAlbumArtImage(RadioPlayerActivity.this,model.albumArtImageLink);  
	    		  } 
	    	}
			  
			  
			  
	     } catch (Exception e){
	    	 
	    	  model = new NowPlayingDataModel();
	       	  
	    }
	    return model;
    }
	
	/**
	 * ModelMapper.getDateTimeDataModel returns whether it applied the data; only a true result is
	 * saved, and a false result turns the response into an error with the sync message.
	 */
	private ResponseDataModel getDateTimeData()
    {
    	HTTPManager httpmanager;
    	ResponseDataModel responseModel=null;
    	try 
		{
			boolean result = false;
			httpmanager = new HTTPManager(this);
			responseModel = httpmanager.getDateTimeData();
			if(responseModel.isError && responseModel.responseData == null) 
			{
				return responseModel;
			}
			
			result = ModelMapper.getDateTimeDataModel(responseModel);
			if(result) 
			{	
				MainApplication.foSaveChanges(RadioPlayerActivity.this);
			}
			
			else
			{
				responseModel.isError = true;
				responseModel.errorMessage = getString(R.string.error_sync_issue);

			}
		}
		catch (Exception e)
		{
			responseModel.isError = true;
			responseModel.errorMessage = getString(R.string.error_sync_issue);
			
		}
		return responseModel;
    }
	
	/**
	 * On play button click
	 */
	public synchronized void onClick_togglePlayClicked(View v) {
		
		try {
		// The toggle has already flipped when the click arrives, so on is the new state.
		boolean on = ((ToggleButton) v).isChecked();
		if(on) { 
			 
			// Clearing the pause flag first lets startLoading, updateUi and PREPARE_PLAYER act
			// again; removing runnable cancels a pending auto-reset from an earlier pause.
			MyMediaPlayer.setMediaPlayerPauseClicked(false);
			handler.removeCallbacks(runnable); 
			// From a released, reset or force-paused player, the service is asked for audio focus
			// and then to prepare, in that order; the label shows preparing until ON_PREPARED.
			if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RELEASED || MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.RESETED || MyMediaPlayer.getMediaPlayerStatus() ==MediaPlayerStatus.FORCE_PAUSED) { 
				
					   
					startLoading();
					Intent intent1 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent1.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.GET_AUDIO_FOCUS.ordinal());
					sendBroadcast(intent1);  

					Intent intent2 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent2.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.PREPARE_PLAYER.ordinal());
					sendBroadcast(intent2);
					 
					
					nowPlayingInfo1.setText(R.string.preparing_);
					playerLine1.clearAnimation();
					nowPlayingWhiteLine.setVisibility(View.INVISIBLE);
					nowPlayingInfo2.setText("");
			 
			} else if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED) { 
				
					// From PAUSED, a play command resumes without preparing. Other statuses, such
					// as PLAYING, PREPARING or BUFFERING, send nothing.
					Intent intent3 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent3.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.PLAY_PLAYER.ordinal());
					sendBroadcast(intent3);
					
					nowPlayingInfo1.setText(R.string.playing_);
					nowPlayingInfo2.setText("");
					playbtn_loadingcircle.setVisibility(View.VISIBLE);
					playerLine1.startAnimation(playerLineAnimation1);

			}
		} else {
			
				// Set before anything else, so later status broadcasts and startLoading do not
				// restart the loading UI.
				MyMediaPlayer.setMediaPlayerPauseClicked(true);
			
				stopLoading();
				nowPlayingInfo2.setEllipsize(null);
				nowPlayingInfo1.setText(R.string.paused);
				playbtn_loadingcircle.setVisibility(View.INVISIBLE);
				playerLine1.clearAnimation();
				nowPlayingWhiteLine.setVisibility(View.INVISIBLE);
				nowPlayingInfo2.setText("");
				// When playing: pause now, and reset the player if it is still not playing after
				// timerToStopPlayback ms.
				if(MyMediaPlayer.getMediaPlayerInstance().isPlaying() 
						|| MyMediaPlayer.getMediaPlayerStatus() ==MediaPlayerStatus.PLAYING) {
					 
					Intent intent3 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent3.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.PAUSE_PLAYER.ordinal());
					sendBroadcast(intent3);
					timerToStopPlayback(timerToStopPlayback);
					
					
				} else if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.PAUSED) {
				
				
				} else {
					 
					// Any other status, e.g. PREPARING or BUFFERING, is reset at once and marked
					// FORCE_PAUSED, which a later play press treats like a released player.
					Intent intent3 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent3.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.RESET_PLAYER.ordinal());
					sendBroadcast(intent3);
					MyMediaPlayer.setMediaPlayerStatus(MediaPlayerStatus.FORCE_PAUSED);
					stopPlayerUiReset();
					
				}
			
		}
		
		} catch(Exception e){
			
	 	 	// Any failure leaves the stopped UI and shows the generic dialog.
	 	 	stopLoading();
			stopPlayerUiReset();	 
			CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
		    alertDialog.setTitleText(getString(R.string.what_the_duck_));
		    alertDialog.show();
		}
		
	}
	
 /**
  * On HD button click
  */
	public synchronized void onClick_toggleHDClicked(View v) {
	
		try {
		// Both branches store the new HD flag first and then behave the same way.
		boolean on = ((ToggleButton) v).isChecked();
		if(on) {
			
			MyMediaPlayer.setIsHDOn(true);
			 
				// If playing, the service is asked to reset and prepare again while the HD button
				// blinks; the blink stops after stopLoading runs, e.g. on ON_PREPARED.
				if( MyMediaPlayer.getMediaPlayerInstance().isPlaying() 
											|| MyMediaPlayer.getMediaPlayerStatus() ==MediaPlayerStatus.PLAYING) {
					
					startLoading();
					
					stopAnimation= true;
					hdButton.startAnimation(animation);
						
					Intent intent3 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent3.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.RESET_N_PREPARE.ordinal());
					sendBroadcast(intent3);

					nowPlayingInfo1.setText(R.string.preparing_);
					playerLine1.clearAnimation();
					nowPlayingWhiteLine.setVisibility(View.INVISIBLE);
					nowPlayingInfo2.setText("");
					
				} else {
					// When not playing, the player is only reset and the UI shows the stopped
					// state.
					Intent intent2 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent2.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.RESET_PLAYER.ordinal());
					sendBroadcast(intent2);
					stopPlayerUiReset();
					
				}
			
			
			} else {
				
				MyMediaPlayer.setIsHDOn(false);
				if( MyMediaPlayer.getMediaPlayerInstance().isPlaying() 
						|| MyMediaPlayer.getMediaPlayerStatus() ==MediaPlayerStatus.PLAYING) {
					
					startLoading();
					stopAnimation= true;
											
					hdButton.startAnimation(animation);
						
					Intent intent3 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent3.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.RESET_N_PREPARE.ordinal());
					sendBroadcast(intent3);
					
			
					
					nowPlayingInfo1.setText(R.string.preparing_);
					playerLine1.clearAnimation();
					nowPlayingWhiteLine.setVisibility(View.INVISIBLE);
					nowPlayingInfo2.setText("");
					
					
				} else {
					Intent intent2 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
					intent2.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.RESET_PLAYER.ordinal());
					sendBroadcast(intent2);
					stopPlayerUiReset();
					 
				}
			}
		
		} catch(Exception e){
			
	 	 	// On failure, HD is turned off in both MyMediaPlayer and the button, and the blink
	 	 	// loop is ended.
	 	 	MyMediaPlayer.setIsHDOn(false);
			stopLoading();
			hdButton.setChecked(false);
			stopAnimation = false; 
			stopPlayerUiReset();	 
			CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
		    alertDialog.setTitleText(getString(R.string.what_the_duck_));
		    alertDialog.show();
		}
	}

	
	
	 /**
	  * Loads Facebook profile data in the background, then draws the picture and first name on the
	  * UI thread.
	  */
	 public class FacebookAsync extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean success;
			try
			{
			// Recomputes the circle size as 60 percent of the left panel using integer math: 500
			// px gives 300.
			profilePicWidth = topPanel_left.getWidth();
			profilePicWidth = profilePicWidth*60/100;
			// Logged out counts as success. Logged in: profile data is fetched, and the user is
			// sent to the server only while FormObject has no TNL id; an existing id counts as
			// success.
			if(FormObject.getInstance().getFbLoginStatus())
			{
				MainApplication.getFacebookProfileData(RadioPlayerActivity.this);
				if(FormObject.getInstance().getTNLId() == null || FormObject.getInstance().getTNLId().equals(""))
				{
					success = sendFacebookDataToTNL();
				}
				else
				{
					success = true;
				}
			}
			else
			{
				success = true;
			}
			return success;
			}
			catch(Exception e)
			{
				success = false;
				return success;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
		  // The picture is rounded with the false flag; if that yields null, or no picture bytes
		  // are stored, the default picture is rounded with true instead.
		  if(	FormObject.getInstance().getFbProfilePicture() != null)
	    	{
	    		Bitmap convImg = MainApplication.getByteArrToBitmap(FormObject.getInstance().getFbProfilePicture());
		    	Bitmap img = MainApplication.getRoundedRectBitmap(RadioPlayerActivity.this,convImg,false);
		    	if(img != null)
				{
		    		roundfb_profilepic.setImageBitmap(img);
				}
		    	else
		    	{												
		    		Bitmap default_bm = BitmapFactory.decodeResource(getResources(),R.drawable.default_profile_pic);
		    		Bitmap img1 = MainApplication.getRoundedRectBitmap(RadioPlayerActivity.this,default_bm,true);
		    		roundfb_profilepic.setImageBitmap(img1);
		    	}
	    	}
	    	else
	    	{
	    		Bitmap default_bm = BitmapFactory.decodeResource(getResources(),R.drawable.default_profile_pic);
	    		Bitmap img1 = MainApplication.getRoundedRectBitmap(RadioPlayerActivity.this,default_bm,true);
	    		roundfb_profilepic.setImageBitmap(img1);
	    	}
		  
		  // Shows the first space-separated word of the name, e.g. "Ana Ruiz" gives "Ana", or the
		  // stranger label when the name is null or empty.
		  if(	FormObject.getInstance().getFbName() != null &&  !FormObject.getInstance().getFbName().equals(""))
			{
				textView_firstname.setText(FormObject.getInstance().getFbName().split(" ")[0]);
			}
			else
			{
				textView_firstname.setText(R.string.stranger);
			} 
		}
	} 
	
	
	 /**
	  * Refreshes server data in a fixed order and returns the last response, which onPostExecute
	  * turns into either the menu or the retry UI.
	  */
	 public class SyncDataAsync extends AsyncTask<String, Void, ResponseDataModel>{
      
		 
		  @Override
		    protected ResponseDataModel doInBackground(String... params)
		    {
			  ResponseDataModel resp =null;
		        try {
		        	
					 	
				 	// Date-time data comes first; if it fails, the whole sync stops, and shows and
				 	// events are fetched only after it succeeds.
				 	resp = getDateTimeData();
					if(!resp.isError)
					{
						// The stream and weekly pick update flags are cleared without fetching
						// anything here.
						FormObject.getInstance().setUpdateArrayItemStream(false);
						FormObject.getInstance().setUpdateArrayItemWeeklyPick(false);
				        // Entries 2 and 3 of FormObject's update array select shows and events;
				        // entry 2 true and entry 3 false fetches shows only. The first error is
				        // returned at once, so events are skipped when shows fail.
				        if(FormObject.getInstance().getUpdateArray()[2])
				        {
					        resp = getOurShowsData();
					        if(resp.isError)  return resp;
				        }
				        if(FormObject.getInstance().getUpdateArray()[3])
				        {
				        resp = getEventsData();
				        if(resp.isError)  return resp;
				        }
					}
					

		        } catch (Exception e) {
		        
		        	// On an exception the data version drops to 1 and the one-time flag is
		        	// cleared, so the next resume syncs again.
		        	FormObject.getInstance().setDataVersion(1);
		        	FormObject.getInstance().setIsOneTimeExecuted(false);
					resp.isError = true;
					resp.errorMessage = getString(R.string.error_general);
					return resp;
					 
				}
				return resp;
		    }

		    @Override
		    protected void onPostExecute(ResponseDataModel result)
		    {
		        super.onPostExecute(result);


		        // On error the data version is set to 1 and saved, the pane is locked, the spinner
		        // stops and retry is enabled; an empty message is replaced with the general error
		        // text before the dialog shows it.
		        if(result.isError)
		        {

		        	FormObject.getInstance().setDataVersion(1);
		        	MainApplication.foSaveChanges(RadioPlayerActivity.this);
			        FormObject.getInstance().setIsSlidingPaneLayoutSlidable(false);
			        FormObject.getInstance().setIsOneTimeExecuted(false);
			        retryButton_circle.clearAnimation();
			        errorTextView.setVisibility(View.VISIBLE);
			        retryButton_circle.setEnabled(true);
			        if(result.errorMessage == null || result.errorMessage.equals(""))
					{
						result.errorMessage = getString(R.string.error_general);
					}
			        CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
			        alertDialog.setTitleText(result.errorMessage);
			        alertDialog.show();
		        }
		        else
		        {
		        	// On success the pane can slide, the loading panel is hidden and the menu
		        	// button appears.
		        	FormObject.getInstance().setIsSlidingPaneLayoutSlidable(true);
		        	FormObject.getInstance().setIsOneTimeExecuted(true);
		        	retryButton_circle.clearAnimation();
		        	loading_wrapper.setVisibility(View.GONE);
		        	btnMenu.setVisibility(View.VISIBLE);
		        }		
		        Log.e("sync data","executed");
				
		    }
	}
	
	
	/**
	 * Poll now playing data while the player is running
	 */
	private void nowPlayingPolling() {
		// The thread runs off the UI thread, so getNowPlayingData's network calls stay off it, and
		// every view change is posted with runOnUiThread.
		nowPlayingThread = new Thread(new Runnable() {	
			@Override
			public void run()
			{
			// This loop ends once the screen is destroyed, so each screen has one thread. When
			// nothing is playing it checks again every playBtnClickCheck ms (5000). Views are
			// changed on the UI thread only.
			while(!isScreenDestroyed)
			{
				if(!MyMediaPlayer.isPlaying())
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						 	// Clears the playing indicators whenever the player is found idle.
						 	playbtn_loadingcircle.setVisibility(View.INVISIBLE);
					 		playerLine1.clearAnimation();
						}
					});
				}
				
				// This loop runs only while the player reports playing. Each pass first polls every
				// nowPlayingSyncTimer ms (5000) for a non-empty song name, then polls at the same
				// pace until the name changes, then sleeps the new song's songDuration in ms unless
				// the screen is destroyed by then.
				while(MyMediaPlayer.isPlaying() && !isScreenDestroyed){
					
					 
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						 	// Shows the loading circle once per song cycle while playing.
						 	playbtn_loadingcircle.setVisibility(View.VISIBLE);
						}
					});
					 	 	
						npdm_one = getNowPlayingData();
						while(npdm_one.songName.equals("") && !isScreenDestroyed){
							npdm_one = getNowPlayingData();
							updateUi();
							try {
					        Thread.sleep(nowPlayingSyncTimer); 
							} catch (InterruptedException e) {
		            		// An interrupt from onDestroy lands here; it is only printed, and the
		            		// loop condition then sees isScreenDestroyed.
		            		e.printStackTrace();
							}
						}
						String songName = npdm_one.songName;
						while(npdm_one.songName.equals(songName) && !isScreenDestroyed){
							npdm_one = getNowPlayingData();
							updateUi();						
							try {
					        Thread.sleep(nowPlayingSyncTimer); 
							} catch (InterruptedException e) {
		            		e.printStackTrace();
							}
						}
							try {
						        Thread.sleep(isScreenDestroyed ? 0 : npdm_one.songDuration); 
								} catch (InterruptedException e) {
			            		e.printStackTrace();
								}
				}
				//Wait till playbutton gets pressed
		        try {
			        Thread.sleep(playBtnClickCheck); 
					    } catch (InterruptedException e) {
		            	e.printStackTrace();
					}
				}
			}
		});
		nowPlayingThread.start();
	}
	
	/**
	 *  Update UI with relevant information, AlbumArt and Now Playing Artist And Song Details
	 *
	 */
	private void updateUi() {
		
		// The posted runnable reads npdm_one when it runs, so it shows the latest poll result
		// rather than the one present at posting time.
		runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				boolean isSongNameSet=false;
				boolean isArtistNameSet=false;
				
				// Nothing changes while the user has paused or when the player is not playing.
				if(npdm_one != null && MyMediaPlayer.getMediaPlayerPauseClicked() == false && MyMediaPlayer.isPlaying()){
					if(FormObject.getInstance().getAlbumArtImage() != null ) {
						albumart_bg.setImageBitmap( MainApplication.getByteArrToBitmap(FormObject.getInstance().getAlbumArtImage()));
					}
				 
					String songInfo="";
					  
					// Song and artist are joined with "|": "Song" and "Band" give "Song|Band", and
					// an artist alone gives "Band". With no song name, the please wait text shows
					// unless an artist replaces it.
					if(npdm_one.songName != null && !npdm_one.songName.equals("")) {
						songInfo=npdm_one.songName;
						isSongNameSet=true;
					} else {  
						  //fix for null data
						nowPlayingInfo2.setText(getString(R.string.please_wait_));				                 					 
					} 
					if(npdm_one.artistName != null && !npdm_one.artistName.equals("")){
						if(isSongNameSet){
							songInfo+="|";
						}
						songInfo+= npdm_one.artistName;
						isArtistNameSet=true;
					} 
			
					
					if(isSongNameSet  || isArtistNameSet ) {

						nowPlayingWhiteLine.setVisibility(View.VISIBLE); 
						nowPlayingInfo2.setText(songInfo);
						// Marquee scrolls a long line; the pause handler sets ellipsize back to
						// null.
						nowPlayingInfo2.setEllipsize(TextUtils.TruncateAt.MARQUEE);

					} 
				}
			}});
	}
	
	
	/**
	 * Handle hard back button pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{//when the back key is pressed
	    // Back opens the home screen instead of finishing, so Back does not destroy the screen,
	    // and polling and playback keep running; returning true consumes the key, while other keys
	    // get default handling.
	    if((keyCode == KeyEvent.KEYCODE_BACK))
	    { 	 
	    	
			Intent i= new Intent();
		i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);			
			startActivity(i);
	        return true;
	    
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Destroy Methods
	 */
	@Override
	protected void onDestroy() {
	 	super.onDestroy(); 
	 	// The flag is set before the interrupt, so the woken thread finds it already true and
	 	// leaves its loops.
	 	isScreenDestroyed = true;
	 	if (nowPlayingThread != null)
	 		nowPlayingThread.interrupt();
	 	
		// The service is told to release the player when the screen is destroyed.
		Intent intent1 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
		intent1.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.RELEASE_PLAYER.ordinal());
		sendBroadcast(intent1);
	}
	 
	/**
	 * Show Loading
	 */
	private void startLoading() {
		try {
			// Does nothing after the user has pressed pause.
			if(MyMediaPlayer.getMediaPlayerPauseClicked() == false) {
				
				// Starts the blink animation, whose start listener shows the loading circle.
				playbtn_loadingcircle.startAnimation(rotation);
				// While buffering, both buttons stay clickable so the user can still stop; in any
				// other status they are blocked until stopLoading.
				if(MyMediaPlayer.getMediaPlayerStatus() == MediaPlayerStatus.BUFFERING) {
					playButton.setClickable(true);
					hdButton.setClickable(true);
				}  else {
					playButton.setClickable(false);
					hdButton.setClickable(false);
				}
					
			}
		} catch (Exception e) {
			 
			CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
		    alertDialog.setTitleText(getString(R.string.what_the_duck_));
		    alertDialog.show(); 
		}
	}
	
	/**
	 * Hide Loading
	 */
	private void stopLoading() {
		try {
			
			// Stops the loading animation, unblocks both buttons, ends the HD blink loop and
			// unchecks the play button; callers that want the button checked set it after this
			// call.
			playbtn_loadingcircle.clearAnimation();
			
			playButton.setClickable(true);
			hdButton.setClickable(true);
			stopAnimation=false;
			playButton.setChecked(false);
			
		} catch (Exception e) {
			
			CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
            alertDialog.setTitleText(getString(R.string.what_the_duck_));
            alertDialog.show(); 
		}
	}
	
	/**
	 * Stop media player after the given delay
	 */
	private synchronized void timerToStopPlayback(final int time) {
		 try {
		// Only one stop task is pending at a time: the previous one is cancelled before the new
		// one is posted.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable = new Runnable() {
				@Override
				public void run() {			
				
					// Runs after the delay on the UI thread and resets only if the player still is
					// not playing; e.g. a pause at 0 s with no play by 5 s resets at 5 s, while a
					// play press before then removes the task.
					if( !MyMediaPlayer.getMediaPlayerInstance().isPlaying() && MyMediaPlayer.getMediaPlayerStatus() != MediaPlayerStatus.PLAYING) {	
						Intent intent2 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
						intent2.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.RESET_PLAYER.ordinal());
						sendBroadcast(intent2);
						stopPlayerUiReset();
					} 
				}
		}, time);
	}catch (Exception e1) {
	
	}
	
	
	}
	
 
	/**
	 * Reset UI
	 */
	private void stopPlayerUiReset() {

		// Returns to the idle state: play unchecked, welcome text, no line or circle, and the
		// stored album art cleared so updateUi cannot draw a stale cover.
		playButton.setChecked(false);
		// username is either empty or a single space; see its field.
		String welcomeText = "Welcome "+username;
		nowPlayingInfo1.setText(welcomeText);
		playbtn_loadingcircle.setVisibility(View.INVISIBLE);
		playerLine1.clearAnimation();
		nowPlayingInfo2.setText("");
		nowPlayingWhiteLine.setVisibility(View.INVISIBLE);
		FormObject.getInstance().setAlbumArtImage(null);
		albumart_bg.setImageDrawable(null); 
	}
	
	/**
	 * Show notification on status
	 */
	private void startNotificationOnStatusBar() {
	try {
			//Show notification
			Intent intent3 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
			// The service receives commands as MyMediaPlayerServiceNotifyStatus ordinals under
			// MyMediaPlayer.VALUE, so the meaning of each value depends on that enum's order.
			intent3.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.START_NOTIFICATION.ordinal());
			sendBroadcast(intent3);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Hide notification from status bar 
	 */
	private void stopNotificationOnStatusBar() {
		try {		
			// Any failure to broadcast is ignored.
			Intent intent2 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
			intent2.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.STOP_NOTIFICATION.ordinal());
			sendBroadcast(intent2);
		} catch (Exception e) {
		}
	}


/**
 * This is the listener which listens to Broadcast signals sent by MediaPlayerService 
 */
private synchronized void myMediaPlayerServiceCallbacks() { 
	try
	{
		// onReceive runs on the main thread because the receiver is registered without a handler,
		// so it can change views directly.
		br_commonReceiver =  new BroadcastReceiver() { 
			
			
			@Override
			public void onReceive(final Context context, Intent intent)  {
		
			// The value is a MyMediaPlayerActivityNotifyStatus ordinal; a null intent or a missing
			// extra reads as 0, the enum's first constant, and values outside the enum's range are
			// ignored.
			final int value =  (intent == null ) ? 0 : intent.getIntExtra(MyMediaPlayer.VALUE, 0);
			MyMediaPlayerActivityNotifyStatus[] statuses = MyMediaPlayerActivityNotifyStatus.values();
			if(value < 0 || value >= statuses.length) {
				return;
			}
			MyMediaPlayerActivityNotifyStatus status = statuses[value];
				
			switch (status) {	
			     
				case HEADSET_UNMOUNTED :
					// Headset removal while playing only unchecks the button and starts the
					// delayed reset; no pause command is sent from here.
					if(MyMediaPlayer.getMediaPlayerInstance().isPlaying()) {
					playButton.setChecked(false);
					timerToStopPlayback(timerToStopPlayback);
					}
				break;
					
				case AUDIO_FOCUS_LOST : 
					// Lasting focus loss resets the UI only if the player was still playing.
					if(MyMediaPlayer.getMediaPlayerInstance().isPlaying()) {
						stopLoading();
						stopPlayerUiReset();
					}	
					break; 
					//Audiofocus loss Transient
					case AUDIOFOCUS_LOSS_TRANSIENT : 
						// Transient loss starts the delayed reset whatever the player state; a
						// play press within the delay cancels it.
						playButton.setChecked(false);
						timerToStopPlayback(timerToStopPlayback);
					break;
					
					//Connectivity Problem
					case CONNECTIVITY : 
						stopLoading();
						stopPlayerUiReset();
					 break; 
					//Media Player is ready
					case ON_PREPARED : 
				  
						// stopLoading unchecks play, so the playing UI and the checked button are
						// restored afterwards, unless a forced pause happened while preparing.
						stopLoading();
						if(MyMediaPlayer.getMediaPlayerStatus() != MediaPlayerStatus.FORCE_PAUSED) {
							
						//Open the "Player Line Animation"
								nowPlayingInfo1.setText(R.string.playing_);
								playbtn_loadingcircle.setVisibility(View.VISIBLE);
								nowPlayingInfo2.setText("");
								playerLine1.startAnimation(playerLineAnimation1);
								playButton.setChecked(true);
						
						}
								
					break;
					//Media Player Completed playing
					case  ON_COMPLETION : 
						 
						// Completion carries isError and an error code; an unknown code gets no
						// dialog, but the UI still resets. A completion without error shows
						// loading instead.
						boolean isError = intent.getBooleanExtra("isError",false);
						int errorCode = intent.getIntExtra("isError_ErrorCode",-1);					
						
						if(isError) {
							
							stopLoading();
							stopPlayerUiReset();
						    CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.TAPE);
							
						switch (errorCode) {
						
						case MediaPlayer.MEDIA_ERROR_UNKNOWN :
							 
							alertDialog.setTitleText(context.getString(R.string.unknown_media_server_error_));
							alertDialog.show();
							break;
						
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED : 
							alertDialog.setTitleText(context.getString(R.string.r_i_p_media_server_));
							alertDialog.show();
						break;
						
						case MediaPlayer.MEDIA_ERROR_MALFORMED : 
							alertDialog.setTitleText(context.getString(R.string.malformed_media_server_));
							alertDialog.show();
						break;
						
						case MediaPlayer.MEDIA_ERROR_TIMED_OUT : 
							alertDialog.setTitleText(context.getString(R.string.media_server_time_out_));
							alertDialog.show(); 
						break;
						
						case MediaPlayer.MEDIA_ERROR_UNSUPPORTED : 
							alertDialog.setTitleText(context.getString(R.string.media_server_not_supported_));
							alertDialog.show();
						break;
						
						case MediaPlayer.MEDIA_ERROR_IO : 
							alertDialog.setTitleText(context.getString(R.string.media_server_error_));
							alertDialog.show();
						break;
										
						case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK : 
							alertDialog.setTitleText(context.getString(R.string.media_server_playback_error_));
							alertDialog.show();
						break;
					}	
						
						playButton.setChecked(false);
					}
					 else {
						startLoading();
					 }
					break;
					 
					case ON_BUFFERING_UPDATE :
						
						  
							// Only a report of 100 percent changes the UI: loading shows, and both
							// buttons are re-enabled after startLoading, which may have blocked
							// them.
							int percent = intent.getIntExtra("percent",-1);							
							if(percent == 100) {
								startLoading();
								playButton.setClickable(true);
								hdButton.setClickable(true);	
							}
						
						 
					break;
					
					//On Error
					case ON_ERROR :  
					{
						// Marking the player RELEASED makes the next play press prepare from
						// scratch.
						MyMediaPlayer.setMediaPlayerStatus(MediaPlayerStatus.RELEASED);
						stopPlayerUiReset();
						nowPlayingInfo1.setText(R.string.media_player_error_);
						nowPlayingInfo2.setText("");
						playbtn_loadingcircle.setVisibility(View.INVISIBLE);
						stopLoading();
						CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.TAPE);
						alertDialog.setTitleText(context.getString(R.string.media_player_error_));
						alertDialog.show();  
					}
					break; 
					
					//OnInfo					
					case ON_INFO : 
							// Buffering start sets BUFFERING locally and shows buffering text with
							// the buttons clickable; buffering end restores the playing UI; any
							// other info code just stops loading.
							int what = intent.getIntExtra("what",-1);
										
							// 703: network bandwidth info
							if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == 703) {

								startLoading();
								nowPlayingInfo1.setText(R.string.bufferring_);
								playbtn_loadingcircle.setVisibility(View.INVISIBLE);
								nowPlayingInfo2.setText("");
								playerLine1.clearAnimation();
								playButton.setClickable(true);
								hdButton.setClickable(true);	
								MyMediaPlayer.setMediaPlayerStatus(MediaPlayerStatus.BUFFERING);

							} else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
								nowPlayingInfo1.setText(R.string.playing_);
								nowPlayingInfo2.setText(""); 
								playbtn_loadingcircle.setVisibility(View.VISIBLE);
								playerLine1.startAnimation(playerLineAnimation1);
								stopLoading(); 
							} else {
								stopLoading(); 
							}
					break;
					
					//Prepare Player
					case PREPARE_PLAYER : 
						// Ignored after the user has paused.
						if(MyMediaPlayer.getMediaPlayerPauseClicked() == false )
						{
							nowPlayingInfo1.setText(R.string.preparing_);
							playerLine1.clearAnimation();
							nowPlayingWhiteLine.setVisibility(View.INVISIBLE);
							nowPlayingInfo2.setText("");
							startLoading();
							playButton.setChecked(true);
						}
					break;
				
					//Play Player
					case PLAY_PLAYER : 

						// Shows the same playing UI as a resume from pause in
						// onClick_togglePlayClicked.
						nowPlayingInfo1.setText(R.string.playing_);
						playbtn_loadingcircle.setVisibility(View.VISIBLE);
						playerLine1.startAnimation(playerLineAnimation1);
						nowPlayingInfo2.setText("");
						playButton.setChecked(true);
					break; 
				
					default : 
						
						// Any status without its own case resets both the service and the UI.
						Intent intent3 = new Intent(MyMediaPlayer.SVC_NOTIFICATION);
						intent3.putExtra(MyMediaPlayer.VALUE, MyMediaPlayerServiceNotifyStatus.RESET_PLAYER.ordinal());
						sendBroadcast(intent3);
						
						stopLoading();
						stopPlayerUiReset();
					 
				}								 											
		  }
		};
		//Radio Player Activity NotifreceiverReceiver
		registerReceiver(br_commonReceiver,new IntentFilter(MyMediaPlayer.ACT_NOTIFICATION));	
	}
	catch (Exception e1) {
		
		// If building or registering the receiver fails, the UI drops to the stopped state.
		stopLoading();
		stopPlayerUiReset();	 
		 CustomAlertDialog alertDialog = new CustomAlertDialog(RadioPlayerActivity.this, CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
	     alertDialog.setTitleText(getString(R.string.what_the_duck_));
	     alertDialog.show();
	} 
	

}
 
}
