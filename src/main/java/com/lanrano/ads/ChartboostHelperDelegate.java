/*
 * Chartboost accepts a single delegate, so one lazily created instance registers itself with the
 * SDK and splits the events it receives. Rewarded-video callbacks go to the reward target and
 * interstitial callbacks go to the interstitial target. Either target may be unset; its events are
 * then dropped and display is allowed. The ad classes install their targets on their first load.
 */
package com.lanrano.ads;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

class ChartboostHelperDelegate extends ChartboostDelegate
{
	private ChartboostDelegate intDelegate;
	private ChartboostDelegate rewardDelegate;
	
	private static ChartboostHelperDelegate instance;

	public static ChartboostHelperDelegate getInstance()
	{
		if (instance == null)
		{
			instance = new ChartboostHelperDelegate();
		}
		
		return instance;
	}
	
	private ChartboostHelperDelegate()
	{
		// Registering here means the SDK reports to this router as soon as anyone asks for the
		// instance, even before any target is set.
		Chartboost.setDelegate(this);
	}
	
	/**
	 * This replaces any earlier target, so the last ad object to call it receives all interstitial
	 * events.
	 */
	public void setIntDelegate(ChartboostDelegate delegate)
	{
		intDelegate = delegate;
	}
	
	public void setRewardDelegate(ChartboostDelegate delegate)
	{
		rewardDelegate = delegate;
	}
	
	@Override
    public void didCacheRewardedVideo(String location) 
    {
		if (rewardDelegate != null)
		{	
			rewardDelegate.didCacheRewardedVideo(location);
		}
    }
    
	@Override
	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) 
	{
		if (rewardDelegate != null)
		{		
			rewardDelegate.didFailToLoadRewardedVideo(location, error);
		}
	}

	@Override
	public boolean shouldDisplayRewardedVideo(String location) 
	{
		// Display of a rewarded video is always allowed; the reward target is only notified.
		if (rewardDelegate != null)
		{	
			rewardDelegate.shouldDisplayRewardedVideo(location);
		}
		
		return true;
	}

	@Override
	public void didDismissRewardedVideo(String location) 
	{
		if (rewardDelegate != null)
		{	
			rewardDelegate.didDismissRewardedVideo(location);
		}
	}

	@Override
	public void didCloseRewardedVideo(String location) 
	{
		if (rewardDelegate != null)
		{	
			rewardDelegate.didCloseRewardedVideo(location);
		}
	}

	@Override
	public void didCompleteRewardedVideo(String location, int reward) 
	{
		if (rewardDelegate != null)
		{	
			rewardDelegate.didCompleteRewardedVideo(location, reward);
		}
	}
	
	@Override public boolean shouldDisplayInterstitial(String location)
	{
		// Without an interstitial target, display is allowed by default.
		return intDelegate != null ? intDelegate.shouldDisplayInterstitial(location) : true;
	}
	
    @Override public void didCacheInterstitial(String location) 
    {
		if (intDelegate != null)
		{	
			intDelegate.didCacheInterstitial(location);
		}
    }

    @Override public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
    {
		if (intDelegate != null)
		{
			intDelegate.didFailToLoadInterstitial(location, error);
		}
    }

    @Override public void didDismissInterstitial(String location) 
    {
		if (intDelegate != null)
		{
			intDelegate.didDismissInterstitial(location);
		}
    }

    @Override public void didCloseInterstitial(String location) 
    {
		if (intDelegate != null)
		{
			intDelegate.didCloseInterstitial(location);
		}
    }
}
