package com.playbilling3;

/** Stand-in for the billing service's (not available here) record of one purchase. */
public class Purchase {
	private final String orderId, sku, itemType;
	private final long time;

	Purchase(String orderId, String sku, String itemType, long time) {
		this.orderId = orderId;
		this.sku = sku;
		this.itemType = itemType;
		this.time = time;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getItemType() {
		return itemType;
	}

	public long getPurchaseTime() {
		return time;
	}
}
