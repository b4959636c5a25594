package com.lanrano.inapp;

/**
 * Gives the billing backend of this build's flavor; null when the flavor has none.
 */
class InAppFactory {
	static InAppBackend get() {
		// Any flavor other than "play" gets no billing backend.
		return "play".equals(BuildConfig.FLAVOR) ? new InAppPlay() : null;
	}
}
