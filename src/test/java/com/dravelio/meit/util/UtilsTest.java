/*
 * Checks filling REST URL templates, copying a Reader into a byte stream as UTF-8, and the hours,
 * minutes and seconds time text.
 */
package com.dravelio.meit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dravelio.meit.MeitTestCase;
import com.dravelio.meit.serviceclient.MeitServiceClient;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

public class UtilsTest extends MeitTestCase {

	@Test
	public void urlParametersAreFilledAndAnyPlaceholderLeftOverThrows() {
		// As the expected URL shows, this template's placeholders n_test, facebookID and
		// authTokenFB fill the path in that order.
		Utils.URLRestParamEncoder friends = new Utils.URLRestParamEncoder(
				MeitServiceClient.classificationForTestFriendsUrl);
		friends.setParamValue("n_test", "1");
		friends.setParamValue("facebookID", "fb1");
		// One placeholder still unset makes evaluation throw.
		assertThrows(RuntimeException.class, friends::getEvaluatedURL);
		// When a parameter is set twice, the later value wins.
		friends.setParamValue("authTokenFB", "old");
		friends.setParamValue("authTokenFB", "tok");
		assertEquals("http://service.example/apis/meit/v14/classificationFriends/1/fb1/tok",
				friends.getEvaluatedURL());

		// A name the template lacks throws at set time, not at evaluation.
		assertThrows(RuntimeException.class, () -> friends.setParamValue("social-id", "s1"));
		// The port :8443 is not taken for a placeholder; only :id and :n must be set.
		Utils.URLRestParamEncoder port = new Utils.URLRestParamEncoder("https://service.example:8443/info/:id/:n");
		port.setParamValue("id", "s1");
		assertThrows(RuntimeException.class, port::getEvaluatedURL);
		port.setParamValue("n", "2");
		assertEquals("https://service.example:8443/info/s1/2", port.getEvaluatedURL());
	}

	@Test
	public void readerIsCopiedWholeAsUtf8() throws Exception {
		StringBuilder text = new StringBuilder();
		// Each ñ takes two bytes in UTF-8, so the decoded comparison checks the encoding as well
		// as all 9000 characters.
		for (int i = 0; i < 3000; i++) {
			text.append("año");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.inputStreamToOutputStream(new StringReader(text.toString()), out);
		assertEquals(text.toString(), out.toString("UTF-8"));
	}

	@Test
	public void timesShowHoursMinutesAndSecondsFromTheFirstUnitNotZero() {
		// Traced: 3725 is 1 h, 2 min, 5 s. 90000 s is 25 hours yet shows as 1 h, so whole days are
		// expected to drop. 0 gives an empty string.
		String[][] cases = { { "3725", "1 h, 2 min, 5 s" }, { "3600", "1 h, 0 min, 0 s" },
				{ "90000", "1 h, 0 min, 0 s" }, { "60", "1 min, 0 s" }, { "5", "5 s" }, { "0", "" } };
		for (String[] c : cases) {
			assertEquals(c[1], Utils.formatTimeSecsToHoursMinSecs(Long.parseLong(c[0]), " h", " min", " s"));
		}
	}
}
