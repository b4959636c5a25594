package com.lanrano.ads;

import android.view.View;

/**
 * One banner provider; AdsManager puts its view in the layout and it reports its load status to
 * the manager.
 */
abstract class BaseBannerAd
{
	protected final AdsInfo info;
	private final AdsManager manager;
	
	public BaseBannerAd(AdsInfo info, AdsManager manager)
	{
		this.info = info;
		this.manager = manager;
	}
	
	/**
	 * It must return the same view every time, since the manager removes whatever it returns when
	 * dropping the provider.
	 */
	public abstract View getView();
	/**
	 * npa true asks for non-personalized ads.
	 */
	public abstract void load(boolean npa);
	
	public void resume() {}
	public void pause() {}
	public void release() {}
	
	public void setLoadStatus(boolean ok)
	{
		// May be called from any thread: the manager moves it to the main looper.
		manager.onProviderStatus(ok);
	}
}
