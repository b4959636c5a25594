// Stand-in for the Facebook SDK's login manager (a sign-in and social service, not available here): logIn opens
// an AlertDialog for fb.json's user; "Log in" makes a new current token with the asked permissions the user
// grants and reports success, "Cancel" reports cancel. logOut drops the current token.
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * The callback manager is ignored; the SDK delivers the login result through the manager.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logIn(Activity activity, Collection<String> permissions) {
		final JSONObject me = FacebookSdk.getData().optJSONObject("me");
		new AlertDialog.Builder(activity)
			.setTitle("Facebook")
			.setMessage("Log in as " + me.optString("name") + "?")
			.setCancelable(false)
			.setPositiveButton("Log in", (d, w) -> {
				Set<String> granted = new LinkedHashSet<>();
				JSONArray p = me.optJSONArray("permissions");
				for(int x = 0; null != p && x < p.length(); x++)
					if(permissions.contains(p.optString(x)))
						granted.add(p.optString(x));
				AccessToken t = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), me.optString("id"), granted);
				AccessToken.setCurrentAccessToken(t);
				callback.onSuccess(new LoginResult(t));
			})
			.setNegativeButton("Cancel", (d, w) -> callback.onCancel())
			.show();
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
