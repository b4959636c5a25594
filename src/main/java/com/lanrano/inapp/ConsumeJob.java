/*
 * Pairs a receipt with its store purchase, queued until consuming that purchase finishes.
 */
package com.lanrano.inapp;

import com.playbilling3.Purchase;

class ConsumeJob {
	public final InAppReceipt result;
	public final Purchase purchase;

	public ConsumeJob(InAppReceipt result, Purchase purchase) {
		super();
		this.result = result;
		this.purchase = purchase;
	}

}
