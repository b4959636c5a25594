package com.unity3d.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

/**
 * Stand-in for the Unity Ads SDK (an ad network, not available here). Initialized with a non-empty
 * game id, it reports its two placements "video" and "rewardedVideo" ready; an empty id gives
 * onUnityAdsError. Showing a ready placement gives onUnityAdsStart and opens a placeholder
 * AlertDialog with a "Close" button (positive); closing gives onUnityAdsFinish COMPLETED (SKIPPED
 * when cancelled by a back press), then the placement is ready again. Events are posted on the main
 * thread.
 */
public class UnityAds
{
	public enum FinishState { ERROR, SKIPPED, COMPLETED }
	public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

	private static final String[] PLACEMENTS = { "video", "rewardedVideo" };
	private static IUnityAdsListener listener;
	private static boolean started;
	private static AlertDialog open;
	private static boolean skipped;

	/**
	 * testMode is ignored here, unlike Unity Ads, which serves test ads with it.
	 */
	public static void initialize(Activity act, String gameId, IUnityAdsListener l, boolean testMode)
	{
		final boolean ok = gameId != null && gameId.length() > 0;
		listener = l;
		started = ok;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!ok) l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "empty game id");
			else for (String p : PLACEMENTS) l.onUnityAdsReady(p);
		});
	}

	public static void show(final Activity act, final String placementId)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			final IUnityAdsListener l = listener;
			if (l == null) return;
			if (!started || open != null || !Arrays.asList(PLACEMENTS).contains(placementId))
			{
				l.onUnityAdsError(started ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED, "not ready: " + placementId);
				return;
			}
			l.onUnityAdsStart(placementId);
			View ad = new View(act);
			ad.setBackgroundColor(Color.GREEN);
			ad.setMinimumHeight(400);
			skipped = false;
			open = new AlertDialog.Builder(act).setView(ad).setPositiveButton("Close", null)
				.setOnCancelListener(d -> skipped = true)
				.setOnDismissListener(d -> {
					open = null;
					l.onUnityAdsFinish(placementId, skipped ? FinishState.SKIPPED : FinishState.COMPLETED);
					l.onUnityAdsReady(placementId);
				}).show();
		});
	}
}
