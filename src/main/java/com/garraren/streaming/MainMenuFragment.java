/*
 * Runs the app's slide-out main menu and the Facebook login shown in it. Each menu row highlights
 * its side ticker when touched. A click on a row updates the title in the activity's name bar with
 * a fade and usually swaps the fragment in the pane2 container, then closes the sliding pane.
 * Which screen is showing is tracked through the title text, lastPane and the static
 * isNewsSelected and newsList fields. Every lifecycle call is forwarded to a UiLifecycleHelper,
 * and session changes either reset the profile area or start SyncFacebookDataAsync, which loads
 * profile data, registers with the server when no TNL id is stored, and then fills in the picture
 * and first name.
 */
package com.garraren.streaming;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.comm.HTTPManager;
import com.garraren.streaming.evt.CallEventHandler;
import com.garraren.streaming.exception.ExceptionHandler;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.ModelMapper;
import com.garraren.streaming.model.NewsDataModel;
import com.garraren.streaming.model.OurShowsDataModel;
import com.garraren.streaming.model.ResponseDataModel;

import java.util.Arrays;
import java.util.List;

public class MainMenuFragment extends Fragment {
	/**
	 * Root of the inflated menu layout. processMenu looks every row up inside it, so it must be
	 * assigned before processMenu runs.
	 */
	View view;

	LinearLayout events_layout;
	LinearLayout callus_layout;
	LinearLayout ourshows_layout;
	LinearLayout request_layout;
	/**
	 * Static, so code outside this instance can reach the news row; it is reassigned each time the
	 * view is created.
	 */
	public static LinearLayout news_layout;

	TextView events_textView1;
	TextView callus_textView1;
	TextView ourshows_textView1;
	TextView request_textView1;
	TextView news_textView1;
	public static LinearLayout news_ticker;

	TextView textView_firstname;

	TextView callus_textView2;
	TextView events_textView2;
	TextView ourshows_textView2;
	TextView request_textView2;
	TextView news_textView2;
	TextView weeklypick_textView1;
	TextView weeklypick_textView2;

	/**
	 * The name bar, title text, pane and powered-by icons are looked up in the activity, not in
	 * this fragment's layout.
	 */
	LinearLayout showNameBar;
	public static LinearLayout progress_bar_layout;

	TextView nowPlayingInfo_screenname;

	Button homebtn;

	LinearLayout callus_ticker;
	LinearLayout events_ticker;
	LinearLayout ourshows_ticker;
	LinearLayout request_ticker;
	LinearLayout weeklypick_ticker;

	LoginButton fbLoginButton;
	ImageView roundfb_profilepic;

	/**
	 * Bundle key under which pendingPublishReauthorization survives recreation; onCreateView reads
	 * it back.
	 */
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private UiLifecycleHelper uiHelper;

	/**
	 * Title of the screen that was showing when Call Us was picked, or empty. Call Us only opens a
	 * dialog and leaves pane2 as it was, so other rows compare against this value to tell whether
	 * pane2 already holds their fragment. For example, after Events then Call Us, the title is
	 * Call Us and lastPane is Events, so a later Events click only fades the title back and does
	 * not rebuild the fragment.
	 */
	String lastPane = "";

	private boolean pendingPublishReauthorization = false;

	Animation fadeIn;
	/**
	 * Set to true only by the News row; every other row that is clicked sets it back to false.
	 */
	public static boolean isNewsSelected = false;
	/**
	 * Cached news items. A null list, or a first item titled "No news", makes the News row start
	 * an RssDataAsync instead of showing NewsFragment.
	 */
	public static List<NewsDataModel> newsList;

	SlidingPaneLayout mPane;

	ImageView powered_by_blue_icon;
	ImageView powered_by_gray_icon;

	/**
	 * Calls super first, then stores the pending flag and lets the helper save the session. Any
	 * exception is caught and dropped.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
			uiHelper.onSaveInstanceState(outState);
		} catch (Exception ex) {
		}
	}

	/**
	 * Installs the app's ExceptionHandler as the default handler for uncaught exceptions on every
	 * thread. It then creates uiHelper with the session callback; the later lifecycle methods all
	 * call into uiHelper, so it has to be created here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
					getActivity()));

			uiHelper = new UiLifecycleHelper(getActivity(), callback);
			uiHelper.onCreate(savedInstanceState);
		} catch (Exception ex) {
			CustomAlertDialog alertDialog = new CustomAlertDialog(
					getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();
		}
	}

	/**
	 * Handed to uiHelper, which calls it on every session state change; it only forwards to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Wires the menu's views, restores the pending-publish flag and then runs processMenu. It
	 * always returns the inflated view, even when setup failed and the error dialog was shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mainmenu_fragment, container, false);

		try {
			mPane = (SlidingPaneLayout) getActivity()
					.findViewById(R.id.pane);
			nowPlayingInfo_screenname = ((TextView) getActivity().findViewById(
					R.id.nowPlayingInfo_screenname));
			showNameBar = (LinearLayout) getActivity().findViewById(
					R.id.showNameBar);

			powered_by_blue_icon = (ImageView) getActivity().findViewById(
					R.id.powered_by_blue_icon);
			powered_by_gray_icon = (ImageView) getActivity().findViewById(
					R.id.powered_by_gray_icon);

			fbLoginButton = (LoginButton) view.findViewById(R.id.fbLoginButton);
			// Only read permissions are requested at login.
			fbLoginButton.setReadPermissions(Arrays.asList("user_likes",
					"user_birthday", "email", "user_location"));

			fbLoginButton.setBackgroundResource(R.drawable.facebookloginbutton);

			roundfb_profilepic = (ImageView) view
					.findViewById(R.id.roundfb_profilepic);
			textView_firstname = (TextView) view
					.findViewById(R.id.textView_firstname);

			homebtn = (Button) view.findViewById(R.id.homebtn);
			homebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title text changes only when the fade-out ends, so the check below still
					// sees the previous title. Album art replaces pane2 unless the title is
					// already blank.
					animateScreeningText(" ");
					if (!nowPlayingInfo_screenname.getText().equals(" ")) {
						if (!lastPane.equals(" ")) {
							resetColors();
							showNameBar.setVisibility(View.INVISIBLE);
							powered_by_blue_icon.setVisibility(View.VISIBLE);
							powered_by_gray_icon.setVisibility(View.VISIBLE);
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.pane2, new AlbumArtFragment(),
											"pane2").commit();
							// Album art is showing now, whatever Call Us remembered.
							lastPane = "";
						}
					}
					// The pane closes whatever the branches above decided.
					mPane.closePane();

				}
			});

			// Makes login results arrive in this fragment's onActivityResult, which hands them to
			// uiHelper.
			fbLoginButton.setFragment(this);

			if (savedInstanceState != null) {
				pendingPublishReauthorization = savedInstanceState
						.getBoolean(PENDING_PUBLISH_KEY, false);
			}
			processMenu();

		} catch (Exception ex) {
			CustomAlertDialog alertDialog = new CustomAlertDialog(
					getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();
		}

		return view;
	}

	/**
	 * Wires the six menu rows. The main label size is the FormObject text size truncated to an
	 * int, and the sub-label size is 75% of it; a size of 20.0 gives 20 and 15. Every row except
	 * weekly pick also gets a touch listener that greys all the tickers and plays a 200 ms
	 * transition on its own ticker.
	 */
	private void processMenu() {

		try {
			int txtView1Size = (int) FormObject.getInstance().getTextSize();
			int txtView2Size = (int) (FormObject.getInstance().getTextSize() * 0.75);

			events_layout = (LinearLayout) view
					.findViewById(R.id.events_layout);
			events_textView1 = (TextView) view
					.findViewById(R.id.events_textView1);
			events_textView2 = (TextView) view
					.findViewById(R.id.events_textView2);
			events_ticker = (LinearLayout) view.findViewById(R.id.events_ticker);
			
			events_textView1.setTextSize(txtView1Size);
			events_textView2.setTextSize(txtView2Size);
			// Runs on every MotionEvent, such as down, move and up, and restarts the transition
			// each time. Returning false leaves the event unconsumed, so the click listener below
			// still fires.
			events_layout.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					resetColors();
					events_ticker
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.menu_right_line_color_change));
					TransitionDrawable transition = (TransitionDrawable) events_ticker
							.getBackground();
					transition.startTransition(200);

					return false;
				}
			});
			// Sets the ticker to solid blue and shows the name bar. EventsFragment replaces pane2
			// only when neither the title nor lastPane already says Events. In every other case
			// only the title fades back, because the fragment is still in place.
			events_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					events_ticker.setBackgroundColor(getResources().getColor(
							R.color.blue_theme));
					isNewsSelected = false;
					showNameBar.setVisibility(View.VISIBLE);
					powered_by_blue_icon.setVisibility(View.INVISIBLE);
					powered_by_gray_icon.setVisibility(View.INVISIBLE);

					String val = getString(R.string.events);

					if (!nowPlayingInfo_screenname.getText().equals(val)) {
						if (!lastPane.equals(val)) {
							lastPane = "";
							animateScreeningText(val);
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.pane2, new EventsFragment(),
											"pane2").commit();
						} else {
							animateScreeningText(val);
						}

					} else {
						animateScreeningText(val);
					}

					mPane.closePane();
				}
			});

			callus_layout = (LinearLayout) view
					.findViewById(R.id.callus_layout);
			callus_textView1 = (TextView) view
					.findViewById(R.id.callus_textView1);
			callus_textView2 = (TextView) view
					.findViewById(R.id.callus_textView2);
			callus_ticker = (LinearLayout) view.findViewById(R.id.callus_ticker);
			
			callus_textView1.setTextSize(txtView1Size);
			callus_textView2.setTextSize(txtView2Size);
			callus_layout.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					resetColors();
					callus_ticker
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.menu_right_line_color_change));
					TransitionDrawable transition = (TransitionDrawable) callus_ticker
							.getBackground();
					transition.startTransition(200);

					return false;
				}
			});
			// Stores the current title in lastPane before the title changes to Call Us, then shows
			// the call dialog with the number taken from resources. pane2 is not replaced and the
			// pane is left open.
			callus_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					callus_ticker.setBackgroundColor(getResources().getColor(
							R.color.blue_theme));
					isNewsSelected = false;
					showNameBar.setVisibility(View.VISIBLE);
					powered_by_blue_icon.setVisibility(View.INVISIBLE);
					powered_by_gray_icon.setVisibility(View.INVISIBLE);
					lastPane = nowPlayingInfo_screenname.getText().toString();
					animateScreeningText(getString(R.string.call_us));
					CallEventHandler.getInstance().setDjNum(
							getString(R.string.phone_no));
					CallEventHandler.getInstance().callAlert(getActivity());
				}
			});

			ourshows_layout = (LinearLayout) view
					.findViewById(R.id.ourshows_layout);
			ourshows_textView1 = (TextView) view
					.findViewById(R.id.ourshows_textView1);
			ourshows_textView2 = (TextView) view
					.findViewById(R.id.ourshows_textView2);
			ourshows_ticker = (LinearLayout) view
					.findViewById(R.id.ourshows_ticker);
			
			ourshows_textView1.setTextSize(txtView1Size);
			ourshows_textView2.setTextSize(txtView2Size);
			ourshows_layout.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					resetColors();
					ourshows_ticker
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.menu_right_line_color_change));
					TransitionDrawable transition = (TransitionDrawable) ourshows_ticker
							.getBackground();
					transition.startTransition(200);

					return false;
				}
			});
			ourshows_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ourshows_ticker.setBackgroundColor(getResources().getColor(
							R.color.blue_theme));
					isNewsSelected = false;

					String val = getString(R.string.our_shows);

					showNameBar.setVisibility(View.VISIBLE);
					powered_by_blue_icon.setVisibility(View.INVISIBLE);
					powered_by_gray_icon.setVisibility(View.INVISIBLE);

					if (!nowPlayingInfo_screenname.getText().equals(val)) {
						if (!lastPane.equals(val)) {

							lastPane = "";
							animateScreeningText(val);
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.pane2,
											new OurShowsFragment(), "pane2")
									.commit();
						} else {
							animateScreeningText(val);
						}

					} else {
						animateScreeningText(val);
					}

					mPane.closePane();
				}
			});

			request_layout = (LinearLayout) view
					.findViewById(R.id.request_layout);
			request_textView1 = (TextView) view
					.findViewById(R.id.request_textView1);
			request_textView2 = (TextView) view
					.findViewById(R.id.request_textView2);
			request_ticker = (LinearLayout) view
					.findViewById(R.id.request_ticker);
			
			request_textView1.setTextSize(txtView1Size);
			request_textView2.setTextSize(txtView2Size);
			// Highlights the ticker on touch, the same way as the other rows.
			request_layout.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (FormObject.getInstance().getTNLId() != null
							&& !FormObject.getInstance().getTNLId().equals("")
							&& getCurrentShowName() != null) {
						resetColors();
						request_ticker.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.menu_right_line_color_change));
						TransitionDrawable transition = (TransitionDrawable) request_ticker
								.getBackground();
						transition.startTransition(200);
					} else {
						resetColors();
						request_ticker.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.menu_right_line_color_change));
						TransitionDrawable transition = (TransitionDrawable) request_ticker
								.getBackground();
						transition.startTransition(200);

					}
					return false;
				}
			});
			// The checks run in order and each one overwrites msgData, so the last failing check
			// wins. A user who is not logged in, at a time when no show is on air, sees
			// no_shows_to_request. Only an empty msgData navigates; otherwise a dialog appears and
			// the pane stays open.
			request_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					request_ticker.setBackgroundColor(getResources().getColor(
							R.color.blue_theme));
					isNewsSelected = false;
					showNameBar.setVisibility(View.VISIBLE);
					powered_by_blue_icon.setVisibility(View.INVISIBLE);
					powered_by_gray_icon.setVisibility(View.INVISIBLE);

					String val = getString(R.string.request);
					String msgData = "";

					if (FormObject.getInstance().getTNLId() == null
							|| FormObject.getInstance().getTNLId().equals("")) {
						msgData = getString(R.string.please_login_to_continue);
					}

					if (FormObject.getInstance().getFbLoginStatus() == false) {
						msgData = getString(R.string.please_login_to_continue);
					}

					if (getCurrentShowName() == null) {
						msgData = getString(R.string.no_shows_to_request);
					}

					if (msgData.equals("")) {
						if (!nowPlayingInfo_screenname.getText().equals(val)) {
							if (!lastPane.equals(val)) {
								lastPane = "";
								animateScreeningText(val);
								getActivity()
										.getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.pane2,
												new RequestFragment(), "pane2")
										.commit();
							} else {
								animateScreeningText(val);
							}
						} else {
							animateScreeningText(val);
						}
						mPane.closePane();

					} else {
						CustomAlertDialog alertDialog = new CustomAlertDialog(
								getActivity(), CusAlrtBtnTypes.OK,
								CusAlrtIconTypes.WIZERD);
						alertDialog.setTitleText(msgData);
						alertDialog.show();
					}
				}
			});

			news_layout = (LinearLayout) view.findViewById(R.id.news_layout);
			news_textView1 = (TextView) view.findViewById(R.id.news_textView1);
			news_textView2 = (TextView) view.findViewById(R.id.news_textView2);
			news_ticker = (LinearLayout) view.findViewById(R.id.news_ticker);
			
			news_textView1.setTextSize(txtView1Size);
			news_textView2.setTextSize(txtView2Size);
			progress_bar_layout = (LinearLayout) view
					.findViewById(R.id.progress_bar_layout);
			news_layout.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					resetColors();
					news_ticker
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.menu_right_line_color_change));
					TransitionDrawable transition = (TransitionDrawable) news_ticker
							.getBackground();
					transition.startTransition(200);

					return false;
				}
			});

			// When the title already says News, the list is fetched again only if it is missing or
			// holds the placeholder item; otherwise the pane just closes. When coming from another
			// screen, lastPane is cleared and the list is either fetched or shown at once in
			// NewsFragment. The fetch paths get the pane and do not close it here.
			news_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					news_ticker.setBackgroundColor(getResources().getColor(
							R.color.blue_theme));
					isNewsSelected = true;
					showNameBar.setVisibility(View.VISIBLE);
					powered_by_blue_icon.setVisibility(View.INVISIBLE);
					powered_by_gray_icon.setVisibility(View.INVISIBLE);

					String val = getString(R.string.news);
					if (nowPlayingInfo_screenname.getText().equals(val)) {
						animateScreeningText(val);
						if (newsList == null
								|| newsList.get(0).getTitle().equals("No news")) {
							new RssDataAsync(getActivity(), mPane)
									.execute();
						} else {
							mPane.closePane();
						}
					} else {
						lastPane = "";
						animateScreeningText(val);
						if (newsList == null) {
							new RssDataAsync(getActivity(), mPane)
									.execute();
						} else {
							if (newsList.get(0).getTitle().equals("No news")) {
								new RssDataAsync(getActivity(), mPane)
										.execute();
							} else {
								getActivity()
										.getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.pane2, new NewsFragment(),
												"pane2").commit();
								mPane.closePane();
							}
						}
					}
				}
			});
			weeklypick_textView1 = (TextView) view.findViewById(R.id.weeklypick_textView1);
			weeklypick_textView2 = (TextView) view.findViewById(R.id.weeklypick_textView2);
			weeklypick_ticker = (LinearLayout) view.findViewById(R.id.weeklypick_ticker);

			weeklypick_textView1.setTextSize(txtView1Size);
			weeklypick_textView2.setTextSize(txtView2Size);
			// Has no touch listener, so it greys the other tickers itself. It always replaces
			// pane2 and clears lastPane, with no check of the current title.
			view.findViewById(R.id.weeklypick_layout).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					resetColors();
					weeklypick_ticker.setBackgroundColor(getResources().getColor(
							R.color.blue_theme));
					isNewsSelected = false;
					showNameBar.setVisibility(View.VISIBLE);
					powered_by_blue_icon.setVisibility(View.INVISIBLE);
					powered_by_gray_icon.setVisibility(View.INVISIBLE);
					lastPane = "";
					animateScreeningText(getString(R.string.weekly_pick));
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.pane2, new WeeklyPickFragment(),
									"pane2").commit();
					mPane.closePane();
				}
			});
		} catch (Exception ex) {
			CustomAlertDialog alertDialog = new CustomAlertDialog(
					getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();
		}
	}

	
	/**
	 * Scans the shows in list order and returns the name of the first one that airs on today's day
	 * index and whose start and end both enclose the current time, with both ends inclusive. With
	 * start 1800, end 2000 and time 2000 the show matches. Returns null when nothing matches; the
	 * request row uses this to block requests.
	 */
	private String getCurrentShowName(){
		List<OurShowsDataModel> showModel = FormObject.getInstance().getShowsData();
		int currTime=FormObject.getInstance().getTime();
		int dayX = MainApplication.getDayIndex();
		for (int x=0;x<showModel.size();x++){
			if (showModel.get(x).showDays[dayX]){
				if (showModel.get(x).showtime_start<=currTime && showModel.get(x).showtime_end>=currTime){
					return showModel.get(x).showName;
				}
			}
			
		}
		return null;
	}
	
	/**
	 * Fades the title out, and only in the fade-out's end callback sets the new text and attaches
	 * the fade-in. Until that callback runs, getText still returns the old title. Both fades last
	 * ANIME_DURATION, and fadeIn is rebuilt on every call.
	 */
	private void animateScreeningText(final String dText) {
		// Fading Animation

		fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(MainApplication.ANIME_DURATION);

		Animation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(MainApplication.ANIME_DURATION);

		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				nowPlayingInfo_screenname.setText(dText);
				nowPlayingInfo_screenname.setAnimation(fadeIn);

			}
		});

		nowPlayingInfo_screenname.startAnimation(fadeOut);
	}

	/**
	 * Replaces each ticker's background, including any running transition drawable, with the plain
	 * light grey colour.
	 */
	private void resetColors() {
		events_ticker.setBackgroundColor(getResources().getColor(
				R.color.gray_light));
		callus_ticker.setBackgroundColor(getResources().getColor(
				R.color.gray_light));
		ourshows_ticker.setBackgroundColor(getResources().getColor(
				R.color.gray_light));
		request_ticker.setBackgroundColor(getResources().getColor(
				R.color.gray_light));
		news_ticker.setBackgroundColor(getResources()
				.getColor(R.color.gray_light));
		weeklypick_ticker.setBackgroundColor(getResources()
				.getColor(R.color.gray_light));
	}

	/**
	 * Forwards to uiHelper after super; any exception is caught and dropped.
	 */
	@Override
	public void onPause() {
		try {
			super.onPause();
			uiHelper.onPause();
		} catch (Exception ex) {
		}
	}

	/**
	 * An active session that is already opened or closed is replayed through onSessionStateChange,
	 * so the profile area matches it on every resume. Sessions in other states are left to the
	 * callback. uiHelper.onResume runs after that.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();

			Session session = Session.getActiveSession();
			if (session != null && (session.isOpened() || session.isClosed())) {
				onSessionStateChange(session, session.getState(), null);
			}

			uiHelper.onResume();
		} catch (Exception ex) {
		}
	}

	/**
	 * For an opened state with an open session, it sets the login flag and clears the
	 * pending-publish flag on a token update. Profile data is fetched only while the name still
	 * shows the stranger placeholder, so later calls do not fetch again once a name is shown. For
	 * a closed state, it clears the flag and token and restores the default picture, name and
	 * login button. On any exception it does the same reset, also clears the one-time flag, and
	 * shows the Facebook error dialog.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		try {
			if (state.isOpened()) {
				if (session.isOpened()) {
					FormObject.getInstance().setFbLoginStatus(true);
					if (pendingPublishReauthorization
							&& state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
						pendingPublishReauthorization = false;
					}
					if (textView_firstname.getText().toString()
							.equals(getString(R.string.stranger))) {
						new SyncFacebookDataAsync().execute();
					}

					fbLoginButton
							.setBackgroundResource(R.drawable.menufblogoutbutton);

				}
			} else if (state.isClosed()) {

				FormObject.getInstance().setFbLoginStatus(false);
				session.closeAndClearTokenInformation();
				Bitmap default_bm = BitmapFactory.decodeResource(
						getResources(), R.drawable.default_profile_pic);
				Bitmap img1 = MainApplication.getRoundedRectBitmap(
						getActivity(), default_bm, true);
				roundfb_profilepic.setImageBitmap(img1);
				textView_firstname.setText(R.string.stranger);

				fbLoginButton
						.setBackgroundResource(R.drawable.menufbloginbutton);

			}
		} catch (Exception ex) {

			FormObject.getInstance().setFbLoginStatus(false);
			FormObject.getInstance().setIsOneTimeExecuted(false);
			session.closeAndClearTokenInformation();
			Bitmap default_bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_profile_pic);
			Bitmap img1 = MainApplication.getRoundedRectBitmap(getActivity(),
					default_bm, true);
			roundfb_profilepic.setImageBitmap(img1);
			textView_firstname.setText(R.string.stranger);

			fbLoginButton
					.setBackgroundResource(R.drawable.menufbloginbutton);

			CustomAlertDialog alertDialog = new CustomAlertDialog(
					getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.BIRD);
			alertDialog.setTitleText(getString(R.string.error_fb_general));
			alertDialog.show();

		}
	}

	/**
	 * Sends the Facebook user data through HTTPManager. The result is true only when the response
	 * passes the check and ModelMapper builds a login model from it; FormObject is saved before
	 * returning. Any exception yields false. It is called from doInBackground, off the main
	 * thread.
	 */
	private boolean sendFacebookDataToTNL() {
		boolean status = false;
		try {
			HTTPManager httpmanager = new HTTPManager(getActivity());
			ResponseDataModel responseModel = httpmanager
					.sendFacebookUserData();
			if (!responseModel.isError || responseModel.responseData != null) {
				if (ModelMapper.getLoginDataModel(responseModel) != null) {
					MainApplication.foSaveChanges(getActivity());
					status = true;
				}
			}

		} catch (Exception ex) {

		}
		return status;
	}

	/**
	 * Loads Facebook profile data off the main thread and registers the user with the server only
	 * when no TNL id is stored. It returns true when the user is not logged in or already has an
	 * id. onPostExecute redraws the picture and name from FormObject, whatever that result was.
	 */
	public class SyncFacebookDataAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean status = true;
			try {
				if (FormObject.getInstance().getFbLoginStatus()) {
					MainApplication.getFacebookProfileData(getActivity());

					if (FormObject.getInstance().getTNLId() == null
							|| FormObject.getInstance().getTNLId().equals("")) {
						status = sendFacebookDataToTNL();
					} else {
						status = true;
					}

				}
				return status;
			} catch (Exception ex) {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The fragment is gone, e.g. after a rotation; the new one fetches again on resume.
			if (getActivity() == null)
				return;
			if (FormObject.getInstance().getFbProfilePicture() != null) {
				Bitmap convImg = MainApplication.getByteArrToBitmap(FormObject
						.getInstance().getFbProfilePicture());
				Bitmap img = MainApplication.getRoundedRectBitmap(
						getActivity(), convImg, false);
				if (img != null) {
					roundfb_profilepic.setImageBitmap(img);
				} else {
					Bitmap default_bm = BitmapFactory.decodeResource(
							getResources(), R.drawable.default_profile_pic);
					Bitmap img1 = MainApplication.getRoundedRectBitmap(
							getActivity(), default_bm, true);
					roundfb_profilepic.setImageBitmap(img1);
				}
			} else {
				Bitmap default_bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_profile_pic);
				Bitmap img1 = MainApplication.getRoundedRectBitmap(
						getActivity(), default_bm, true);
				roundfb_profilepic.setImageBitmap(img1);
			}

			if (FormObject.getInstance().getFbName() != null
					&& !FormObject.getInstance().getFbName().equals("")) {
				textView_firstname.setText(FormObject.getInstance().getFbName()
						.split(" ")[0]);
			} else {
				textView_firstname.setText(R.string.stranger);
			}
		}

	}

	/**
	 * Passes results on to uiHelper so the Facebook login that was started by the button can
	 * finish its session.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Lets uiHelper release its session tracking after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

}
