// Stand-in for the Facebook SDK's game request dialog (a sign-in and social service, not available here): show
// opens an AlertDialog naming the recipients; "Send" records the request (server state "sentrequests") and
// reports its id and recipients, "Cancel" reports cancel; no recipients is an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class GameRequestDialog {
	private static int lastId = 9000;
	private final Activity activity;
	private FacebookCallback<Result> callback;

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The callback manager is ignored; the SDK routes the dialog's result through it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(final GameRequestContent content) {
		final List<String> to = content.getRecipients();
		if(null == to || to.isEmpty()) {
			callback.onError(new FacebookException("no recipients"));
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle(null == content.getTitle() ? "Facebook" : content.getTitle())
			.setMessage(content.getMessage() + "\nTo: " + String.join(", ", to))
			.setCancelable(false)
			.setPositiveButton("Send", (d, w) -> {
				String id = String.valueOf(++lastId);
				try {
					JSONObject data = FacebookSdk.getData();
					if(!data.has("sentrequests"))
						data.put("sentrequests", new JSONArray());
					data.getJSONArray("sentrequests").put(new JSONObject().put("id", id).put("to", new JSONArray(to))
						.put("message", content.getMessage()).putOpt("data", content.getData()));
				} catch(Exception e) { }
				callback.onSuccess(new Result(id, to));
			})
			.setNegativeButton("Cancel", (d, w) -> callback.onCancel())
			.show();
	}
}
