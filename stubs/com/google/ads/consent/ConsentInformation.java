package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK (an ad service, not available here). The status is kept in the
 * app's preferences ("consent_sdk", key "status"); the location is unknown, so a request counts as
 * inside the EEA or unknown. An update fails when a publisher id is missing or empty.
 */
public class ConsentInformation
{
	private final SharedPreferences prefs;

	private ConsentInformation(Context ctx)
	{
		prefs = ctx.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context ctx)
	{
		return new ConsentInformation(ctx);
	}

	public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener l)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean ok = publisherIds != null && publisherIds.length > 0;
			for (int i = 0; ok && i < publisherIds.length; i++) ok = publisherIds[i] != null && publisherIds[i].length() > 0;
			if (ok) l.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", "UNKNOWN")));
			else l.onFailedToUpdateConsentInfo("missing publisher id");
		});
	}

	/**
	 * Always true here; the SDK answers from the location its last update found.
	 */
	public boolean isRequestLocationInEeaOrUnknown()
	{
		return true;
	}

	void setConsentStatus(ConsentStatus status)
	{
		prefs.edit().putString("status", status.name()).apply();
	}
}
