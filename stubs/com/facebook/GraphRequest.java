// Stand-in for the Facebook SDK's graph request (a sign-in and social service, not available here): reads and
// changes FacebookSdk's in-memory server state. "me" is the user; "me/EDGE" lists or adds to an edge (a score
// replaces the last); a delete removes the object with that id. Needs the current token; a failure has no JSON.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken token;
	private final String path, method;
	private final JSONObject body;
	private final Callback callback;

	private GraphRequest(AccessToken token, String path, String method, JSONObject body, Callback callback) {
		this.token = token;
		this.path = path;
		this.method = method;
		this.body = body;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
		return new GraphRequest(token, path, "GET", null, callback);
	}

	public static GraphRequest newPostRequest(AccessToken token, String path, JSONObject graphObject, Callback callback) {
		return new GraphRequest(token, path, "POST", graphObject, callback);
	}

	public static GraphRequest newDeleteObjectRequest(AccessToken token, String id, Callback callback) {
		return new GraphRequest(token, id, "DELETE", null, callback);
	}

	/**
	 * The request runs here in the caller's thread and only the callback is posted, unlike the
	 * SDK, which runs it in the background.
	 */
	public void executeAsync() {
		final GraphResponse r = new GraphResponse(run());
		if(null != callback)
			new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(r));
	}

	private JSONObject run() {
		AccessToken cur = AccessToken.getCurrentAccessToken();
		if(null == token || null == cur || !token.getToken().equals(cur.getToken()))
			return null;
		JSONObject data = FacebookSdk.getData();
		try {
			if("me".equals(path))
				return "GET".equals(method) ? new JSONObject(data.getJSONObject("me").toString()) : null;
			if("DELETE".equals(method)) {
				for(Iterator<String> it = data.keys(); it.hasNext(); ) {
					JSONArray l = data.optJSONArray(it.next());
					for(int x = 0; null != l && x < l.length(); x++)
						if(path.equals(l.optJSONObject(x).optString("id"))) {
							l.remove(x);
							return new JSONObject().put("success", true);
						}
				}
				return null;
			}
			if(!path.startsWith("me/"))
				return null;
			String edge = path.substring(3);
			JSONArray l = data.optJSONArray(edge);
			if("GET".equals(method))
				return new JSONObject().put("data", new JSONArray(null == l ? "[]" : l.toString()));
			if(null == l || "scores".equals(edge))
				data.put(edge, l = new JSONArray());
			l.put(new JSONObject(body.toString()));
			return new JSONObject().put("success", true);
		} catch(Exception e) {
			return null;
		}
	}
}
