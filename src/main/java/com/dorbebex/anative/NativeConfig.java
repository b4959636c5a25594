/*
 * Holds the native setup supplied by the activity: ad lists by kind, license key and salt, and the
 * cloud storage flag as final fields. The notification icon and Facebook provider can change and
 * are set through setters that return this, so they can be chained after construction.
 */
package com.dorbebex.anative;

import com.lanrano.ads.AdsInfo;
import com.dorbebex.anativehelper.providers.FBBaseProvider;

public class NativeConfig {
	
	public final AdsInfo[] ads;
	public final AdsInfo[] intAds;
	public final AdsInfo[] rewardAds;
	public final String licenseKey;
	public final boolean enableCloudStorage;
	public final byte[] licenseSalt;
	private FBBaseProvider fbProvider;
	private int notificationIcon;
	
	/**
	 * Every array is null here; checkAdsLifecycle tolerates null intAds and rewardAds.
	 */
	public NativeConfig() {
		this(null, null, null, null);
	}
	
	public NativeConfig(AdsInfo[] ads, AdsInfo[] intAds, AdsInfo[] rewardAds, String key) {
		this(ads, intAds, rewardAds, key, false);
	}
	
	/**
	 * The shorter constructors chain down to the six-argument one, defaulting cloud to false and
	 * salt to null.
	 */
	public NativeConfig(AdsInfo[] ads, AdsInfo[] intAds, AdsInfo[] rewardAds, String key, boolean cloud) {
		this(ads, intAds, rewardAds, key, cloud, null);
	}

	public NativeConfig(AdsInfo[] ads, AdsInfo[] intAds, AdsInfo[] rewardAds, String key, boolean cloud, byte[] salt) {
		this.ads = ads;
		this.intAds = intAds;
		this.rewardAds = rewardAds;
		this.licenseKey = key;
		this.enableCloudStorage = cloud;
		this.licenseSalt = salt;

	}
	
	/**
	 * Stays 0 until set; ANative passes it to the ExpansionManager at construction, so it must be
	 * set before the activity creates ANative.
	 */
	public NativeConfig setNotificationIcon(int ic) 
	{
		notificationIcon = ic;
		return this;
	}
	
	public int getNotificationIcon() 
	{
		return notificationIcon;
	}
	
	public NativeConfig setFBProvider(FBBaseProvider provider)
	{
		fbProvider = provider;
		return this;
	}

	public FBBaseProvider getFBProvider() {
		return fbProvider;
	}

}
