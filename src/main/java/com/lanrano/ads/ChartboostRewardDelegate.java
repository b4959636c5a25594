/*
 * Maps Chartboost rewarded-video callbacks onto its ChartboostReward. The cache or failure after a
 * load sets the load status and display sets the open status. The first of dismiss, close or
 * complete reports the close together with a user state.
 */
package com.lanrano.ads;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

class ChartboostRewardDelegate extends ChartboostDelegate
{
	final ChartboostReward owner;
	
	ChartboostRewardDelegate(ChartboostReward owner)
	{
		this.owner = owner;
	}
	
	@Override
    public void didCacheRewardedVideo(String location) 
    {
        if (owner.loadCalled) {
        	owner.loadCalled = false;
        	// A cache report that arrives while an ad is already held is ignored, which keeps the
        	// first location.
        	if (owner.videoLocation == null) {
        		owner.videoLocation = location;
        		owner.setLoadStatus(true);
        	}
        }
    }
    
	@Override
	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) 
	{
        if (owner.loadCalled) {
        	owner.loadCalled = false;
        	if (owner.videoLocation == null) {
        		owner.setLoadStatus(false);
        	}
        }
	}

	@Override
	public boolean shouldDisplayRewardedVideo(String location) 
	{
		owner.setOpenStatus(true);
		return true;
	}

	@Override
	public void didDismissRewardedVideo(String location) 
	{
        // Clearing videoLocation makes later dismiss, close or complete calls do nothing; for
        // example, complete followed by close reports user state 1 only, while close arriving
        // first reports 0.
        if (owner.videoLocation != null) {
    		owner.videoLocation = null;
    		owner.setOpenStatus(false, 0);
        }
	}

	@Override
	public void didCloseRewardedVideo(String location) 
	{
        if (owner.videoLocation != null) {
    		owner.videoLocation = null;
    		owner.setOpenStatus(false, 0);
        }
	}

	@Override
	public void didCompleteRewardedVideo(String location, int reward) 
	{
        if (owner.videoLocation != null) {
    		owner.videoLocation = null;
    		// user state 1: the video was watched to the end
    		owner.setOpenStatus(false, 1);
        }
	}
}
