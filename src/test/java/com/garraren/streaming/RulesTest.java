/*
 * Checks the rules the app's data rests on, with no network. ModelMapper turns station JSON into
 * models and into the shared FormObject. The tests also cover FormObject's clock arithmetic,
 * MainApplication's day index and the news text helpers of RssDataAsync and NewsFragment. Each
 * case feeds JSON through answer. Both the FormObject singleton and the default time zone are
 * process-wide, so freshState resets them before each test and restoreZone puts the zone back
 * afterwards.
 */
package com.garraren.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.model.EventsDataModel;
import com.garraren.streaming.model.ModelMapper;
import com.garraren.streaming.model.NowPlayingDataModel;
import com.garraren.streaming.model.OurShowsDataModel;
import com.garraren.streaming.model.ResponseDataModel;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the station data, the clock and the news list rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Read when the instance is made, before freshState moves the JVM-wide zone, so restoreZone
	 * can undo that move.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** This clock's hour is pinned at noon, so that an hour's shift either way stays in the day. */
	@Before
	public void freshState() {
		FormObject.setInstanceOneTime(null);
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is chosen so that local time lands on noon. At 15:xx UTC it is 12 - 15 = -3,
		// formatted with %+03d as GMT-03:00, and 15 - 3 = 12. At 03:xx UTC it is GMT+09:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static ResponseDataModel answer(String json) throws Exception {
		ResponseDataModel rdm = new ResponseDataModel();
		rdm.responseData = new JSONObject(json);
		return rdm;
	}

	/**
	 * The assertions below expect the stream, show and event flags in update slots 0, 2 and 3.
	 * They also expect server_time read as data version 5 and the day name Friday giving day index
	 * 4.
	 */
	private static final String INIT = "{\"token\":\"t1\",\"server_time\":\"5\",\"update\":{\"stream\":\"1\",\"show\":\"0\",\"event\":\"1\"},"
			+ "\"stream\":{\"sd\":\"http://s/sd\",\"hd\":\"http://s/hd\"},\"server_date\":{\"day\":\"Friday\",\"date\":\"4\",\"month\":\"12\",\"year\":\"2026\"}}";

	@Test
	public void initAnswerMapsIntoFormObjectUnlessAnUpdateIsPending() throws Exception {
		// An empty string marks a mapped answer; null marks one that could not be mapped.
		assertEquals("", ModelMapper.getGeneralDataModel(answer(INIT)));
		FormObject fo = FormObject.getInstance();
		assertEquals("t1", fo.getAccessToken());
		assertEquals(5, fo.getDataVersion());
		assertTrue(fo.getUpdateArray()[0] && !fo.getUpdateArray()[2] && fo.getUpdateArray()[3]);
		assertEquals("http://s/hd", fo.getHDStream());
		assertEquals(4, MainApplication.getDayIndex());

		// slot 3 is still pending, so the server's flags are not taken
		ModelMapper.getGeneralDataModel(answer(INIT.replace("\"show\":\"0\"", "\"show\":\"1\"").replace("\"event\":\"1\"", "\"event\":\"0\"")));
		assertFalse(fo.getUpdateArray()[2]);
		assertTrue(fo.getUpdateArray()[3]);

		// no stream object: null, with the token already applied
		assertNull(ModelMapper.getGeneralDataModel(answer("{\"token\":\"t2\",\"server_time\":\"\",\"update\":{}}")));
		assertEquals("t2", fo.getAccessToken());
	}

	@Test
	public void loginAndRequestAnswers() throws Exception {
		// Login gives an empty string and stores tnl_id only when tnl_id is present; a
		// message-only answer gives null. The request mapper instead returns the message text
		// itself, or null when there is none.
		assertEquals("", ModelMapper.getLoginDataModel(answer("{\"tnl_id\":\"1000\"}")));
		assertEquals("1000", FormObject.getInstance().getTNLId());
		assertNull(ModelMapper.getLoginDataModel(answer("{\"message\":\"Unknown token\"}")));
		assertEquals("Request sent", ModelMapper.getRequestResponseStatus(answer("{\"message\":\"Request sent\"}")));
		assertNull(ModelMapper.getRequestResponseStatus(answer("{}")));
	}

	@Test
	public void showsAndEventsListsAllOrNothing() throws Exception {
		String show = "{\"showname\":\"A\",\"rpname\":\"R\",\"showday\":[\"0\",\"1\"],\"showtime\":[\"0600\",\"0959\"],"
				+ "\"imagelink\":\"http://s/a.png\",\"backgroundlink\":\"\",\"weblink\":\"\"}";
		// showtime is read as an HHMM number, so "0600" becomes 600, and an empty weblink becomes
		// null. From showday ["0","1"] the assertions expect showDays[1] set, with [0] and [6]
		// clear.
		List<OurShowsDataModel> shows = ModelMapper.getShowsDataModel(answer("{\"shows\":[" + show + "]}"));
		assertEquals(1, shows.size());
		assertEquals(600, shows.get(0).showtime_start);
		assertEquals(959, shows.get(0).showtime_end);
		assertTrue(shows.get(0).showDays[1] && !shows.get(0).showDays[0] && !shows.get(0).showDays[6]);
		assertNull(shows.get(0).webLink);
		assertEquals(0, ModelMapper.getShowsDataModel(answer("{\"shows\":\"\"}")).size());
		// One show with an unreadable time such as "late" makes the whole list null; the list is
		// not returned without that show.
		assertNull(ModelMapper.getShowsDataModel(answer("{\"shows\":[" + show + "," + show.replace("0959", "late") + "]}")));
		assertNull(ModelMapper.getShowsDataModel(answer("{\"message\":\"Unknown token\"}")));

		String event = "{\"name\":\"E\",\"venue\":\"V\",\"date\":\"d\",\"time\":\"1900\",\"imagelink\":\"\",\"weblink\":\"http://s/e\"}";
		List<EventsDataModel> events = ModelMapper.getEventsDataModel(answer("{\"events\":[" + event + "]}"));
		assertEquals(1900, events.get(0).eventtime_start);
		assertNull(events.get(0).imageLink);
		assertNull(ModelMapper.getEventsDataModel(answer("{\"events\":[" + event.replace("1900", "7pm") + "]}")));
	}

	@Test
	public void nowPlayingUpdatesFormObjectOnlyWhenComplete() throws Exception {
		NowPlayingDataModel np = ModelMapper.getNowPlayingDataModel(answer(
				"{\"songname\":\"S\",\"artistname\":\"A\",\"songduration\":\"180\",\"imagelink\":\"http://s/x.png\"}"));
		// songduration arrives in seconds and is kept in milliseconds: 180 becomes 180000.
		assertEquals(180000, np.songDuration);
		assertEquals("S", FormObject.getInstance().getSongName());
		// A non-numeric duration still returns a model holding the new song name, but FormObject
		// keeps the song from the last complete answer.
		np = ModelMapper.getNowPlayingDataModel(answer("{\"songname\":\"T\",\"artistname\":\"B\",\"songduration\":\"long\"}"));
		assertEquals("T", np.songName);
		assertEquals("S", FormObject.getInstance().getSongName());
	}

	@Test
	public void stationClockSetsTheTimeDifference() throws Exception {
		// 3 minutes behind, then 30 minutes across the hour: back early in the hour, forward late in it
		int shift = Calendar.getInstance().get(Calendar.MINUTE) < 30 ? -30 : 30;
		// The mapper must derive the difference from the hours and mins it is sent. For example,
		// at 12:10 the shift is -30, the station says 11:40, and the difference must come out as
		// -30.
		for (int minutes : new int[] { -3, shift }) {
			Calendar server = Calendar.getInstance();
			server.add(Calendar.MINUTE, minutes);
			assertTrue(ModelMapper.getDateTimeDataModel(answer("{\"server_time\":{\"hours\":\"" + server.get(Calendar.HOUR_OF_DAY)
					+ "\",\"mins\":\"" + String.format("%02d", server.get(Calendar.MINUTE)) + "\"}}")));
			// The one-minute tolerance covers the clock ticking over between building server and
			// the mapper reading the device time.
			assertEquals(minutes, FormObject.getInstance().getTimeDifference(), 1);
			int local = FormObject.getInstance().getTime();
			int at = hhmm(server);
			server.add(Calendar.MINUTE, 1);
			assertTrue(local + " vs " + at, local == at || local == hhmm(server));
		}
		assertFalse(ModelMapper.getDateTimeDataModel(answer("{\"message\":\"no clock\"}")));
	}

	private static int hhmm(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}

	@Test
	public void timeCarriesAndBorrowsMinutesPastSixty() {
		Calendar c = Calendar.getInstance();
		assertEquals(hhmm(c), FormObject.getInstance().getTime());
		FormObject.getInstance().setTimeDifference(60 - c.get(Calendar.MINUTE));
		assertEquals((c.get(Calendar.HOUR_OF_DAY) + 1) * 100, FormObject.getInstance().getTime());
		FormObject.getInstance().setTimeDifference(-1 - c.get(Calendar.MINUTE));
		// Going back to one minute before the hour must borrow. At 12:20 a difference of -21 gives
		// 11:59, that is 1200 - 41 = 1159, not 1199.
		assertEquals(c.get(Calendar.HOUR_OF_DAY) * 100 - 41, FormObject.getInstance().getTime());
	}

	@Test
	public void dayIndexFromTheStationsDayName() {
		// Day names are matched ignoring case and surrounding spaces, with Sunday at 6. Unknown
		// names and null both fall back to 0.
		FormObject.getInstance().setDay(" SUNDAY ");
		assertEquals(6, MainApplication.getDayIndex());
		FormObject.getInstance().setDay("Tuesday");
		assertEquals(1, MainApplication.getDayIndex());
		FormObject.getInstance().setDay("Someday");
		assertEquals(0, MainApplication.getDayIndex());
		FormObject.getInstance().setDay(null);
		assertEquals(0, MainApplication.getDayIndex());
	}

	@Test
	public void newsTextRules() {
		RssDataAsync rss = new RssDataAsync();
		assertTrue(rss.isSinhala("පුවත්"));
		assertFalse(rss.isSinhala("News"));
		assertFalse(rss.isSinhala(""));
		assertEquals("http://h/b.png", rss.pullImageLink("<img src=\"http://h/a.png\"/> then (http://h/b.png)"));
		assertEquals("", rss.pullImageLink("no link"));
		assertNull(rss.getImagefromLink(rss.pullImageLink("see http://")));
		NewsFragment news = new NewsFragment();
		// split keeps the text after the first '>' up to the next one or the end. So a>b>c gives
		// b, and a trailing '>' with nothing after it gives an empty string.
		assertEquals("Text", news.split("<img src=\"http://h/a.png\"/>Text"));
		assertEquals("b", news.split("a>b>c"));
		assertEquals("", news.split("Text>"));
	}
}
