/*
 * Tests of MeitServiceClient against StandInService, called directly or through the app's async
 * client. Static helpers build signup data, sign users up and log them in, and assemble
 * TestAnswers from plain scores; MyTestsActivityTest reuses them to fill the service with results.
 * RecordingClient keeps the last body and address it posted, so tests can check the JSON fields
 * and scheme of each request along with what the service sends back.
 */
package com.dravelio.meit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dravelio.meit.MeitApplication.ClassificationConfig;
import com.dravelio.meit.objectmodel.MeitSessionManager;
import com.dravelio.meit.objectmodel.SignupInfo;
import com.dravelio.meit.objectmodel.TestAnswers;
import com.dravelio.meit.objectmodel.TestDefinition;
import com.dravelio.meit.objectmodel.TestQuestionAnswer;
import com.dravelio.meit.objectmodel.TestQuestionAnswer.AnswerItem;
import com.dravelio.meit.objectmodel.TestQuestionAnswer.QuestionItem;
import com.dravelio.meit.objectmodel.TestReader;
import com.dravelio.meit.objectmodel.TestResult;
import com.dravelio.meit.objectmodel.UserInfo;
import com.dravelio.meit.serviceclient.AsyncResult;
import com.dravelio.meit.serviceclient.MeitAsyncServiceClient;
import com.dravelio.meit.serviceclient.MeitServiceClient;
import com.dravelio.meit.serviceclient.MeitServiceClient.TestMaxScoresInfo;
import com.dravelio.meit.util.Constants;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import webservice.StandInService;

public class MeitServiceClientTest extends MeitTestCase {

	static SignupInfo signupInfo(String name) {
		SignupInfo info = new SignupInfo();
		info.setName(name);
		info.setEmail(name + "@mail.example");
		info.setPassword("secret");
		info.setAge("30");
		info.setGender("female");
		return info;
	}

	/**
	 * Signs a user up with the service, with a PNG picture or none.
	 */
	static UserInfo signUp(String name, boolean picture) throws Exception {
		SignupInfo info = signupInfo(name);
		// The picture is sent as the Base64 text of a PNG taken from the app's drawables.
		if (picture) {
			info.setPicture(Base64.getEncoder().encodeToString(
					Files.readAllBytes(Paths.get("src/main/res/drawable/refresh.png"))));
		}
		// This signs up on the service directly, outside the app and its listeners.
		return new MeitServiceClient().doSignup(info);
	}

	/**
	 * Stores the user through the session manager the app uses for its own logins.
	 */
	static UserInfo logIn(MeitApplication app, UserInfo user) {
		MeitSessionManager manager = MeitSessionManager.SessionManagerFactory.getMeitSessionManager(app);
		manager.login(user);
		app.setSessionManager(manager);
		return user;
	}

	/**
	 * Logs in with Facebook as LoginActivity does once the session opens, and waits for the signup.
	 */
	static UserInfo logInWithFacebook(MeitTestCase test, String id, String name) {
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("id", id);
		profile.put("name", name);
		profile.put("email", id + "@mail.example");
		// The session carries the profile map as the Facebook user, with a token built from the
		// id.
		Session.openActiveSessionForTest("token-" + id, profile);
		// A one-element array lets the anonymous listener set a flag that the await condition
		// reads.
		final boolean[] signedUp = { false };
		MeitApplication app = test.app();
		app.addOnLoginEvents(new MeitApplication.SignupEventAdapter() {
			@Override
			public void onSignup(UserInfo user) {
				signedUp[0] = true;
			}

			@Override
			public void onSignupError(Object error) {
			}
		});
		// The Facebook session manager is set before doSignupFB. The user is read back from the
		// app once the signup event has arrived.
		app.setSessionManager(MeitSessionManager.SessionManagerFactory.getFacebookSessionManager(app));
		app.doSignupFB();
		test.await(() -> signedUp[0]);
		return app.getCurrentUser();
	}

	static TestQuestionAnswer answer(QuestionItem question, int value, long millis) {
		TestQuestionAnswer answer = new TestQuestionAnswer();
		answer.addItem(new AnswerItem(Integer.toString(value), question));
		answer.setTime(millis);
		return answer;
	}

	/**
	 * Answers questions 1, 2... with the values, a second and a half each.
	 */
	static TestAnswers answers(UserInfo user, String test, ClassificationConfig config, int... values) {
		TestAnswers answers = new TestAnswers();
		answers.setUser(user);
		answers.setTestId(test);
		answers.setClassConfig(config);
		for (int i = 0; i < values.length; i++) {
			// Question numbers start at 1, so values 50 and 40 become p1:50 and p2:40, each taking
			// 1500 ms.
			answers.addAnswer(answer(new QuestionItem(i + 1, -1), values[i], 1500));
		}
		return answers;
	}

	static TestResult post(UserInfo user, String test, ClassificationConfig config, int... values)
			throws Exception {
		// getResultObj posts the answers and returns the service's TestResult directly, without a
		// callback.
		return new MeitServiceClient().getResultObj(answers(user, test, config, values));
	}

	static <T> AsyncResult<T> result() {
		// The callbacks do nothing; tests poll getResult instead.
		return new AsyncResult<T>() {
			@Override
			public void onSuccess(T result) {
			}

			@Override
			public void onFailure(Exception exception) {
			}
		};
	}

	/**
	 * A client that keeps the last body it posted and where.
	 */
	static class RecordingClient extends MeitServiceClient {
		String posted, postedTo;

		@Override
		public InputStream executePost(String url, String bodyContent) throws IOException {
			posted = bodyContent;
			postedTo = url;
			// The real post still runs, so the test also gets the service's reply.
			return super.executePost(url, bodyContent);
		}
	}

	@Test
	public void initialInfoTestDefinitionAndMaxScoresComeFromTheService() throws Exception {
		MeitAsyncServiceClient client = app().getServiceClient();
		AsyncResult<TestReader.InfoInitial> english = result();
		AsyncResult<TestReader.InfoInitial> spanish = result();
		AsyncResult<TestDefinition> definition = result();
		AsyncResult<List<TestMaxScoresInfo>> max = result();
		UserInfo user = signUp("ann", false);
		// Test 1 is posted twice, with totals of 90 and then 110, and test 2 once at 30. The NEVER
		// results still count toward the maximums checked below.
		post(user, "1", ClassificationConfig.ALWAYS, 50, 40);
		post(user, "2", ClassificationConfig.NEVER, 30);
		post(user, "1", ClassificationConfig.NEVER, 60, 50);

		client.getInfoInitialAsync(english, Locale.ENGLISH);
		client.getInfoInitialAsync(spanish, new Locale("es"));
		client.getTestDefinitionAsync(definition, Locale.ENGLISH);
		client.getTestMaxScoresInfo(user.getSocialId(), max);
		// Only the max scores are awaited; the three earlier requests are expected to have come
		// back by then.
		await(() -> max.getResult() != null);

		// The English initial info must match what the app already holds, and the Spanish one must
		// match the bundled Spanish plist.
		assertEquals(app().getWhats(), english.getResult().getWhats());
		assertEquals(app().getHow(), english.getResult().getHow());
		TestReader.InfoInitial local = TestReader.readInfoInitialDocument(app().getAssets().open(
				"infoInicial_es.plist"));
		assertEquals(local.getHow(), spanish.getResult().getHow());

		TestDefinition test1 = app().getTestsManager().getTestByName("1");
		// The service's definition is compared with the local test 1 by step count and by step 1's
		// type.
		assertEquals(test1.getStepCount(), definition.getResult().getStepCount());
		assertEquals(test1.getStep(1).getTestType(), definition.getResult().getStep(1).getTestType());

		// There is one entry per test number, ordered by it, each holding that user's best total.
		// Test 1's best is 60 + 50 = 110, which beats 50 + 40 = 90.
		assertEquals(2, max.getResult().size());
		assertEquals("1", max.getResult().get(0).getTestNumber());
		assertEquals(110, max.getResult().get(0).getMaxResult());
		assertEquals("2", max.getResult().get(1).getTestNumber());
		assertEquals(30, max.getResult().get(1).getMaxResult());
	}

	@Test
	public void answersCarryAppearByClassificationConfigWithUserTestAndTimes() throws Exception {
		UserInfo user = signUp("ann", false);
		RecordingClient client = new RecordingClient();
		ClassificationConfig[] configs = { ClassificationConfig.ALWAYS, ClassificationConfig.NEVER,
				ClassificationConfig.ASK_ME, null };
		// ALWAYS sends appear 1 and NEVER sends appear 0; ASK_ME and a null config leave the field
		// out.
		String[] appear = { "\"appear\":1", "\"appear\":0", null, null };
		for (int i = 0; i < configs.length; i++) {
			TestAnswers answers = answers(user, "2", configs[i], 40);
			// QuestionItem(2, "a", 0) and QuestionItem(2, "a", 1) become the keys p2-0a and p2-1a.
			TestQuestionAnswer two = answer(new QuestionItem(2, "a", 0), 20, 2250);
			two.addItem(new AnswerItem("5", new QuestionItem(2, "a", 1)));
			answers.addAnswer(two);
			// An answer with no items adds neither a p field nor a time, so the body ends with t2.
			answers.addAnswer(new TestQuestionAnswer());
			TestResult result = client.getResultObj(answers);

			String body = client.posted;
			assertEquals(appear[i] != null, body.contains("appear"));
			assertTrue(appear[i] == null || body.contains(appear[i]));
			assertTrue(body.contains("\"social_id\":\"" + user.getSocialId() + "\""));
			assertTrue(body.contains("\"nTest\":\"2\""));
			assertTrue(body.contains("\"p1\":40,\"p2-0a\":20,\"p2-1a\":5"));
			// Times are sent in seconds as strings: 1500 ms becomes 1.5 and 2250 ms becomes 2.25.
			assertTrue(body.contains("\"t1\":\"1.5\",\"t2\":\"2.25\"}"));
			assertFalse(body.contains("latitude"));
			// The score is the sum of the values: 40 + 20 + 5 = 65.
			assertEquals(65, result.getScore());
			// The service stores one result per post, so the i-th post's id is results.get(i) on
			// the freshly started service.
			assertEquals(StandInService.results.get(i).id, result.getTestId());
		}
	}

	@Test
	public void signupSendsAgeForAppUsersAndFacebookIdAndBirthdayForFacebookUsers() throws Exception {
		RecordingClient client = new RecordingClient();
		UserInfo user = client.doSignup(signupInfo("ann"));
		// An app user's signup sends the age and MEIT as loginFrom, with neither Facebook field.
		assertTrue(client.posted.contains("\"age\":\"30\""));
		assertTrue(client.posted.contains("\"loginFrom\":\"MEIT\""));
		assertFalse(client.posted.contains("facebookID") || client.posted.contains("birthday"));
		assertEquals("ann", user.getName());
		assertEquals("MEIT", user.getLoginFrom());
		assertFalse(user.getSocialId().isEmpty());

		SignupInfo facebook = signupInfo("fay");
		facebook.setLoginFrom(SignupInfo.LOGIN_FROM_FB);
		facebook.setFacebookId("fb7");
		facebook.setBirthday("01/02/1990");
		UserInfo facebookUser = client.doSignup(facebook);
		// A Facebook signup sends birthday and facebookID side by side and no age. The returned
		// user takes the Facebook id as its social id.
		assertTrue(client.posted.contains("\"birthday\":\"01/02/1990\",\"facebookID\":\"fb7\""));
		assertFalse(client.posted.contains("age"));
		assertEquals("fb7", facebookUser.getSocialId());
		assertEquals("FB", facebookUser.getLoginFrom());
	}

	@Test
	public void signupAndLoginSendTheCredentialsOverHttps() throws Exception {
		RecordingClient client = new RecordingClient();
		client.doSignup(signupInfo("ann"));
		// RecordingClient records the address before the real post runs, so both credential
		// requests are checked for an https address.
		assertTrue(client.postedTo.startsWith("https://"));
		assertEquals("ann", client.doLogin("ann@mail.example", "secret").getName());
		assertTrue(client.postedTo.startsWith("https://"));
	}

	@Test
	public void friendsRankingKeepsTheFacebookTokenOutOfTheLog() throws Exception {
		// The friends ranking request carries the token as its second argument. The log must hold
		// entries, yet none may contain the token's text.
		new MeitServiceClient().getClassificationForFriendsObjs("1", "tok-7", "fb1");
		assertFalse(ShadowLog.getLogs().isEmpty());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(String.valueOf(item.msg).contains("tok-7"));
		}
	}

	@Test
	public void errorAnswersBecomeExceptionsNamedByTheirCode() throws Exception {
		MeitServiceClient client = new MeitServiceClient();
		UserInfo user = client.doSignup(signupInfo("ann"));
		assertEquals(user.getSocialId(), client.doLogin("ann@mail.example", "secret").getSocialId());

		assertEquals(Constants.ServerErrors.ERROR_USER_ALREADY_EXISTS,
				assertThrows(Exception.class, () -> client.doSignup(signupInfo("ann"))).getMessage());
		assertEquals(Constants.ServerErrors.ERROR_LOG_USER,
				assertThrows(Exception.class, () -> client.doLogin("ann@mail.example", "wrong")).getMessage());
	}
}
