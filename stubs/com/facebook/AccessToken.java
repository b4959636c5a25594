// Stand-in for the Facebook SDK's access token (a sign-in and social service, not available here).
package com.facebook;

import java.util.Set;

public final class AccessToken {
	private static AccessToken current;
	private final String token, applicationId, userId;
	private final Set<String> permissions;

	public AccessToken(String token, String applicationId, String userId, Set<String> permissions) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = permissions;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/**
	 * Only held in memory here; the real SDK also saves it and broadcasts the change.
	 */
	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
