// Stand-in for the Facebook SDK (a sign-in and social service, not available here): start-up and the in-memory
// server state (the user, friends, pending requests, and what graph posts store), seeded from fb.json.
package com.facebook;

import android.content.Context;

import org.json.JSONObject;

import java.util.Scanner;

public final class FacebookSdk {
	private static Context app;
	private static JSONObject data;

	// A new application (a new process) starts from the seed data, logged out.
	public static synchronized void sdkInitialize(Context context) {
		if(context.getApplicationContext() == app)
			return;
		app = context.getApplicationContext();
		try(Scanner s = new Scanner(FacebookSdk.class.getResourceAsStream("/com/facebook/fb.json"), "UTF-8")) {
			data = new JSONObject(s.useDelimiter("\\A").next());
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * Read from fb.json; the SDK takes the id from the app manifest.
	 */
	public static String getApplicationId() {
		return data.optString("appId");
	}

	// Stand-in only: the server state; tests may read or change it.
	public static JSONObject getData() {
		return data;
	}
}
