package com.playbilling3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the billing service's helper (Play billing, not available here). Billing and
 * subscriptions are available; products come from catalog.json; a purchase flow ends unpaid (user
 * canceled) unless a test called the test-only setPaysForTests(true). Owned purchases are kept in memory for the
 * process until consumed. Results are posted on the main thread.
 */
public class IabHelper {
	static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static JSONObject catalog;
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static boolean pays;
	private static int orders;
	private boolean setupDone, disposed;

	/** Test-only: makes later purchase flows pay (true) or end unpaid (false), and clears owned purchases. */
	public static void setPaysForTests(boolean pay) {
		pays = pay;
		owned.clear();
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	private static synchronized JSONObject catalog() {
		if (catalog == null) {
			try (Scanner s = new Scanner(IabHelper.class.getResourceAsStream("/com/playbilling3/catalog.json"), "UTF-8")) {
				catalog = new JSONObject(s.useDelimiter("\\A").next());
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return catalog;
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!disposed) {
				r.run();
			}
		});
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		post(() -> {
			setupDone = true;
			listener.onIabSetupFinished(new IabResult(OK));
		});
	}

	public boolean subscriptionsSupported() {
		return setupDone;
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
		List<String> moreSubsSkus, QueryInventoryFinishedListener listener)
	{
		post(() -> {
			Inventory inv = new Inventory();
			inv.purchases.addAll(owned.values());
			if (querySkuDetails) {
				addDetails(inv, moreItemSkus, "inapp");
				addDetails(inv, moreSubsSkus, "subs");
			}
			listener.onQueryInventoryFinished(new IabResult(OK), inv);
		});
	}

	private static void addDetails(Inventory inv, List<String> skus, String type) {
		if (skus != null) {
			for (String sku : skus) {
				JSONObject o = catalog().optJSONObject(sku);
				if (o != null && type.equals(o.optString("type"))) {
					inv.details.put(sku, new SkuDetails(o));
				}
			}
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
		OnIabPurchaseFinishedListener listener, String extraData)
	{
		post(() -> {
			JSONObject o = catalog().optJSONObject(sku);
			int res = (o == null || !o.optString("type").equals(itemType)) ? ITEM_UNAVAILABLE
				: owned.containsKey(sku) ? ITEM_ALREADY_OWNED : pays ? OK : USER_CANCELED;
			Purchase p = null;
			if (res == OK) {
				p = new Purchase("GPA.0000-" + (++orders), sku, itemType, System.currentTimeMillis());
				owned.put(sku, p);
			}
			listener.onIabPurchaseFinished(new IabResult(res), p);
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false in this stub, unlike the sample's helper, which returns true for the
		// purchase flow's request code.
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		post(() -> {
			// Subscriptions are consumed like items here, unlike the sample's helper, which
			// refuses to consume them.
			boolean ok = owned.remove(purchase.getSku(), purchase);
			listener.onConsumeFinished(purchase, new IabResult(ok ? OK : ITEM_NOT_OWNED));
		});
	}

	public void dispose() {
		disposed = true;
	}
}
