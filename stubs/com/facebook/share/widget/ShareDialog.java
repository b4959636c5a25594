// Stand-in for the Facebook SDK's share dialog (a sign-in and social service, not available here): show opens an
// AlertDialog; "Share" posts the link to fb.json's user's feed (server state "feed") and reports success,
// "Cancel" reports cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class ShareDialog {
	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The callback manager is ignored; the SDK routes the share result through it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(final ShareLinkContent content) {
		final String url = null == content.getContentUrl() ? "" : content.getContentUrl().toString();
		final String quote = null == content.getQuote() ? "" : content.getQuote();
		new AlertDialog.Builder(activity)
			.setTitle("Share on Facebook")
			.setMessage(quote + "\n" + url)
			.setCancelable(false)
			.setPositiveButton("Share", (d, w) -> {
				try {
					JSONObject data = FacebookSdk.getData();
					if(!data.has("feed"))
						data.put("feed", new JSONArray());
					data.getJSONArray("feed").put(new JSONObject().put("id", UUID.randomUUID().toString()).put("link", url).put("message", quote));
				} catch(Exception e) { }
				callback.onSuccess(new Sharer.Result());
			})
			.setNegativeButton("Cancel", (d, w) -> callback.onCancel())
			.show();
	}
}
