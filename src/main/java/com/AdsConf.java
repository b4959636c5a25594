package com;

import android.content.Context;

import com.dorbebex.anativehelper.providers.FBBaseProvider;
import com.dorbebex.anativehelper.providers.FBProvider;
import com.dorbebex.gamenative.R;
import com.lanrano.ads.AdsInfo;

/**
 * The game's ad settings, read from string resources. Provider types: 1 AdMob, 6 Unity Ads,
 * 7 Chartboost. On TV no banner is shown.
 */
public class AdsConf
{
	/**
	 * On TV this is null, so the AdsManager built from it gets no info and stays inert.
	 */
	public static AdsInfo[] getBannerConf(Context ctx, boolean tv)
	{
		return tv ? null : new AdsInfo[] { new AdsInfo(1, ctx.getString(R.string.admob_banner_id)) };
	}
	
	public static AdsInfo[] getIntConf(Context ctx, boolean tv)
	{
		// tv is not read here, so TV still gets interstitials.
		return new AdsInfo[]
			{
				new AdsInfo(7, ctx.getString(R.string.chartboost_app_id), ctx.getString(R.string.chartboost_app_signature)),
				new AdsInfo(6, ctx.getString(R.string.unity_game_id))
			};
	}
	
	public static AdsInfo[] getRewardConf(Context ctx, boolean tv)
	{
		// Rewarded ads use the same providers, in the same order, as interstitials.
		return getIntConf(ctx, tv);
	}
	
	public static FBBaseProvider getFBProvider()
	{
		return new FBProvider();
	}
}
