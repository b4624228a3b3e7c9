/*
 * Keeps track of the signed-in user by storing a small record in the private "user_info" shared
 * preferences and keeping a copy in memory. A nested factory hands out session managers, either
 * one cached instance per kind or a fresh one chosen from the stored LOGIN_FROM value. The shared
 * base class implements login, logout and the logged-in check over those preferences. The Facebook
 * variant adds a cached Facebook session: it fetches the profile, blocking until the Graph request
 * finishes, and stores it as the user when none is stored yet. The basic variant supplies no
 * signup data.
 */
package com.dravelio.meit.objectmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dravelio.meit.MeitApplication;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.List;
import java.util.concurrent.ExecutionException;

public interface MeitSessionManager {

	UserInfo getUserInfo();

	boolean isLoggedIn();

	void login(UserInfo userInfo);

	boolean logout();

	boolean signup();

	SignupInfo getSignupInfo();

	UserData getUserData();

	String getUserId();

	static class SessionManagerFactory {

		public static String LOGIN_FROM_MEIT = "MEIT";
		public static String LOGIN_FROM_FACEBOOK = "FB";

		private static MeitSessionManager facebookSessionManager = null;
		private static MeitSessionManager meitSessionManager = null;
		/**
		 * Builds the Facebook manager on first use and returns that same instance afterwards, so
		 * the Context given on later calls is ignored.
		 */
		public static MeitSessionManager getFacebookSessionManager(
				Context ctx) {
			if (facebookSessionManager == null)
				facebookSessionManager = new FacebookSessionManager(ctx, true);

			return facebookSessionManager;
		}
		public static MeitSessionManager getMeitSessionManager(
				Context ctx) {
			if (meitSessionManager == null)
				meitSessionManager = new MeitBasicSessionManager(ctx);

			return meitSessionManager;
		}

		/**
		 * Unlike the two getters above, this builds a new manager on every call. The match ignores
		 * case, so a stored "fb" also yields a Facebook manager; no stored user, or any other
		 * LOGIN_FROM value, gives null.
		 */
		public static MeitSessionManager getSessionManager(Application application){
			UserInfo userInfo = BaseSessionManager.getUserInfo(application);
			if (userInfo != null) {				
				if(userInfo.getLoginFrom().equalsIgnoreCase(LOGIN_FROM_MEIT)){
					return new MeitBasicSessionManager(application);
				}else if(userInfo.getLoginFrom().equalsIgnoreCase(LOGIN_FROM_FACEBOOK)){
					return new FacebookSessionManager(application,true);
				}
			}
			
			return null;
		}

	}

	static abstract class BaseSessionManager implements MeitSessionManager{


		MeitApplication application;

		protected UserInfo currentUser;
		protected UserData currentUserData;

		private static final String USER_INFO = "user_info";

		public BaseSessionManager(Context ctx){
			application = (MeitApplication)ctx.getApplicationContext();
		}

		/**
		 * Static so the factory can read the stored user without a manager. The SOCIAL_ID key must
		 * exist and ID must be non-empty, otherwise the result is null.
		 */
		public static UserInfo getUserInfo(Application application) {
			SharedPreferences pref = application.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);

			if(pref.contains("SOCIAL_ID")){
				String name = pref.getString("NAME", "");
				String id = pref.getString("ID", "");
				String socialID = pref.getString("SOCIAL_ID", "");
				String loginFrom = pref.getString("LOGIN_FROM", "");

				if(id != null && !id.isEmpty())
					return new UserInfo(id,socialID,name,loginFrom);
			}
			return null;
		}

		@Override
		public void login(UserInfo userInfo){
			// commit() writes synchronously, so getUserInfo and isLoggedIn see the new record as
			// soon as this returns.
			SharedPreferences pref = application.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = pref.edit();

			String name = userInfo.getName();
			String id = userInfo.getId();
			String socialID = userInfo.getSocialId(); 
			String loginFrom = userInfo.getLoginFrom();

			edt.putString("ID", id);
			edt.putString("NAME", name);
			edt.putString("SOCIAL_ID", socialID);
			edt.putString("LOGIN_FROM", loginFrom);
			edt.commit();

			currentUser = userInfo;
		}

		@Override
		public String getUserId() {
			// Reads the id from preferences rather than from currentUser, so it reflects the last
			// commit even before currentUser has been loaded.
			UserInfo info = getUserInfo(application);			
			return info.getId();
		}

		@Override
		public boolean isLoggedIn() {
			// Passing true also refreshes currentUser from preferences when all four keys are
			// present.
			return isLoggedIn(true);
		}

		@Override
		public UserInfo getUserInfo() {
			return currentUser;
		}

		private boolean isLoggedIn(boolean loadInfo) {
			SharedPreferences pref = application.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			boolean result = pref.contains("ID") &&
					pref.contains("NAME") &&
					pref.contains("SOCIAL_ID") &&
					pref.contains("LOGIN_FROM");

			if(result && loadInfo)
				loadUserInfo();

			return result;
		}

		private void loadUserInfo() {
			// isLoggedIn(false) re-checks the keys without calling back into this method, which
			// stops the two from recursing.
			if(isLoggedIn(false))
				currentUser = getUserInfo(application);
		}

		@Override
		public boolean logout() {
			// Only the stored keys are removed here, and the result is always true.
			SharedPreferences pref = application.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = pref.edit();

			edt.remove("ID");
			edt.remove("NAME");
			edt.remove("SOCIAL_ID");
			edt.remove("LOGIN_FROM");
			edt.commit();
			return true;
		}

		protected void resetCurrentUserData() {
			currentUserData = null;

		}

		@Override
		public UserData getUserData() {

			return currentUserData;
		}

	}

	static class FacebookSessionManager extends BaseSessionManager {

		private Context ctx;

		private Session session;

		/**
		 * Because the session is opened here, a manager built with loadUserData true may already
		 * have fetched the profile and stored a user before it is returned.
		 */
		protected FacebookSessionManager(Context ctx,boolean loadUserData) {
			super(ctx);
			this.ctx = ctx;
			application = (MeitApplication)ctx.getApplicationContext();
			getFacebookSession(loadUserData);
		}


		public Session getFacebookSession(boolean loadUserData) {
			// A missing or closed session is replaced by whatever the Facebook SDK can restore
			// from its token cache, which may still be null.
			if(session == null || session.isClosed())
				session = Session.openActiveSessionFromCache(ctx);

			//Si tengo una session y usuario facebook inicia sesion
			if(loadUserData && session != null && session.isOpened()) {
				// Blocks until the profile request ends; currentUserData is set only if it
				// succeeded.
				getCurrentUserAsync(true);
				// This calls the override below, so a user is stored here unless both the
				// preference keys and a session object are present.
				if(currentUserData != null && !isLoggedIn()) {
					UserInfo info = userInfoFromFbUserData();
					login(info);
				}
			}

			return session;
		}

		@Override
		public boolean isLoggedIn() {
			return super.isLoggedIn() && session != null;
		}

		private UserInfo userInfoFromFbUserData() {
			UserInfo userInfo = null;
			if(currentUserData != null)
				userInfo = new UserInfo("1",currentUserData.getUserId(),currentUserData.getFullName(),SignupInfo.LOGIN_FROM_FB);
			return userInfo ;
		}

		private void requestUserData() {
			if(session != null && currentUserData == null){

				RequestAsyncTask task = Request.executeMeRequestAsync(session,
						null);

				try {
					Log.d("RequestUserData", "task.get()");
					// get() waits for the background request, so this method returns only after
					// the profile is filled or the error is passed to the application.
					List<Response> responses =  task.get();
					// Only a result with exactly one response is used; any other count leaves
					// currentUserData null.
					if (responses.size() == 1) {
						Response response = responses.get(0);
						if (response.getError() == null) {
							GraphObject obj = response.getGraphObject();
							GraphUser graphUser = obj.cast(GraphUser.class);
							fillCurrentUserData(graphUser);
						}else {
							application.handleError(response.getError());
						}
					}
					Log.d("RequestUserData", responses.toString());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}

		}

		private void fillCurrentUserData(GraphUser user) {

			// An existing object is reused, so fields not overwritten below keep their earlier
			// values.
			currentUserData = currentUserData == null ? new UserData() : currentUserData;
			currentUserData.setFacebookProfile(user.getLink());
			currentUserData.setUserId(user.getId());
			currentUserData.setUserName(user.getUsername());
			// String.format turns a null name into the text "null".
			currentUserData.setFullName(String.format("%s",user.getName()));

			// Optional Graph properties are copied only when present.
			Object userGender = user.getProperty("gender");
			if(userGender != null)
				currentUserData.setGender(userGender.toString());

			Object userEmail = user.getProperty("email");
			if(userEmail != null)
				currentUserData.setEmail(userEmail.toString());

			Object userPict = user.getProperty("picture");
			if(userPict != null)
				currentUserData.setPictureURL(userPict.toString());

			Object birthday = user.getProperty("birthday");
			if(birthday != null)
				currentUserData.setBirthday(birthday.toString());

			currentUserData.setUserAccessToken(session.getAccessToken());
		}

		public void getCurrentUserAsync(boolean update) {
			// The request is sent only while no profile is cached, so after one success no further
			// requests are made until resetCurrentUserData clears it.
			if(currentUserData == null ){
				requestUserData();
			}
		}


		/**
		 * The Facebook token, user data and current user are cleared before the stored user is
		 * removed.
		 */
		@Override
		public boolean logout() {

			if(session != null){
				session.closeAndClearTokenInformation();
			}
			resetCurrentUserData();
			currentUser = null;

			return super.logout();
		}


		@Override
		public boolean signup() {
			return false;
		}


		/**
		 * The password is a fixed placeholder; every other field comes from the Facebook profile,
		 * and stays null when no profile could be read (no open session, or the request failed).
		 */
		private SignupInfo getSignupInfoFB() {
			// With no profile cached, the session is reopened and the blocking fetch is tried once
			// more.
			if(currentUserData == null)
				getFacebookSession(true);

			// An empty UserData lets the getters below run even when the fetch failed.
			UserData userData = currentUserData != null ? currentUserData : new UserData();
			SignupInfo info = new SignupInfo();
			info.setEmail(userData.getEmail());
			info.setGender(userData.getGender());
			info.setName(userData.getFullName());
			info.setPassword("****");
			info.setFacebookId(userData.getUserId());
			info.setPicture(userData.getPictureURL());
			info.setBirthday(userData.getBirthday());
			info.setLoginFrom(SignupInfo.LOGIN_FROM_FB);
			return info;
		}


		@Override
		public SignupInfo getSignupInfo() {
			return getSignupInfoFB();
		}

	}

	/**
	 * Plain sign-in: login, logout and the logged-in check come from the base class, signup
	 * returns false and there is no signup info.
	 */
	static class MeitBasicSessionManager extends BaseSessionManager{

		protected MeitBasicSessionManager(Context ctx) {
			super(ctx);
		}

		@Override
		public boolean signup() {
			return false;
		}

		@Override
		public SignupInfo getSignupInfo() {
			return null;
		}
	}

}
