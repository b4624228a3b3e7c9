package com.dravelio.meit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dravelio.meit.MeitTestCase;
import com.dravelio.meit.serviceclient.MeitServiceClient;

import org.junit.Test;

public class UtilsTest extends MeitTestCase {

	@Test
	public void urlParametersAreFilledAndAnyColonLeftOverThrows() {
		Utils.URLRestParamEncoder friends = new Utils.URLRestParamEncoder(
				MeitServiceClient.classificationForTestFriendsUrl);
		friends.setParamValue("n_test", "1");
		friends.setParamValue("facebookID", "fb1");
		assertThrows(RuntimeException.class, friends::getEvaluatedURL);
		friends.setParamValue("authTokenFB", "old");
		friends.setParamValue("authTokenFB", "tok");
		assertEquals("http://service.example/apis/meit/v14/classificationFriends/1/fb1/tok",
				friends.getEvaluatedURL());

		assertThrows(RuntimeException.class, () -> friends.setParamValue("social-id", "s1"));
		Utils.URLRestParamEncoder port = new Utils.URLRestParamEncoder("http://service.example:8080/info/:id");
		port.setParamValue("id", "s1");
		assertThrows(RuntimeException.class, port::getEvaluatedURL);
	}

	@Test
	public void timesShowHoursMinutesAndSecondsFromTheFirstUnitNotZero() {
		String[][] cases = { { "3725", "1 h, 2 min, 5 s" }, { "3600", "1 h, 0 min, 0 s" },
				{ "90000", "1 h, 0 min, 0 s" }, { "60", "1 min, 0 s" }, { "5", "5 s" }, { "0", "" } };
		for (String[] c : cases) {
			assertEquals(c[1], Utils.formatTimeSecsToHoursMinSecs(Long.parseLong(c[0]), " h", " min", " s"));
		}
	}
}
