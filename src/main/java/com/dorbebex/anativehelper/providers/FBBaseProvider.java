/*
 * Abstract contract for a login and social provider. The host forwards activity lifecycle events
 * to it, starting with onCreate. Login, share and request operations report their outcomes through
 * the nested callback interfaces.
 */
package com.dorbebex.anativehelper.providers;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FBBaseProvider
{
	/**
	 * Login callbacks; the same object also receives onRequestsData.
	 */
	public interface LoginCB
	{
		public void onLoginOK(String appID, String userID, JSONArray permissions, String token, String lastLoginName, String lastLoginPhotoURL);
		public void onLoginFail(String error);
		public void onLoginAsk();
		public void onRequestsData(JSONArray requests);
	}

	public interface ShareCB
	{
		public void onShareStatus(boolean success);
	}

	public interface RequestCB
	{
		public void onRequestResult(String id, List<String> to, String error);
	}

	/**
	 * Registers the login callback; login reports through it afterwards.
	 */
	public abstract void initLogin(LoginCB cb);
	public abstract void onResume();
	public abstract void onNewIntent(Intent intent);
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void login(boolean showUI, boolean force);
	public abstract void logout();
	public abstract void share(ShareCB cb, JSONObject data);
	/**
	 * The outcome arrives in cb.onRequestResult with an id, a recipient list and an error.
	 */
	public abstract void request(String accessToken, int type, String message, String title, int maxRecipients,
								 List<String> exclude, String data, RequestCB cb);
	public abstract void deleteRequest(String id);
	public abstract void setScore(int score);
	public abstract void reportAchievement(String achievementId);

	public abstract void onCreate(Activity activity);
}
