package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Stand-in for the consent SDK's form (an ad service, not available here): an AlertDialog naming
 * the privacy policy, with a positive "Personalized ads" and a negative "Non-personalized ads"
 * button for the options asked for. A choice stores the status and gives onConsentFormClosed(status,
 * false); cancelling (back press) gives onConsentFormError. load() posts onConsentFormLoaded (or an
 * error when no option was asked for); show() before load gives an error.
 */
public class ConsentForm
{
	private final Context ctx;
	private final URL policy;
	private final ConsentFormListener listener;
	private final boolean personalized;
	private final boolean nonPersonalized;
	private boolean loaded;

	private ConsentForm(Builder b)
	{
		ctx = b.ctx;
		policy = b.policy;
		listener = b.listener;
		personalized = b.personalized;
		nonPersonalized = b.nonPersonalized;
	}

	public void load()
	{
		loaded = personalized || nonPersonalized;
		post(() -> {
			if (loaded) listener.onConsentFormLoaded();
			else listener.onConsentFormError("no consent option");
		});
	}

	public void show()
	{
		if (!loaded)
		{
			post(() -> listener.onConsentFormError("consent form not loaded"));
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle("Ads consent")
			.setMessage("May we show you ads based on your interests? Privacy policy: " + policy)
			.setOnCancelListener(d -> listener.onConsentFormError("consent form cancelled"));
		if (personalized) b.setPositiveButton("Personalized ads", (d, w) -> choose(ConsentStatus.PERSONALIZED));
		if (nonPersonalized) b.setNegativeButton("Non-personalized ads", (d, w) -> choose(ConsentStatus.NON_PERSONALIZED));
		b.show();
		post(() -> listener.onConsentFormOpened());
	}

	private void choose(ConsentStatus status)
	{
		ConsentInformation.getInstance(ctx).setConsentStatus(status);
		// Always false here: there is no ad-free option, unlike the SDK's Builder, which offers
		// one.
		listener.onConsentFormClosed(status, false);
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static class Builder
	{
		private final Context ctx;
		private final URL policy;
		private ConsentFormListener listener;
		private boolean personalized;
		private boolean nonPersonalized;

		public Builder(Context ctx, URL policy)
		{
			this.ctx = ctx;
			this.policy = policy;
		}

		public Builder withListener(ConsentFormListener l) { listener = l; return this; }
		public Builder withPersonalizedAdsOption() { personalized = true; return this; }
		public Builder withNonPersonalizedAdsOption() { nonPersonalized = true; return this; }
		public ConsentForm build() { return new ConsentForm(this); }
	}
}
