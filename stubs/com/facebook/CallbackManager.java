// Stand-in for the Facebook SDK's callback manager (a sign-in and social service, not available here): the
// handle callbacks are registered with; the stand-in's dialogs answer in place, so no activity result is routed.
package com.facebook;

public interface CallbackManager {
	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() { };
		}
	}
}
