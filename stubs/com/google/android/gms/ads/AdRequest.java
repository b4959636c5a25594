package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for AdMob's ad request (an ad service, not available here): it carries the extras
 * given to it.
 */
public class AdRequest
{
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	final Bundle extras;

	private AdRequest(Bundle extras)
	{
		this.extras = extras;
	}

	public static class Builder
	{
		private final Bundle extras = new Bundle();

		/**
		 * Adapter ignored: all extras share one bundle.
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
		{
			extras.putAll(networkExtras);
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(extras);
		}
	}
}
