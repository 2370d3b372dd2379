package com.garraren.streaming.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.ResponseDataModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPManagerTest {

	/** A refused connection and an answer that is not JSON each map to their error text; a bare address is posted an empty form. */
	@Test
	public void failuresMapToErrorModels() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ResponseDataModel refused = new HTTPManager(app).getDateTimeData();
		assertTrue(refused.isError);
		assertNull(refused.responseData);
		assertEquals(app.getString(R.string.error_io), refused.errorMessage);

		StationServer station = StationServer.start();
		try {
			ResponseDataModel notJson = new HTTPManager(app).httpManagerExecute(
					new HTTPManager.MyTaskParams(StationServer.BASE + "/no-such-call", new ArrayList<NameValuePair>()));
			assertTrue(notJson.isError);
			assertEquals(app.getString(R.string.error_jsonexception), notJson.errorMessage);

			HTTPManager byAddress = new HTTPManager(app);
			byAddress.xml = StationServer.BASE + "/time";
			ResponseDataModel clock = byAddress.getXmlFromUrl();
			// The error message is passed as the assertion message, so a failure shows which error
			// the manager reported.
			assertFalse(clock.errorMessage, clock.isError);
		} finally {
			station.stop();
		}
	}
}
