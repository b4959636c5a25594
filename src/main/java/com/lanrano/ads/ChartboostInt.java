/*
 * Interstitial provider backed by Chartboost: it passes consent to the SDK and to its lifecycle,
 * caches an ad at the default location, and shows whatever location the delegate recorded as
 * cached.
 */
package com.lanrano.ads;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.lanrano.helper.EnvInfo;

class ChartboostInt extends BaseIntAd
{
	boolean loadCalled;
	String videoLocation;
	private boolean inited;
	
	public ChartboostInt(AdsInfo info, IntAdsManager manager)
	{
		super(info, manager);
	}
	
	@Override
	public void setNPA(Activity act, boolean npa)
	{
		super.setNPA(act, npa);
		// Consent reaches the SDK before the lifecycle is told, because npaSet may start the SDK
		// right away.
		Chartboost.restrictDataCollection(act, npa);
		
		ChartboostLifecycle lc = ChartboostLifecycle.getInstance();
		if (lc != null)
		{
			lc.npaSet(act);
		}
	}

	@Override
	public boolean isAvailable(Activity act)
	{
		return getOSVersion() >= EnvInfo.OS_GINGERBREAD;
	}
	
	@Override
	public void load(Activity act)
	{
		// The delegate is set on the first load; the cache result comes back through it.
		if (!inited)
		{
			inited = true;
			ChartboostHelperDelegate.getInstance().setIntDelegate(new ChartboostIntDelegate(this));
		}
		// Marks that the next cache or failure callback answers this request; the delegate ignores
		// those callbacks while this flag is false.
		loadCalled = true;
		// Chartboost's default location
		Chartboost.cacheInterstitial("Default");
	}

	@Override
	public void show(Activity act)
	{
		Chartboost.showInterstitial(videoLocation);
	}
}
