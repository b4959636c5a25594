package com.lanrano.inapp;

import java.util.Date;

public class InAppReceipt {
	// transaction data received on notification of a product that was
	// purchased or restored

	// values for InAppReceipt.state
	public static final int STATE_OK = 1;
	/**
	 * STATE_RESTORED marks receipts produced by restore, including a buy of an already owned item;
	 * STATE_OK marks a fresh purchase.
	 */
	public static final int STATE_RESTORED = 2;
	public static final int STATE_ERROR = 3;

	public final String transactionId; // unique id of transaction
	public final String productId; // string representing the id of the bought product
	public final int state; // one of the STATE_ values
	public final Date purchaseDate; // a data representing date of transaction
	/**
	 * InAppPlay always passes null, so isCancelled is false for its receipts.
	 */
	public final Date cancelDate; // a data record that represents the date of cancellation

	public InAppReceipt(String transactionId, String productId, int state,
		Date purchaseDate, Date cancelDate)
	{
		super();
		this.transactionId = transactionId;
		this.productId = productId;
		this.state = state;
		this.purchaseDate = purchaseDate;
		this.cancelDate = cancelDate;
	}

	/** Finds out whether a product is cancelled (relevant only for auto-renewing
	 * subscriptions).
	 * 
	 * @return true if the subscription is cancelled; false otherwise.
	 * If false, it doesn't mean that the subscription does not have an
	 * expiration date.
	 */
	public boolean isCancelled() {
		return this.cancelDate != null;
	}

	/** Finds out whether a subscription is still valid (relevant only for subscriptions).
	 * A cancelled subscription is never valid.
	 * 
	 * @param validity the validity period in milliseconds, counted from the
	 * purchase date.
	 * 
	 * @return true if the subscription is still valid; false otherwise.
	 */
	public boolean isSubscriptionValid(long validity) {
		// Example: purchaseDate at t=1000 with validity 500 stays valid while the current time is
		// below 1500. Throws when purchaseDate is null.
		return (isCancelled() == false) &&
			(this.purchaseDate.getTime() + validity > System.currentTimeMillis());
	}
	
}
