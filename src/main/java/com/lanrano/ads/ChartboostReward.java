/*
 * Rewarded-video counterpart of the Chartboost interstitial: consent goes to the SDK and its
 * lifecycle, each load caches a rewarded video at the default location, and show plays the
 * location its delegate recorded.
 */
package com.lanrano.ads;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.lanrano.helper.EnvInfo;

class ChartboostReward extends BaseIntAd
{
	boolean loadCalled;
	String videoLocation;
	private boolean inited;
	
	public ChartboostReward(AdsInfo info, RewardAdsManager manager)
	{
		super(info, manager);
	}

	@Override
	public void setNPA(Activity act, boolean npa)
	{
		super.setNPA(act, npa);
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
			// The helper delegate keeps one reward target, so this object becomes the receiver of
			// all rewarded-video events.
			ChartboostHelperDelegate.getInstance().setRewardDelegate(new ChartboostRewardDelegate(this));
		}
		loadCalled = true;
		// Chartboost's default location
		Chartboost.cacheRewardedVideo("Default");
	}

	@Override
	public void show(Activity act)
	{
		Chartboost.showRewardedVideo(videoLocation);
	}
}
