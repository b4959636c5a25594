/*
 * Keeps IntAdsManager's consent, loading and fallback flow but builds rewarded providers; types
 * missing from this mapping, such as 10, get no provider and count as failed loads.
 */
package com.lanrano.ads;

import android.content.Context;

public class RewardAdsManager extends IntAdsManager
{	
	public RewardAdsManager(Context ctx, AdsInfo[] info, IntAdsCallback callback)
	{
		super(ctx, info, callback);
	}
	
	@Override
	protected String getProviderName(AdsInfo i)
	{
		String s = null;
		switch (i.type)
		{
			case 1:
				s = "AdmobReward";
				break;

			case 7:
				s = "ChartboostReward";
				break;
			
			case 9:
				s = "AppLovinReward";
				break;
				
			case 6:
				s = "UnityReward";
				break;
		}
		
		return s;
	}
}
