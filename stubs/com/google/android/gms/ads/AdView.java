package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner view (an ad service, not available here). A load with an ad unit id
 * and a size puts a plain placeholder of that size in the view, its content description "Ad" or
 * "Non-personalized ad" (a request with "npa"="1"), then posts onAdLoaded; otherwise it posts
 * onAdFailedToLoad.
 */
public class AdView extends FrameLayout
{
	private AdSize size;
	private String unitId;
	private AdListener listener = new AdListener() {};
	private boolean destroyed;

	public AdView(Context ctx)
	{
		super(ctx);
	}

	public void setAdSize(AdSize size) { this.size = size; }
	public void setAdUnitId(String id) { unitId = id; }
	public void setAdListener(AdListener l) { listener = l; }
	/**
	 * These do nothing here; the SDK pauses and resumes the view's ad processing.
	 */
	public void pause() {}
	public void resume() {}

	public void loadAd(final AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (destroyed) return;
			if (unitId == null || unitId.length() == 0 || size == null)
			{
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				return;
			}
			float d = getResources().getDisplayMetrics().density;
			View ad = new View(getContext());
			ad.setBackgroundColor(Color.DKGRAY);
			ad.setContentDescription("1".equals(request.extras.getString("npa")) ? "Non-personalized ad" : "Ad");
			removeAllViews();
			addView(ad, new LayoutParams((int)(size.width * d), (int)(size.height * d)));
			listener.onAdLoaded();
		});
	}

	public void destroy()
	{
		destroyed = true;
		removeAllViews();
	}
}
