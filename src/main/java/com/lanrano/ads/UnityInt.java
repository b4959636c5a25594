/*
 * Interstitial provider on Unity Ads. Consent is written as GDPR metadata and passed to the
 * lifecycle. Load reports success at once if a ready placement is known, and show plays it. Start
 * and finish events become open and close status.
 */
package com.lanrano.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.lanrano.helper.EnvInfo;

class UnityInt extends BaseIntAd implements IUnityAdsListener
{
	private String readyId;
	private boolean inited;
	
	public UnityInt(AdsInfo info, IntAdsManager mng)
	{
		super(info, mng);
	}
	
	@Override public void setNPA(Activity act, boolean npa)
	{
		super.setNPA(act, npa);
		MetaData gdprMetaData = new MetaData(act);
		// Consent is the inverse of the NPA flag: npa true writes false.
		gdprMetaData.set("gdpr.consent", !npa);
		gdprMetaData.commit();
		
		UnityLifecycle lc = UnityLifecycle.getInstance();
		if (lc != null)
		{
			lc.npaSet(act);
		}
	}
	
	@Override public boolean isAvailable(Activity act)
	{
		return getOSVersion() >= EnvInfo.OS_GINGERBREAD;
	}

	@Override
	public void load(Activity act) 
	{
		// addListener replays the last ready placement at once, so readyId is known here.
		if (!inited)
		{
			inited = true;
			UnityHelper.addListener(UnityHelper.TYPE_INTERSTITIAL, this);
		}
		// When no placement is ready, the load fails at once and the manager moves on to its next
		// provider.
		setLoadStatus(readyId != null);
	}

	@Override
	public void show(Activity act) 
	{
		UnityAds.show(act, readyId);
	}
	
	@Override
	public void onUnityAdsReady(String s)
	{
		readyId = s;
	}

	@Override
	public void onUnityAdsStart(String s)
	{
		setOpenStatus(true);
	}

	@Override
	public void onUnityAdsFinish(String s, UnityAds.FinishState finishState)
	{
		setOpenStatus(false);
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s)
	{
		
	}

}
