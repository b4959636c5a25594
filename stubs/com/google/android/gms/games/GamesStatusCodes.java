package com.google.android.gms.games;

/** Stand-in for Google Play Games services (not available here): status codes of its calls. */
public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_INTERNAL_ERROR = 1;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
	public static final int STATUS_MATCH_ERROR_INVALID_MATCH_STATE = 6502;
}
