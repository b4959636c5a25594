package com.lanrano.markets;

/**
 * Where an app is found in one store: the market id (Market.PLAY, AMAZON, SAMSUNG, APPWORLD), the
 * app's package, its id in the store app and its id on the store's web page.
 */
public class MarketInfo
{
	public final int marketId;
	public final String pack;
	/**
	 * storeId and webId may be null, and Market then falls back as it states.
	 */
	public final String storeId;
	public final String webId;
	
	public MarketInfo(int marketId, String pack, String storeId, String webId)
	{
		this.marketId = marketId;
		this.pack = pack;
		this.storeId = storeId;
		this.webId = webId;
	}
}
