/*
 * Relays activity lifecycle events to Chartboost but starts the SDK only once consent has been
 * set. Until then every relay is skipped. npaSet starts the SDK late and, if the activity is
 * already resumed, replays start and resume so the SDK matches the activity.
 */
package com.lanrano.ads;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

public class ChartboostLifecycle implements AdsLifecycleInt
{
	private boolean inited;
	private boolean isLive;
	private boolean npaSet;
	
	private final AdsInfo info;
	
	/**
	 * Set by the constructor and cleared on destroy, so the ad classes reach the current lifecycle
	 * or get null.
	 */
	private static ChartboostLifecycle instance;
	public static ChartboostLifecycle getInstance()
	{
		return instance;
	}
    	
	public void npaSet(Activity act)
	{
		npaSet = true;
		
		if (!inited)
		{
			onLifecycleCreate(act);
			if (isLive)
			{
				onLifecycleStart(act);
				onLifecycleResume(act);
			}
		}
	}
	
	public ChartboostLifecycle(Activity act, AdsInfo info)
	{
		this.info = info;
		instance = this;
	}

	@Override
	public void onLifecycleCreate(Activity act)
	{
		if (npaSet)
		{
			Chartboost.startWithAppId(act, info.id, info.bIdString);
			Chartboost.onCreate(act);	
			inited = true;
		}
	}

	@Override
	public void onLifecycleStart(Activity act)
	{
		if (inited)
		{
			Chartboost.onStart(act);
		}
	}

	@Override
	public void onLifecycleResume(Activity act)
	{
		// Tracked even before init, so that a later npaSet knows whether to replay start and
		// resume.
		isLive = true;
		if (inited)
		{
			Chartboost.onResume(act);
		}
	}

	@Override
	public void onLifecyclePause(Activity act)
	{
		isLive = false;
		if (inited)
		{
			Chartboost.onPause(act);
		}
	}

	@Override
	public void onLifecycleStop(Activity act)
	{
		if (inited)
		{
			Chartboost.onStop(act);
		}
	}

	@Override
	public void onLifecycleDestroy(Activity act)
	{
		if (inited)
		{
			Chartboost.onDestroy(act);
		}
		instance = null;
	}

	@Override
	public boolean onLifecycleBackPressed(Activity act)
	{
		return inited ? Chartboost.onBackPressed() : false;
	}
}
