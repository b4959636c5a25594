/*
 * Shows an AdMob banner of the fixed BANNER size for AdsManager, using the info's id as the ad
 * unit id. The listener turns each load outcome into setLoadStatus, which lets the manager drop
 * this banner and try its next provider on failure. The load, resume, pause and release calls pass
 * straight to the AdView.
 */
package com.lanrano.ads;

import android.os.Bundle;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banner (type 1); the ad unit id is the info's id.
 */
class AdmobBanner extends BaseBannerAd
{
	private final AdView view;
	
	public AdmobBanner(AdsInfo info, AdsManager manager)
	{
		super(info, manager);
		view = new AdView(manager.getContext());
		view.setAdSize(AdSize.BANNER);
		view.setAdUnitId(info.id);
		view.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				setLoadStatus(true);
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				// false makes AdsManager drop this provider and try the next one.
				setLoadStatus(false);
			}
		});
	}
	
	@Override
	public View getView()
	{
		return view;
	}
	
	@Override
	public void load(boolean npa)
	{
		AdRequest.Builder builder = new AdRequest.Builder();
		if (npa)
		{
			// AdMob serves non-personalized ads to a request that carries npa=1.
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		view.loadAd(builder.build());
	}
	
	@Override
	public void resume()
	{
		view.resume();
	}
	
	@Override
	public void pause()
	{
		view.pause();
	}
	
	@Override
	public void release()
	{
		view.destroy();
	}
}
