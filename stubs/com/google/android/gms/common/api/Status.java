package com.google.android.gms.common.api;

/** Stand-in for Google Play Games services (not available here): a call's status code; 0 is success. */
public final class Status {
	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public int getStatusCode() {
		return code;
	}

	public boolean isSuccess() {
		return code == 0;
	}
}
