/*
 * Round-trips FormObject through a restart. Fields are set on the live instance,
 * MainApplication.foSaveChanges writes them, and a second app.onCreate must build a new FormObject
 * from what was written. The checks cover the token, data version, ids, liked music, both streams,
 * an update flag and the shows list.
 */
package com.garraren.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.model.OurShowsDataModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

	/** What foSaveChanges wrote comes back on the next start; what it does not keep starts fresh. */
	@Test
	public void savedFieldsComeBackOnNextStart() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		FormObject fo = FormObject.getInstance();
		fo.setAccessToken("tok-1");
		fo.setDataVersion(7);
		fo.setTNLId("42");
		fo.setFbName("Ada Listener");
		fo.setFbMusicLiked("A#@#B#@#");
		fo.setHDStream("http://localhost/hd");
		fo.setSDStream("http://localhost/sd");
		fo.setUpdateArray(new boolean[] { false, false, true, false });
		OurShowsDataModel show = new OurShowsDataModel();
		show.showName = "Morning Drive";
		fo.setShowsData(Arrays.asList(show));
		// Set to a non-zero value only to show that it is not kept: after the restart it reads 0.
		fo.setTimeDifference(100);
		MainApplication.foSaveChanges(app);

		app.onCreate();

		FormObject back = FormObject.getInstance();
		// onCreate must replace the singleton, so the values below come from what was saved, not
		// from the old object.
		assertNotSame(fo, back);
		assertEquals("tok-1", back.getAccessToken());
		assertEquals(7, back.getDataVersion());
		assertEquals("42", back.getTNLId());
		assertEquals("Ada Listener", back.getFbName());
		assertEquals("A#@#B#@#", back.getFbMusicLiked());
		assertEquals("http://localhost/hd", back.getHDStream());
		assertEquals("http://localhost/sd", back.getSDStream());
		assertEquals(true, back.getUpdateArray()[2]);
		assertEquals("Morning Drive", back.getShowsData().get(0).showName);
		assertEquals(0, back.getTimeDifference());
	}
}
