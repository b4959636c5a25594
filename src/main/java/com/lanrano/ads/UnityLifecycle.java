/*
 * Defers Unity Ads initialization until consent is set and the activity is created. Start, stop
 * and back press do nothing, and resume and pause only track whether the activity is live.
 */
package com.lanrano.ads;

import android.app.Activity;

public class UnityLifecycle implements AdsLifecycleInt
{
	private boolean inited;
	private boolean isLive;
	private boolean npaSet;
	
	private final AdsInfo info;
	
	private static UnityLifecycle instance;
	public static UnityLifecycle getInstance()
	{
		return instance;
	}
	
	public UnityLifecycle(Activity act, AdsInfo info)
	{
		instance = this;
		this.info = info;
	}
    	
	public void npaSet(Activity act)
	{
		npaSet = true;
		
		if (!inited)
		{
			// If the activity was created before consent, initialization happens here instead; the
			// replayed start and resume only update isLive.
			onLifecycleCreate(act);
			if (isLive)
			{
				onLifecycleStart(act);
				onLifecycleResume(act);
			}
		}
	}

	@Override
	public void onLifecycleCreate(Activity act)
	{
		if (npaSet)
		{
			UnityHelper.init(act, info.id, false);
			inited = true;
		}
	}

	@Override
	public void onLifecycleStart(Activity act)
	{

	}

	@Override
	public void onLifecycleResume(Activity act)
	{
		isLive = true;
	}

	@Override
	public void onLifecyclePause(Activity act)
	{
		isLive = false;
	}

	@Override
	public void onLifecycleStop(Activity act)
	{

	}

	@Override
	public void onLifecycleDestroy(Activity act)
	{
		// Clearing the static instance makes later getInstance calls return null, so
		// UnityInt.setNPA skips the lifecycle.
		instance = null;
	}

	@Override
	public boolean onLifecycleBackPressed(Activity act)
	{
		return false;
	}
}
