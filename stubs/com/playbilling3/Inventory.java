package com.playbilling3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the billing service's (not available here) answer to a query: product details and owned purchases. */
public class Inventory {
	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	final List<Purchase> purchases = new ArrayList<Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
