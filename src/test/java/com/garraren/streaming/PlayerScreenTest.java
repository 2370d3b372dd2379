/*
 * Robolectric tests of the player screen's sync, menu pane and menu screens. setUp resets statics,
 * starts the station and initialises from it, and tearDown stops the station. Each test starts the
 * player, triggers a menu item and then inspects the fragment tagged "pane2", the shared
 * FormObject data or the intents the screen starts. openMenu and pane2 are shared helpers;
 * openMenu is also package-visible.
 */
package com.garraren.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.application.MySlidingPaneLayout;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.mediaplayer.MyMediaPlayer;
import com.garraren.streaming.mediaplayer.MyMediaPlayerServiceNotifyStatus;
import com.garraren.streaming.model.OurShowsDataModel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

	private StationServer station;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppStatics();
		station = StationServer.start();
		TestSupport.initFromStation();
	}

	@After
	public void tearDown() {
		station.stop();
	}

	/** The sync saves time, shows and events with images, then unlocks the menu. */
	@Test
	public void syncFillsDataAndUnlocksMenu() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		FormObject fo = FormObject.getInstance();
		// The station supplies 7 shows and 3 events.
		assertEquals(7, fo.getShowsData().size());
		assertEquals(3, fo.getEventsData().size());
		assertNotNull(fo.getShowsData().get(0).image);
		assertNotNull(fo.getEventsData().get(0).image);
		// Entries 2 and 3 of the update array are cleared once the sync has run.
		assertFalse(fo.getUpdateArray()[2] || fo.getUpdateArray()[3]);
		assertEquals(View.GONE, player.findViewById(R.id.loading_wrapper).getVisibility());
		assertTrue(fo.getIsSlidingPaneLayoutSlidable());

		// The pane stays closed until the menu is opened.
		assertFalse(((MySlidingPaneLayout) player.findViewById(R.id.pane)).isOpen());
		openMenu(player);
	}

	/** Before a sync has succeeded the pane takes no slide; after it, it does. */
	@Test
	public void paneSlidesOnlyWhenSlidable() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		MySlidingPaneLayout pane = (MySlidingPaneLayout) player.findViewById(R.id.pane);
		long now = SystemClock.uptimeMillis();
		// An ACTION_DOWN at x=5, y=100, near the left edge where a slide starts.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0);
		FormObject.getInstance().setIsSlidingPaneLayoutSlidable(false);
		// With the flag false the pane rejects the down, so no slide can begin.
		assertFalse(pane.onTouchEvent(down));
		FormObject.getInstance().setIsSlidingPaneLayoutSlidable(true);
		// With the flag true the superclass accepts the same down.
		assertTrue(pane.onTouchEvent(down));
	}

	/** Sync failure: error text, retry button and dialog; retry syncs again. */
	@Test
	public void syncFailureShowsRetryAndRetrySyncs() throws Exception {
		// The station is stopped before the screen starts, so the first sync fails.
		station.stop();
		RadioPlayerActivity player = TestSupport.startPlayer();
		// An I/O failure shows the error_io dialog.
		assertEquals(player.getString(R.string.error_io), TestSupport.dialogTitle());
		View retry = player.findViewById(R.id.retryButton_circle);
		assertEquals(View.VISIBLE, player.findViewById(R.id.errorTextView).getVisibility());
		assertTrue(retry.isEnabled());
		assertFalse(FormObject.getInstance().getIsSlidingPaneLayoutSlidable());

		TestSupport.dismissDialogs();
		station = StationServer.start();
		TestSupport.initFromStation(); // the station has forgotten the old token
		// Retry runs the sync again against the new station.
		retry.performClick();
		TestSupport.waitFor("sync after retry", 20000,
				() -> player.findViewById(R.id.btnMenu).getVisibility() == View.VISIBLE);
		assertEquals(7, FormObject.getInstance().getShowsData().size());
	}

	/** An item highlights its line, fades the title to its name and replaces pane2; Home goes back, also after Call Us. */
	@Test
	public void menuItemOpensScreenAndHomeReturns() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		LinearLayout ticker = (LinearLayout) player.findViewById(R.id.events_ticker);
		player.findViewById(R.id.events_layout).performClick();
		// The tapped item's line takes the blue highlight.
		assertEquals(player.getResources().getColor(R.color.blue_theme), ((ColorDrawable) ticker.getBackground()).getColor());
		TextView title = (TextView) player.findViewById(R.id.nowPlayingInfo_screenname);
		// The title fades to the item's name within 3 s.
		TestSupport.waitFor("title", 3000, () -> title.getText().toString().equals(player.getString(R.string.events)));
		assertTrue(pane2(player) instanceof EventsFragment);

		// Call Us leaves that screen in pane2; Home and then the same item open it again
		player.findViewById(R.id.callus_layout).performClick();
		// Call Us opens a dialog; dismissing it leaves pane2 unchanged.
		TestSupport.dismissDialogs();
		TestSupport.waitFor("call us title", 3000, () -> title.getText().toString().equals(player.getString(R.string.call_us)));
		player.findViewById(R.id.homebtn).performClick();
		// Home puts AlbumArtFragment back in pane2 and returns the line to gray.
		TestSupport.waitFor("home", 3000, () -> pane2(player) instanceof AlbumArtFragment);
		assertEquals(player.getResources().getColor(R.color.gray_light), ((ColorDrawable) ticker.getBackground()).getColor());
		// The same item opens its screen again after Home.
		player.findViewById(R.id.events_layout).performClick();
		TestSupport.waitFor("events again", 3000, () -> pane2(player) instanceof EventsFragment);
	}

	/** A card per event; a tap shows its caption and hides any other. */
	@Test
	public void eventCardsToggleOneCaptionAtATime() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		player.findViewById(R.id.events_layout).performClick();
		TestSupport.waitFor("events", 3000, () -> pane2(player) instanceof EventsFragment);
		LinearLayout cards = (LinearLayout) pane2(player).getView().findViewById(R.id.image_container);
		// One card per event.
		assertEquals(3, cards.getChildCount());
		assertCaptionToggle(cards, "Beach Party Live");
	}

	/** Today's shows as cards, caption and link on tap. */
	@Test
	public void showCardsForTodayToggleCaption() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		player.findViewById(R.id.ourshows_layout).performClick();
		TestSupport.waitFor("shows", 3000, () -> pane2(player) instanceof OurShowsFragment);
		LinearLayout cards = (LinearLayout) pane2(player).getView().findViewById(R.id.image_container);
		// Counts the shows whose showDays entry for today is true, and keeps the first one's name.
		int today = MainApplication.getDayIndex();
		int expected = 0;
		String first = null;
		for (OurShowsDataModel show : FormObject.getInstance().getShowsData()) {
			if (show.showDays[today]) {
				expected++;
				first = first == null ? show.showName : first;
			}
		}
		assertEquals(expected, cards.getChildCount());
		assertCaptionToggle(cards, first);
		TextView link = (TextView) cards.getChildAt(0).findViewById(R.id.text_link);
		// A card's link reads "more".
		assertEquals(player.getString(R.string.more), link.getText().toString());
	}

	private static void assertCaptionToggle(LinearLayout cards, String firstName) {
		View one = cards.getChildAt(0);
		View two = cards.getChildAt(1);
		TextView caption = (TextView) one.findViewById(R.id.text_display);
		// Captions start hidden.
		assertEquals(View.INVISIBLE, caption.getVisibility());
		one.performClick();
		assertEquals(View.VISIBLE, caption.getVisibility());
		assertEquals(firstName, caption.getText().toString());
		assertEquals(View.VISIBLE, one.findViewById(R.id.image_view_overlay).getVisibility());
		// Tapping another card hides the first card's caption and shows its own.
		two.performClick();
		assertEquals(View.INVISIBLE, caption.getVisibility());
		assertEquals(View.VISIBLE, two.findViewById(R.id.text_display).getVisibility());
		// A second tap on the same card hides its caption.
		two.performClick();
		assertEquals(View.INVISIBLE, two.findViewById(R.id.text_display).getVisibility());
	}

	/** The feed from the news setting, Sinhala items in the font, a tap opens the link. */
	@Test
	public void newsListFromFeedOpensLinks() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		// The menu is opened first, as a user would before tapping News.
		openMenu(player);
		player.findViewById(R.id.news_layout).performClick();
		TestSupport.waitFor("news", 20000, () -> pane2(player) instanceof NewsFragment);
		// The feed is fetched from news.rss on the station.
		assertTrue(station.log.contains("/news.rss"));
		ListView list = (ListView) pane2(player).getView().findViewById(R.id.newsListView);
		TestSupport.waitFor("rows", 3000, () -> list.getChildCount() == 3);
		// Row 1 is the encoded item, so it uses a different typeface from row 0.
		View sinhala = list.getChildAt(1);
		assertEquals("අද රාත්‍රී විශේෂ වැඩසටහන.", ((TextView) sinhala.findViewById(R.id.des)).getText().toString());
		Typeface plain = ((TextView) list.getChildAt(0).findViewById(R.id.des)).getTypeface();
		assertNotEquals(plain, ((TextView) sinhala.findViewById(R.id.des)).getTypeface());
		// Row 0's image has loaded into its icon.
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());

		// Taps the third row; the screen opens its link with ACTION_VIEW.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(StationServer.BASE + "/news/3", open.getDataString());
	}

	/** Without a network one "No news" row shows, and the next tap on News fetches again. */
	@Test
	public void newsWithoutNetworkShowsNoNewsThenFetchesAgain() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is kept so it can be restored later.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		// With no active network, NetworkCheck.isNetworkAvailable returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
		openMenu(player);
		player.findViewById(R.id.news_layout).performClick();
		TestSupport.waitFor("no news", 20000, () -> pane2(player) instanceof NewsFragment);
		// The static list then holds a single "No news" item.
		assertEquals("No news", MainMenuFragment.newsList.get(0).getTitle());
		assertEquals(1, MainMenuFragment.newsList.size());

		shadowOf(cm).setActiveNetworkInfo(connected);
		openMenu(player);
		player.findViewById(R.id.news_layout).performClick();
		// Once the network is back, the next tap fetches all three items again.
		TestSupport.waitFor("news again", 20000, () -> MainMenuFragment.newsList.size() == 3);
	}

	/** Accept in the dialog resets the player and dials the station. */
	@Test
	public void callUsAcceptResetsPlayerAndDials() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		player.findViewById(R.id.callus_layout).performClick();
		assertEquals(player.getString(R.string.authorize_connection), TestSupport.dialogTitle());
		// Accepting the dialog dials the station.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + player.getString(R.string.phone_no), call.getDataString());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is the reset command sent to the service.
		Intent reset = sent.get(sent.size() - 1);
		assertEquals(MyMediaPlayer.SVC_NOTIFICATION, reset.getAction());
		assertEquals(MyMediaPlayerServiceNotifyStatus.RESET_PLAYER.ordinal(), reset.getIntExtra(MyMediaPlayer.VALUE, -1));
	}

	/** The menu item, sized like the others, opens the weekly pick screen; bg_frag dimmed still shows. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void weeklyPickFromMenuShowsDimmedArt() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		// A delta of 0 requires exactly equal text sizes.
		assertEquals(textSize(player, R.id.events_textView1), textSize(player, R.id.weeklypick_textView1), 0);
		assertEquals(textSize(player, R.id.events_textView2), textSize(player, R.id.weeklypick_textView2), 0);
		player.findViewById(R.id.weeklypick_layout).performClick();
		TestSupport.waitFor("weekly pick", 3000, () -> pane2(player) instanceof WeeklyPickFragment);
		ImageView art = (ImageView) pane2(player).getView().findViewById(R.id.albumart_bg);
		TestSupport.waitFor("art", 3000, () -> art.getDrawable() != null);
		// The art is drawn at alpha 64 out of 255.
		assertEquals(64, art.getImageAlpha());
		int pixel = ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(0, 0);
		int bg = player.getResources().getColor(R.color.dark_bg);
		int shift = 0;
		// Sums the blue, green and red differences (bits 0, 8 and 16), each scaled by 64/255 to
		// match the alpha. For example, a red difference of 255 alone adds 64, and 100 adds 25 by
		// integer division.
		for (int bits = 0; bits <= 16; bits += 8) {
			shift += Math.abs(((pixel >> bits) & 0xFF) - ((bg >> bits) & 0xFF)) * 64 / 255;
		}
		assertTrue("dimmed art can't be told from the background", shift >= 48);
	}

	private static float textSize(RadioPlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getTextSize();
	}

	/** Back goes to the home screen and leaves the player be. */
	@Test
	public void backGoesHomeAndKeepsPlayer() {
		RadioPlayerActivity player = TestSupport.startPlayer();
		// A true return means the key was consumed.
		assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent home = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The player is not finishing, so playback is kept.
		assertFalse(player.isFinishing());
	}

	/** The menu button, then frames until the pane has slid open (the host draws no frames here). */
	static void openMenu(RadioPlayerActivity player) {
		MySlidingPaneLayout pane = (MySlidingPaneLayout) player.findViewById(R.id.pane);
		player.findViewById(R.id.btnMenu).performClick();
		// Each poll advances the slide with computeScroll, because the host draws no frames.
		TestSupport.waitFor("menu open", 3000, () -> {
			pane.computeScroll();
			return pane.isOpen();
		});
	}

	private static android.support.v4.app.Fragment pane2(RadioPlayerActivity player) {
		// Menu screens are swapped into the fragment tagged "pane2".
		return player.getSupportFragmentManager().findFragmentByTag("pane2");
	}
}
