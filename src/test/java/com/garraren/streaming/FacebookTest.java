/*
 * Robolectric tests of Facebook login, profile reading, logout and song requests. Each test runs
 * against a local Facebook server and a local station server that setUp starts after clearing the
 * app's statics, and tearDown undoes that setup. logIn drives the SDK's login activity by hand and
 * hands its result back. turnBeforeResult recreates a screen while its background work has a
 * result pending. The assertions read the shared FormObject singleton and the screens' views.
 */
package com.garraren.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.OurShowsDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import facebook.FacebookServer;
import facebook.FbLoginHelper;
import facebook.ShadowServerProtocol;
import station.StationServer;

/**
 * The Robolectric runner supplies the Android framework and the shadows that are used through
 * shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private StationServer station;
	private FacebookServer facebook;

	@Before
	public void setUp() throws Exception {
		// Runs before anything else, so every later step starts from freshly reset app statics.
		TestSupport.resetAppStatics();
		// INTERNET is granted so that code checking the permission before a request goes ahead.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		facebook = new FacebookServer();
		// Graph requests go to the local FacebookServer's base. tearDown sets this static back to
		// null so that later tests don't reach a closed server.
		ShadowServerProtocol.graphUrlBase = facebook.base();
		station = StationServer.start();
		// Called only after the station has started, because it initialises from that server.
		TestSupport.initFromStation();
	}

	@After
	public void tearDown() {
		// The static is cleared before the server closes, so no request is aimed at a dead address
		// in between.
		ShadowServerProtocol.graphUrlBase = null;
		facebook.close();
		station.stop();
	}

	/** Taps a LoginButton in host and completes Facebook's login page through the stand-in. */
	private void logIn(Activity host, View loginButton) throws Exception {
		// performClick returns true only when a click listener ran, so this asserts that the
		// button is wired.
		assertTrue(loginButton.performClick());
		TestSupport.idle();
		// Robolectric records the started LoginActivity instead of launching it, so the test
		// builds that activity itself from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent);
		// The host's package is given as the caller, as a real startActivityForResult would
		// provide.
		shadowOf(login.get()).setCallingPackage(host.getPackageName());
		login.setup();
		TestSupport.idle();
		FbLoginHelper.completeWebDialogLogin(facebook);
		// Waits up to 3 s for LoginActivity to finish, by which point its result code and intent
		// are set.
		TestSupport.waitFor("login result", 3000, () -> login.get().isFinishing());
		// Delivers the login result to the host, standing in for the framework's onActivityResult
		// delivery.
		shadowOf(host).receiveResult(started.intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
	}

	/**
	 * The phone turns once the screen's background work has started and is done, before its result reaches the
	 * screen: the screen is paused, stopped, saved and destroyed, and a new one is set up from its state.
	 */
	private static <T extends Activity> ActivityController<T> turnBeforeResult(ActivityController<T> screen,
			BooleanSupplier started, BooleanSupplier done) throws Exception {
		// A single 20 s budget is shared by both loops; on timeout the method turns the screen
		// anyway.
		long end = System.currentTimeMillis() + 20000;
		// The main looper is idled while waiting for the work to start, so posted steps that kick
		// off the request can run.
		while (!started.getAsBoolean() && System.currentTimeMillis() < end) {
			TestSupport.idle();
			Thread.sleep(5);
		}
		// This loop does not idle the looper, so the finished work's result cannot be delivered to
		// the old screen before it is destroyed.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		// The extra 300 ms lets the work complete whatever it does after done turns true, such as
		// posting its result, before the turn.
		Thread.sleep(300);
		Bundle state = new Bundle();
		// Same order as a configuration change: the state is saved after stop and before destroy.
		screen.pause().stop().saveInstanceState(state).destroy();
		// The cast from getClass is unchecked but holds, because the controller was built for T.
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) screen.get().getClass();
		// The new controller reuses the old intent and saved Bundle, so the new screen must
		// rebuild itself from that state.
		return Robolectric.buildActivity(type, screen.getIntent()).setup(state);
	}

	private static boolean askedForPublishing() {
		// True once any log message contains "read permission"; the tests assert that it stays
		// false after login.
		return ShadowLog.getLogs().stream().anyMatch(entry -> entry.msg.contains("read permission"));
	}

	/**
	 * Login, though the phone turns meanwhile, fills FormObject and opens the player;
	 * the next start goes straight to it, and after a logout to the login screen.
	 */
	@Test
	public void loginScreenLoginReadsProfileAndOpensPlayer() throws Exception {
		// setup runs the whole create-start-resume sequence before the login button is looked up.
		ActivityController<InitLoginActivity> controller = Robolectric.buildActivity(InitLoginActivity.class).setup();
		logIn(controller.get(), controller.get().findViewById(R.id.fbLoginButton));
		assertFalse(askedForPublishing());
		// The turn waits for the /me request to reach the server and for the liked music to fill
		// in FormObject, so the old screen dies with the result still pending.
		InitLoginActivity screen = turnBeforeResult(controller, () -> facebook.log.toString().contains("/me"),
				() -> !FormObject.getInstance().getFbMusicLiked().isEmpty()).get();
		// The recreated screen must still finish and open the player, which shows that the login
		// handling survives recreation.
		TestSupport.waitFor("player opens", 20000, screen::isFinishing);
		assertEquals(RadioPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		FormObject fo = FormObject.getInstance();
		assertEquals("Ada Listener", fo.getFbName());
		assertEquals("100000000000001", fo.getFbUserId());
		assertEquals("Bilbao, Spain", fo.getFbLocation());
		// Each like is followed by "#@#", the last one included, so three likes give three
		// separators.
		assertEquals("Radio Head#@#Daft Punk#@#Massive Attack#@#", fo.getFbMusicLiked());
		assertTrue(fo.getFbLoginStatus());

		// With the login saved, the splash screen routes straight to the player.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor("splash done", 20000, splash::isFinishing);
		assertEquals(RadioPlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		RadioPlayerActivity player = TestSupport.startPlayer();
		TextView first = (TextView) player.findViewById(R.id.textView_firstname);
		TestSupport.waitFor("profile header", 20000, () -> first.getText().toString().equals("Ada"));
		player.findViewById(R.id.fbLoginButton).performClick(); // log out
		TestSupport.waitFor("logged out", 5000, () -> !FormObject.getInstance().getFbLoginStatus());
		// After logout the same splash screen routes to the login screen instead.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor("splash done", 20000, again::isFinishing);
		assertEquals(InitLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** A refused /me logs out, brings back the login row and shows the error. */
	@Test
	public void refusedProfileLogsOutAndShowsError() throws Exception {
		InitLoginActivity screen = Robolectric.buildActivity(InitLoginActivity.class).setup().get();
		// Set before logIn, so the token is refused when the profile is requested.
		facebook.refuseTokens = true;
		logIn(screen, screen.findViewById(R.id.fbLoginButton));
		// The toast carries the server's error message text.
		TestSupport.waitFor("error toast", 20000, () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("Invalid OAuth access token"));
		assertTrue(Session.getActiveSession().isClosed());
		// After the refusal the first button row is shown again and the second is hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonwraplayout_inner_one).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.buttonwraplayout_inner_two).getVisibility());
		assertTrue(!screen.isFinishing());
	}

	/**
	 * Menu login registers the listener, the header shows the name, though the phone turns meanwhile;
	 * a request goes through, also when the phone turns before its answer; logout restores "stranger".
	 */
	@Test
	public void menuLoginProfileRequestAndLogout() throws Exception {
		// The menu button becomes visible only once the data sync has finished, so the test waits
		// for it before logging in.
		ActivityController<RadioPlayerActivity> controller = Robolectric.buildActivity(RadioPlayerActivity.class).setup();
		TestSupport.waitFor("data sync", 20000, () -> controller.get().findViewById(R.id.btnMenu).getVisibility() == View.VISIBLE);
		logIn(controller.get(), controller.get().findViewById(R.id.fbLoginButton));
		assertFalse(askedForPublishing());
		// Started is the picture request reaching the server; done is the TNL id being set.
		ActivityController<RadioPlayerActivity> turnedOnce = turnBeforeResult(controller, () -> facebook.log.toString().contains("/me/picture"),
				() -> FormObject.getInstance().getTNLId() != null);
		RadioPlayerActivity player = turnedOnce.get();
		TextView first = (TextView) player.findViewById(R.id.textView_firstname);
		TestSupport.waitFor("profile header", 20000, () -> first.getText().toString().equals("Ada"));
		assertNotNull(FormObject.getInstance().getFbProfilePicture());
		// the whole profile, though it has no username, and every page of likes
		assertEquals("100000000000001", FormObject.getInstance().getFbUserId());
		assertEquals("Bilbao, Spain", FormObject.getInstance().getFbLocation());
		assertEquals("Radio Head#@#Daft Punk#@#Massive Attack#@#", FormObject.getInstance().getFbMusicLiked());

		// the show on air, each field checked, then sent and cleared
		player.findViewById(R.id.request_layout).performClick();
		// The request form opens into the fragment tagged "pane2" and is checked by its type.
		TestSupport.waitFor("request form", 3000, () -> player.getSupportFragmentManager().findFragmentByTag("pane2") instanceof RequestFragment);
		View form = player.getSupportFragmentManager().findFragmentByTag("pane2").getView();
		// The title holds a show name, not the "no shows" text, so a show is on air at the
		// station's time.
		assertTrue(((TextView) form.findViewById(R.id.title_two)).getText().length() > 0);
		assertTrue(!((TextView) form.findViewById(R.id.title_two)).getText().toString().equals(player.getString(R.string.no_shows_to_request)));
		EditText name = (EditText) form.findViewById(R.id.name);
		// The name field's text colours equal those of a fresh EditText, so the layout sets no
		// colour of its own.
		assertEquals("typed text in the theme's field colour", new EditText(player).getTextColors(), name.getTextColors());
		// The digit in "Ada 2" fails the name check. The empty song field gets its own error on
		// the same press, so both fields are validated together.
		name.setText("Ada 2");
		form.findViewById(R.id.buttonRequest).performClick();
		assertEquals(player.getString(R.string.name_has_invalid_characters), name.getError().toString());
		assertEquals(player.getString(R.string.song_cannot_be_empty), ((EditText) form.findViewById(R.id.song)).getError().toString());
		name.setText("Ada");
		((EditText) form.findViewById(R.id.song)).setText("Blue Horizon");
		((EditText) form.findViewById(R.id.artist)).setText("The Coastliners");
		((EditText) form.findViewById(R.id.dedication)).setText("For the night shift");
		form.findViewById(R.id.buttonRequest).performClick();
		// The dialog title is the success text, and the form is cleared after sending.
		TestSupport.waitFor("success", 20000, () -> player.getString(R.string.success_text).equals(TestSupport.dialogTitle()));
		assertEquals("", name.getText().toString());
		// The third field of the first recorded request holds the song.
		assertEquals("Blue Horizon", station.requests.get(0)[2]);
		TestSupport.dismissDialogs();

		// All four fields get the same valid text for the second request.
		for (int id : new int[] { R.id.name, R.id.song, R.id.artist, R.id.dedication }) {
			((EditText) form.findViewById(id)).setText("Ada");
		}
		form.findViewById(R.id.buttonRequest).performClick();
		// With started always true, the turn waits only until the station has recorded the second
		// request, then recreates the screen before the answer arrives.
		RadioPlayerActivity turned = turnBeforeResult(turnedOnce, () -> true, () -> station.requests.size() == 2).get();
		// The slidable flag is still true after recreation.
		assertTrue(FormObject.getInstance().getIsSlidingPaneLayoutSlidable());
		TextView header = (TextView) turned.findViewById(R.id.textView_firstname);
		TestSupport.waitFor("profile header", 20000, () -> header.getText().toString().equals("Ada"));

		turned.findViewById(R.id.fbLoginButton).performClick(); // log out
		// Logout sets the header back to the "stranger" string.
		TestSupport.waitFor("stranger", 5000, () -> header.getText().toString().equals(turned.getString(R.string.stranger)));
		assertTrue(!FormObject.getInstance().getFbLoginStatus());
	}

	/** Refusals without a login or with no show on air, and the station's own refusal shown as is. */
	@Test
	public void requestRefusals() {
		// No login is set up here, so the first tap must be refused for that reason.
		RadioPlayerActivity player = TestSupport.startPlayer();
		View item = player.findViewById(R.id.request_layout);
		item.performClick();
		assertEquals(player.getString(R.string.please_login_to_continue), TestSupport.dialogTitle());
		TestSupport.dismissDialogs();

		FormObject.getInstance().setFbLoginStatus(true);
		// The TNL id is set, but the station does not know it.
		FormObject.getInstance().setTNLId("999"); // never registered with the station
		// The shows are kept so they can be restored after the empty-list case.
		List<OurShowsDataModel> shows = FormObject.getInstance().getShowsData();
		// An empty list means no show is on air, which gives the second refusal.
		FormObject.getInstance().setShowsData(new ArrayList<OurShowsDataModel>());
		item.performClick();
		assertEquals(player.getString(R.string.no_shows_to_request), TestSupport.dialogTitle());
		TestSupport.dismissDialogs();

		FormObject.getInstance().setShowsData(shows);
		item.performClick();
		TestSupport.waitFor("request form", 3000, () -> player.getSupportFragmentManager().findFragmentByTag("pane2") instanceof RequestFragment);
		View form = player.getSupportFragmentManager().findFragmentByTag("pane2").getView();
		for (int id : new int[] { R.id.name, R.id.song, R.id.artist, R.id.dedication }) {
			((EditText) form.findViewById(id)).setText("Filled");
		}
		form.findViewById(R.id.buttonRequest).performClick();
		// The station's refusal text is used as the dialog title as is.
		TestSupport.waitFor("refusal", 20000, () -> "Listener not registered".equals(TestSupport.dialogTitle()));
		// On a refusal the fields keep their text and the station records nothing.
		assertEquals("Filled", ((EditText) form.findViewById(R.id.name)).getText().toString());
		assertTrue(station.requests.isEmpty());
	}
}
