/*
 * Reads a store description from JSON and turns it into a Market object. The store type number is
 * mapped to a Market constant, and unknown types fall back to Play.
 */
package com.dorbebex.anative;

import com.lanrano.markets.Market;
import com.lanrano.markets.MarketInfo;

import org.json.JSONObject;

public class MarketData {

	private static final int STORE_PLAY = 2;
	private static final int STORE_AMAZON = 3;
	private static final int STORE_APPWORLD = 4;
	private static final int STORE_SAMSUNG = 7;
	
	private final int type;
	private final String packageName;
	private final String marketId;
	private final String marketWebId;

	public MarketData(JSONObject data) {
		// optInt yields 0 when "mt" is missing, and the switch then falls to the default, Play.
		type = data.optInt("mt");	
		// The has checks keep absent keys null rather than the empty string optString would
		// return.
		packageName = data.has("mp") ? data.optString("mp") : null;
		marketId = data.has("mi") ? data.optString("mi") : null;
		marketWebId = data.has("mw") ? data.optString("mw") : null;
	}
	
	public Market getMarket() {
		// maps the store type to the market id used by com.lanrano.markets
		int mId;
		// Example: type 3 gives Market.AMAZON, while 2, 0 or any other unlisted value gives
		// Market.PLAY.
		switch (type) {
		case STORE_APPWORLD: mId = Market.APPWORLD; break;
		case STORE_AMAZON: mId = Market.AMAZON; break;
		case STORE_SAMSUNG: mId = Market.SAMSUNG; break;
		case STORE_PLAY:
		default: mId = Market.PLAY; break;
		}
		return new Market(new MarketInfo(mId, packageName,marketId, marketWebId));
	}

}
