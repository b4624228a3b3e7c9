package com.facebook;

import java.util.Collections;
import java.util.Map;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK 3.x class Request: the "me" request answers from the open
 * session's profile, or with an error when the session is not open.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * The app reads the answer from the task and passes no callback, so none is called.
	 */
	public static RequestAsyncTask executeMeRequestAsync(Session session, GraphUserCallback callback) {
		Response response = session != null && session.isOpened()
				? new Response(new ProfileUser(session.profile), null)
				: new Response(null, new FacebookRequestError("No open Facebook session"));
		return new RequestAsyncTask(Collections.singletonList(response));
	}

	/** A GraphUser read from a profile map keyed by the Graph API's field names. */
	private static class ProfileUser implements GraphUser {

		private final Map<String, Object> profile;

		ProfileUser(Map<String, Object> profile) {
			this.profile = profile;
		}

		/**
		 * The SDK builds a proxy for the requested interface, but this stub casts itself, so only
		 * GraphObject and GraphUser succeed and any other class throws ClassCastException.
		 */
		public <T extends GraphObject> T cast(Class<T> graphObjectClass) {
			return graphObjectClass.cast(this);
		}

		public Object getProperty(String propertyName) {
			return profile.get(propertyName);
		}

		public String getId() {
			return (String) getProperty("id");
		}

		public String getName() {
			return (String) getProperty("name");
		}

		public String getUsername() {
			return (String) getProperty("username");
		}

		public String getLink() {
			return (String) getProperty("link");
		}
	}
}
