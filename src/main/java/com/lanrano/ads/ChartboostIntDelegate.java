/*
 * Turns Chartboost interstitial callbacks into load and open status for its ChartboostInt.
 * loadCalled admits just one answer per load, and a non-null videoLocation marks an ad that is
 * cached and not yet closed.
 */
package com.lanrano.ads;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

class ChartboostIntDelegate extends ChartboostDelegate
{
	final ChartboostInt owner;
	
	ChartboostIntDelegate(ChartboostInt owner)
	{
		this.owner = owner;
	}
	
	@Override public boolean shouldDisplayInterstitial(String location)
	{
		owner.setOpenStatus(true);
		return true;
	}
	
    @Override public void didCacheInterstitial(String location) 
    {
        if (owner.loadCalled) {
        	owner.loadCalled = false;
        	// An ad that is already cached is kept; a second cache report leaves its location and
        	// status untouched.
        	if (owner.videoLocation == null) {
        		owner.videoLocation = location;
        		owner.setLoadStatus(true);
        	}
        }
    }

    @Override public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
    {
        if (owner.loadCalled) {
        	owner.loadCalled = false;
        	if (owner.videoLocation == null) {
        		owner.setLoadStatus(false);
        	}
        }
    }

    @Override public void didDismissInterstitial(String location) 
    {
        // Dismiss and close both clear the location, so whichever comes first reports the close,
        // and the other finds null and does nothing.
        if (owner.videoLocation != null) {
    		owner.videoLocation = null;
    		owner.setOpenStatus(false);
        }
    }

    @Override public void didCloseInterstitial(String location) 
    {
        if (owner.videoLocation != null) {
    		owner.videoLocation = null;
    		owner.setOpenStatus(false);
        }
    }
}
