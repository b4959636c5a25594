package com.lanrano.ads;

import android.app.Activity;

/**
 * Activity lifecycle calls that ANative passes to the ad SDKs which need them.
 */
public interface AdsLifecycleInt
{
	/**
	 * Each method takes the activity whose lifecycle event it mirrors.
	 */
	public void onLifecycleCreate(Activity act);
	public void onLifecycleStart(Activity act);
	public void onLifecycleResume(Activity act);
	public void onLifecyclePause(Activity act);
	public void onLifecycleStop(Activity act);
	public void onLifecycleDestroy(Activity act);
	/**
	 * True when the event was consumed.
	 */
	public boolean onLifecycleBackPressed(Activity act);
}
