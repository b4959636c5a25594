// Stand-in for the Facebook SDK's game request content (a sign-in and social service, not available here).
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
	/**
	 * Only these four fields are kept; the SDK's builder also offers action type, object id,
	 * filters and suggestions.
	 */
	private final String message, title, data;
	private final List<String> recipients;

	private GameRequestContent(Builder b) {
		message = b.message;
		title = b.title;
		data = b.data;
		recipients = b.recipients;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getData() {
		return data;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static final class Builder {
		private String message, title, data;
		private List<String> recipients;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
