/*
 * Stand-in for the Facebook SDK's session (sign-in and the Graph/REST service can't be had here):
 * authorize signs in at once with a fresh token, and requestRest answers a post from what it was
 * given, with an id it counts.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

import org.json.JSONObject;

public class Facebook {
	public static final String TOKEN = "access_token";
	public static final int FORCE_DIALOG_AUTH = -1;

	private static int posts;
	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		// No sign-in dialog is shown, and the activity, the permissions and activityCode are
		// ignored. The Facebook SDK instead runs its own sign-in and calls the listener only once
		// that finishes.
		accessToken = appId + "." + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString(TOKEN, accessToken);
		listener.onComplete(values);
	}

	public String requestRest(Bundle params, String httpMethod, String method)
			throws MalformedURLException, IOException {
		if (!isSessionValid()) {
			throw new IOException("Not signed in");
		}
		synchronized (Facebook.class) {
			posts++;
			return "{\"id\":" + posts + ",\"method\":" + JSONObject.quote(httpMethod + " " + method)
					+ ",\"message\":" + JSONObject.quote(params.getString("message")) + "}";
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
