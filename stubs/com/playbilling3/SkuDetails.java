package com.playbilling3;

import org.json.JSONObject;

/** Stand-in for the billing service's (not available here) product details, read from catalog.json. */
public class SkuDetails {
	private final JSONObject o;

	SkuDetails(JSONObject o) {
		this.o = o;
	}

	public String getPrice() {
		return o.optString("price");
	}

	public String getTitle() {
		return o.optString("title");
	}

	public String getDescription() {
		return o.optString("description");
	}
}
