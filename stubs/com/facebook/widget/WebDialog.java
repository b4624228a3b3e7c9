package com.facebook.widget;

import java.util.UUID;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x class WebDialog: the feed dialog shows the post's name,
 * caption and description in a plain AlertDialog. OK publishes when the session is open (a new
 * "post_id") and fails with a FacebookException otherwise; cancel completes with no post id.
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {

		private final Context context;

		private final Session session;

		private final Bundle parameters;

		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private final FeedDialogBuilder builder;

	private WebDialog(FeedDialogBuilder builder) {
		this.builder = builder;
	}

	public void show() {
		final Bundle params = builder.parameters;
		new AlertDialog.Builder(builder.context)
				.setTitle(params.getString("name"))
				.setMessage(params.getString("caption") + "\n\n" + params.getString("description"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (builder.session != null && builder.session.isOpened()) {
							Bundle values = new Bundle();
							values.putString("post_id", UUID.randomUUID().toString());
							builder.listener.onComplete(values, null);
						} else {
							builder.listener.onComplete(null,
									new FacebookException("No open Facebook session"));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the cancel button reaches the listener. Dismissing the dialog with
						// back calls nothing, where the SDK reports a
						// FacebookOperationCanceledException.
						builder.listener.onComplete(new Bundle(), null);
					}
				})
				.show();
	}
}
