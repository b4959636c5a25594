package com.lanrano.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class InAppManager {
	/**
	 * May be null; every method except finishTransaction checks for that, and in that case the
	 * calls do nothing.
	 */
	private final InAppBackend be = InAppFactory.get();

	public static interface InAppCallback {
		public abstract void onInAppBillingAvailable(final InAppManager mgr,
			boolean availability, boolean subscriptionsSupported);
		public abstract void onInAppProductsInfo(final ArrayList<InAppProduct> products,
			Object userData);
		public abstract void onInAppProductPurchased(InAppReceipt result,
			String productId);
	}

	/**
	 * The callback is kept only when a backend exists; with no backend, onInAppBillingAvailable is
	 * never delivered.
	 */
	public InAppManager(Context ctx, String key, InAppCallback cb) {
		super();
		if (be != null) {
			be.init(this, ctx, key, cb);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (be != null) {
			be.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestroy() {
		if (be != null) {
			be.onDestroy();
		}
	}

	/** Whether the API is available on this device.
	 * @return true if API is available for your OS and OS version;
	 * false otherwise.
	 */
	public boolean isAPIAvailable() {
		return be != null && be.isAPIAvailable();
	}

	/** Queries the store to get information about a list of product ids.
	 * @param ids an array of identification info of the list of products you
	 * wish to get information on.
	 * @param userData pointer that will be sent back to callback so that
	 * you can synchronize requests.
	 */
	public void getProductsInfo(ArrayList<InAppProductRequestInfo> ids,
		Object userData)
	{
		// Empty or null ids are rejected before the backend check, so the exception is thrown even
		// when no backend exists.
		if ((ids == null) || (ids.size() == 0)) {
			throw new IllegalArgumentException("ids is null or does not contain any ids");
		}
		if (be != null) {
			be.getProductsInfo(ids, userData);
		}
	}

	/** Purchases a product.
	 * 
	 * @param act Activity.
	 * @param product the product you wish to purchase.
	 */
	public void buy(Activity act, InAppProduct product) {
		if (product == null) {
			// Only null is checked here; an empty productId is passed on to the backend.
			throw new IllegalArgumentException("buy: productId is null or empty");
		}
		if (be != null) {
			be.buy(act, product);
		}
	}

	/** Restores previous transactions. Each restored item is reported through
	 * InAppCallback#onInAppProductPurchased.
	 * 
	 * @param consumablesList the known consumable ids. Purchases matching one
	 * of these ids are consumed before being reported.
	 */
	public void restore(boolean alsoConsumables, ArrayList<
		String> consumablesList)
	{
		// With no backend, no callback follows, so a caller waiting for a restore result gets
		// none.
		if (be != null) {
			be.restore(alsoConsumables, consumablesList);
		}
	}

	/** Reports the end of a transaction.
	 * 
	 * @param rec the receipt. Obtained from the
	 * InAppCallback#onInAppProductPurchased callback. Must not be null.
	 */
	public void finishTransaction(InAppReceipt rec) {
		if (rec == null) {
			throw new IllegalArgumentException(
				"finishTransaction: InAppReceipt is null");
		}
		// Unlike the other methods, be is not checked for null here, so a missing backend makes
		// this throw.
		be.finishTransaction(rec);
	}
}
