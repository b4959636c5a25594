package com.lanrano.inapp;

/**
 * A product to ask the store about: its InAppProduct type and id.
 */
public class InAppProductRequestInfo {
	public final int type;
	public final String productId;

	/**
	 * Both values are kept as given, with no check.
	 */
	public InAppProductRequestInfo(int type, String productId) {
		this.type = type;
		this.productId = productId;
	}
}
