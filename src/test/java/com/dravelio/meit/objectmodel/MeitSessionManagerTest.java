/*
 * Checks which logins the app stores as its user, which session manager the factory picks
 * afterwards, and what a Facebook logout leaves behind. The first test logs in again and again on
 * one manager, so each assertion reads the state left by the login just before it. The second test
 * opens a stub Facebook session first, because the Facebook manager is expected to take the user's
 * social id from that session's profile.
 */
package com.dravelio.meit.objectmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravelio.meit.MeitTestCase;
import com.dravelio.meit.objectmodel.MeitSessionManager.BaseSessionManager;
import com.dravelio.meit.objectmodel.MeitSessionManager.SessionManagerFactory;
import com.facebook.Session;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class MeitSessionManagerTest extends MeitTestCase {

	@Test
	public void storedUserNeedsIdAndSocialIdAndPicksItsManagerByLoginFrom() {
		MeitSessionManager manager = SessionManagerFactory.getMeitSessionManager(app());
		// The source is "meit" here and "Fb" below, so the choice of manager is expected to ignore
		// case.
		manager.login(new UserInfo("7", "s-7", "Ana", "meit"));
		UserInfo stored = BaseSessionManager.getUserInfo(app());
		assertEquals("7", stored.getId());
		assertEquals("s-7", stored.getSocialId());
		assertEquals("Ana", stored.getName());
		assertTrue(SessionManagerFactory.getSessionManager(app())
				instanceof MeitSessionManager.MeitBasicSessionManager);

		manager.login(new UserInfo("7", "s-7", "Ana", "Fb"));
		assertTrue(SessionManagerFactory.getSessionManager(app())
				instanceof MeitSessionManager.FacebookSessionManager);
		// An unknown source leaves no manager at all: null, not a default one.
		manager.login(new UserInfo("7", "s-7", "Ana", "OTHER"));
		assertNull(SessionManagerFactory.getSessionManager(app()));

		// A login with an empty id, and then one with a null social id, must store nothing, and
		// the user saved by the login before is expected to be gone too.
		manager.login(new UserInfo("", "s-7", "Ana", "MEIT"));
		assertNull(BaseSessionManager.getUserInfo(app()));
		assertNull(SessionManagerFactory.getSessionManager(app()));
		manager.login(new UserInfo("7", null, "Ana", "MEIT"));
		assertNull(BaseSessionManager.getUserInfo(app()));
	}

	@Test
	public void facebookLogoutForgetsTheUserAndSignupInfoWithoutSessionHasNoProfile() {
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("id", "fb1");
		profile.put("name", "Fay");
		Session.openActiveSessionForTest("token", profile);
		MeitSessionManager manager = SessionManagerFactory.getFacebookSessionManager(app());
		assertEquals("fb1", manager.getUserInfo().getSocialId());
		manager.logout();
		assertNull(manager.getUserInfo());
		SignupInfo info = manager.getSignupInfo();
		assertNull(info.getFacebookId());
		assertTrue(info.isLoginWithFacebook());
	}
}
