package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (an ad network, not available here). Once started with a
 * non-empty app id, a cache request succeeds at once; showing a cached ad opens a placeholder
 * AlertDialog with a "Close" button (positive). Interstitial: shouldDisplay, then on close
 * didDismiss and didClose. Rewarded: shouldDisplay, then on "Close" didComplete and didClose; a
 * cancel (back press) gives didDismiss and didClose instead. Events are posted on the main thread.
 */
public class Chartboost
{
	private static ChartboostDelegate delegate = new ChartboostDelegate();
	private static Activity act;
	private static boolean restricted;
	private static final Set<String> cached = new HashSet<String>();
	private static AlertDialog open;
	private static boolean skipped;

	public static void setDelegate(ChartboostDelegate d) { delegate = d; }
	public static void restrictDataCollection(Context ctx, boolean restrict) { restricted = restrict; }

	public static void startWithAppId(Activity a, String appId, String appSignature)
	{
		// This stub ignores appSignature and accepts any non-empty id, unlike the SDK, which needs
		// both.
		if (appId != null && appId.length() > 0) act = a;
	}

	public static void onCreate(Activity a) {}
	public static void onStart(Activity a) {}
	public static void onResume(Activity a) {}
	public static void onPause(Activity a) {}
	public static void onStop(Activity a) {}

	public static void onDestroy(Activity a)
	{
		if (open != null) open.dismiss();
		act = null;
	}

	public static boolean onBackPressed()
	{
		if (open == null) return false;
		open.cancel();
		return true;
	}

	public static void cacheInterstitial(String location) { cache(false, location); }
	public static void cacheRewardedVideo(String location) { cache(true, location); }
	public static void showInterstitial(String location) { show(false, location); }
	public static void showRewardedVideo(String location) { show(true, location); }

	private static void cache(final boolean reward, final String loc)
	{
		// Caching here succeeds without a download; the SDK fetches the ad over the network and
		// can fail.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (act == null) fail(reward, loc, CBImpressionError.SESSION_NOT_STARTED);
			else
			{
				cached.add(reward + loc);
				if (reward) delegate.didCacheRewardedVideo(loc);
				else delegate.didCacheInterstitial(loc);
			}
		});
	}

	private static void fail(boolean reward, String loc, CBImpressionError e)
	{
		if (reward) delegate.didFailToLoadRewardedVideo(loc, e);
		else delegate.didFailToLoadInterstitial(loc, e);
	}

	private static void show(final boolean reward, final String loc)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (act == null || open != null || !cached.remove(reward + loc)) fail(reward, loc, CBImpressionError.NO_AD_FOUND);
			else if (reward ? delegate.shouldDisplayRewardedVideo(loc) : delegate.shouldDisplayInterstitial(loc))
			{
				View ad = new View(act);
				ad.setBackgroundColor(reward ? Color.BLUE : Color.RED);
				ad.setMinimumHeight(400);
				skipped = false;
				open = new AlertDialog.Builder(act).setView(ad).setPositiveButton("Close", null)
					.setOnCancelListener(d -> skipped = true)
					.setOnDismissListener(d -> {
						open = null;
						if (!reward) delegate.didDismissInterstitial(loc);
						else if (skipped) delegate.didDismissRewardedVideo(loc);
						else delegate.didCompleteRewardedVideo(loc, 1);
						if (reward) delegate.didCloseRewardedVideo(loc);
						else delegate.didCloseInterstitial(loc);
					}).show();
			}
		});
	}
}
