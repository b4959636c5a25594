// Stand-in for the Facebook SDK's sharer (a sign-in and social service, not available here): the share result.
package com.facebook.share;

public interface Sharer {
	/**
	 * Has no getPostId, unlike the SDK's Result.
	 */
	final class Result {
	}
}
