package com.lanrano.markets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrano.helper.EnvInfo;

/**
 * A store page for one app. The store id defaults to the package, and the web id to the store id.
 */
public class Market
{
	/**
	 * Ids other than these three fall through to the Play URLs.
	 */
	public static final int PLAY = 1;
	public static final int AMAZON = 2;
	public static final int SAMSUNG = 9;
	public static final int APPWORLD = 10;
	
	private final MarketInfo info;
	
	public Market(MarketInfo info)
	{
		this.info = info;
	}
	
	public MarketInfo getDefaultAppInfo()
	{
		return info;
	}
	
	private String getStoreId()
	{
		return info.storeId != null ? info.storeId : info.pack;
	}
	
	public String getWebUrl()
	{
		// webId first, then storeId, then the package.
		String id = info.webId != null ? info.webId : getStoreId();
		switch (info.marketId)
		{
			case AMAZON: return "https://www.amazon.com/gp/mas/dl/android?p=" + id;
			case SAMSUNG: return "https://galaxystore.samsung.com/detail/" + id;
			case APPWORLD: return "https://appworld.blackberry.com/webstore/content/" + id;
			default: return "https://play.google.com/store/apps/details?id=" + id;
		}
	}
	
	private String getStoreUrl()
	{
		String id = getStoreId();
		switch (info.marketId)
		{
			case AMAZON: return "amzn://apps/android?p=" + id;
			case SAMSUNG: return "samsungapps://ProductDetail/" + id;
			case APPWORLD: return "appworld://content/" + id;
			default: return "market://details?id=" + id;
		}
	}
	
	/**
	 * Opens the page in the store's app, or on the web when no app handles it.
	 */
	public void openMarketPage(Context ctx, boolean newTask)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl()));
		// The web intent is not checked. If nothing handles it either, startActivity throws
		// ActivityNotFoundException.
		if (!EnvInfo.isIntentAvailable(ctx, intent))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getWebUrl()));
		}
		if (newTask)
		{
			// Needed when ctx is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
