package com.lanrano.ads;

import android.app.Activity;

import com.lanrano.helper.EnvInfo;

/**
 * One interstitial or rewarded provider; it reports its load and open status to its manager.
 */
abstract class BaseIntAd
{
	protected final AdsInfo info;
	private final IntAdsManager manager;
	protected boolean npa;
	
	public BaseIntAd(AdsInfo info, IntAdsManager manager)
	{
		this.info = info;
		this.manager = manager;
	}
	
	/**
	 * Stored for the next load. act is not read here.
	 */
	public void setNPA(Activity act, boolean npa)
	{
		this.npa = npa;
	}
	
	public abstract boolean isAvailable(Activity act);
	public abstract void load(Activity act);
	public abstract void show(Activity act);
	
	public void resume() {}
	public void pause() {}
	public void release() {}
	
	public void setLoadStatus(boolean ok)
	{
		manager.onProviderStatus(ok);
	}
	
	public void setOpenStatus(boolean open)
	{
		// A plain open status always carries userState 0.
		setOpenStatus(open, 0);
	}
	
	/**
	 * userState 1 means a rewarded video was watched to the end.
	 */
	public void setOpenStatus(boolean open, int userState)
	{
		// The manager gets both values as they are; userState is not checked here.
		manager.onProviderOpenStatus(open, userState);
	}
	
	protected int getOSVersion()
	{
		return EnvInfo.getOSVersion();
	}
}
