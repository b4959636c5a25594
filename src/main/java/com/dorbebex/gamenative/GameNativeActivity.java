/*
 * Builds the NativeConfig the base activity uses. It picks banner, interstitial and reward ad
 * settings for TV or non-TV screens, then sets the notification icon and the provider.
 */
package com.dorbebex.gamenative;

import android.os.Bundle;

import com.AdsConf;
import com.lanrano.helper.ScreenInfo;
import com.dorbebex.anative.NativeConfig;
import com.dorbebex.anative.aNativeActivity;

public class GameNativeActivity extends aNativeActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected NativeConfig initNativeConfig()
	{
		// The TV check decides which of the three ad configurations AdsConf returns.
		boolean tv = ScreenInfo.isTV();
		return new NativeConfig
				(
						AdsConf.getBannerConf(this, tv),
						AdsConf.getIntConf(this, tv),
						AdsConf.getRewardConf(this, tv),
						"",
						false,
						new byte[]
								{
										0, 0, 0, 0, 0, 0, 0, 0
								}
				)
				.setNotificationIcon(R.drawable.not_i)
				.setFBProvider
				(
						AdsConf.getFBProvider()
				);
	}
}
