/*
 * Immutable product description passed between the manager and backends; type holds one of the
 * three TYPE_ constants, which decide whether it is bought as a subscription and whether a
 * purchase is consumed.
 */
package com.lanrano.inapp;

public class InAppProduct {
	public static final int TYPE_NON_CONSUMABLE = 1;
	public static final int TYPE_CONSUMABLE = 2;
	public static final int TYPE_SUBSCRIPTION = 3;

	// product information obtained from store
	public final String productId;
	public final String price;
	public final String title;
	public final String info;
	public final String iconUrl;
	public final int type;

	public InAppProduct(int type, String productId, String price, String title,
		String info, String iconUrl)
	{
		super();
		this.type = type;
		this.productId = productId;
		this.price = price;
		this.title = title;
		this.info = info;
		this.iconUrl = iconUrl;
	}

}
