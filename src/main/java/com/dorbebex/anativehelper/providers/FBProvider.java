/*
 * Connects the game to Facebook through its SDK for login, link sharing, game requests to friends,
 * and posting scores and achievements. onCreate must run first: it keeps the activity, starts the
 * SDK and registers the login callback. initLogin then sets the LoginCB that gets every login
 * outcome. A successful login always goes through reportLogin, which reads the profile and only
 * then the pending app requests, so onRequestsData never comes before onLoginOK. The login, share
 * and request dialogs all register their callbacks on the one CallbackManager.
 */
package com.dorbebex.anativehelper.providers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's Facebook provider over the Facebook SDK. Login results go to the LoginCB kept by initLogin:
 * onLoginOK, then the pending requests; a cancelled login or request reports no error text.
 */
public class FBProvider extends FBBaseProvider
{
	private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends");
	/**
	 * Shared by the login, share and game request callbacks.
	 */
	private final CallbackManager callbackManager = CallbackManager.Factory.create();
	private Activity activity;
	/**
	 * Set by initLogin; login() does nothing while it is null.
	 */
	private LoginCB loginCB;

	@Override
	public void onCreate(Activity activity)
	{
		this.activity = activity;
		// The SDK is started before LoginManager is used just below.
		FacebookSdk.sdkInitialize(activity);
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult result) { reportLogin(); }
			// A cancel passes null as the error text, so the game can tell it from an SDK error,
			// which passes the exception's message.
			public void onCancel() { loginCB.onLoginFail(null); }
			public void onError(FacebookException error) { loginCB.onLoginFail(error.getMessage()); }
		});
	}

	@Override
	public void initLogin(LoginCB cb)
	{
		loginCB = cb;
		// A remembered token reports the login at once; otherwise the game is told it must ask the
		// user.
		if(null != AccessToken.getCurrentAccessToken())
			reportLogin();
		else
			cb.onLoginAsk();
	}

	// Reports the user, then the pending requests.
	private void reportLogin()
	{
		// The token is read once, so the profile query, the reported login and the requests query
		// all use the same token even if the current one changes meanwhile.
		final AccessToken t = AccessToken.getCurrentAccessToken();
		GraphRequest.newGraphPathRequest(t, "me", r -> {
			JSONObject me = r.getJSONObject();
			// No JSON body means the profile query failed.
			if(null == me) {
				loginCB.onLoginFail("profile not available");
				return;
			}
			// The name and picture are null when the profile lacks them.
			loginCB.onLoginOK(t.getApplicationId(), t.getUserId(), new JSONArray(t.getPermissions()), t.getToken(),
				me.optString("name", null), me.optString("picture", null));
			// Runs only after onLoginOK; a failed query reports nothing.
			GraphRequest.newGraphPathRequest(t, "me/apprequests", q -> {
				if(null != q.getJSONObject())
					loginCB.onRequestsData(q.getJSONObject().optJSONArray("data"));
			}).executeAsync();
		}).executeAsync();
	}

	// The SDK's dialogs answer in place: there is nothing to route from these.
	@Override
	public void onResume() { }

	@Override
	public void onNewIntent(Intent intent) { }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }

	// Without UI only a remembered login succeeds; force asks the user again.
	@Override
	public void login(boolean showUI, boolean force)
	{
		if(null == loginCB)
			return;
		// Worked cases: with a token, login(true, false) and login(false, true) both just report
		// it, and only login(true, true) opens the login dialog again. With no token, login(false,
		// x) fails with no text and login(true, x) opens the dialog.
		if(null != AccessToken.getCurrentAccessToken() && !(force && showUI))
			reportLogin();
		else if(!showUI)
			loginCB.onLoginFail(null);
		else
			LoginManager.getInstance().logIn(activity, PERMISSIONS);
	}

	// Misc's protocol has no logout reply, and a login failure would misreport it.
	@Override
	public void logout()
	{
		LoginManager.getInstance().logOut();
	}

	// Shares the link "u" with the quote "m".
	@Override
	public void share(final ShareCB cb, JSONObject data)
	{
		ShareDialog d = new ShareDialog(activity);
		d.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			public void onSuccess(Sharer.Result result) { cb.onShareStatus(true); }
			public void onCancel() { cb.onShareStatus(false); }
			public void onError(FacebookException error) { cb.onShareStatus(false); }
		});
		// A missing u gives a share with no content URL.
		String u = data.optString("u", null);
		d.show(new ShareLinkContent.Builder().setContentUrl(null == u ? null : Uri.parse(u)).setQuote(data.optString("m", null)).build());
	}

	// Asks the user's friends, less exclude, at most maxRecipients when above 0; the type is not used.
	@Override
	public void request(String accessToken, int type, final String message, final String title, final int maxRecipients,
						final List<String> exclude, final String data, final RequestCB cb)
	{
		AccessToken t = AccessToken.getCurrentAccessToken();
		// A null accessToken skips the match check; a given one must equal the current token's
		// string.
		if(null == t || (null != accessToken && !accessToken.equals(t.getToken()))) {
			cb.onRequestResult(null, null, "not logged in");
			return;
		}
		GraphRequest.newGraphPathRequest(t, "me/friends", r -> {
			JSONArray f = null == r.getJSONObject() ? null : r.getJSONObject().optJSONArray("data");
			if(null == f) {
				cb.onRequestResult(null, null, "friends not available");
				return;
			}
			List<String> to = new ArrayList<String>();
			// The cap counts chosen recipients, not scanned friends. With friends a, b, c, exclude
			// [a] and maxRecipients 2, to is [b, c]. With maxRecipients 0, every friend not
			// excluded is added.
			for(int x = 0; x < f.length() && (maxRecipients <= 0 || to.size() < maxRecipients); x++) {
				String id = f.optJSONObject(x).optString("id");
				if(null == exclude || !exclude.contains(id))
					to.add(id);
			}
			GameRequestDialog d = new GameRequestDialog(activity);
			d.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				public void onSuccess(GameRequestDialog.Result result) { cb.onRequestResult(result.getRequestId(), result.getRequestRecipients(), null); }
				// A cancelled request reports all nulls and no error text.
				public void onCancel() { cb.onRequestResult(null, null, null); }
				public void onError(FacebookException error) { cb.onRequestResult(null, null, error.getMessage()); }
			});
			d.show(new GameRequestContent.Builder().setMessage(message).setTitle(title).setData(data).setRecipients(to).build());
		}).executeAsync();
	}

	@Override
	public void deleteRequest(String id)
	{
		// Runs with no callback, so the outcome is not reported.
		GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), id, null).executeAsync();
	}

	@Override
	public void setScore(int score)
	{
		post("me/scores", "score", score);
	}

	@Override
	public void reportAchievement(String achievementId)
	{
		post("me/achievements", "achievement", achievementId);
	}

	private void post(String path, String key, Object value)
	{
		// Any failure while building or sending the post is dropped, and nothing is reported to
		// the game.
		try {
			GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), path, new JSONObject().put(key, value), null).executeAsync();
		} catch(Exception e) { }
	}
}
