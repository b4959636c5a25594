/*
 * Implements the store backend on top of IabHelper. init starts asynchronous setup and reports
 * availability. Product queries split ids into in-app and subscription lists. Purchases and
 * restores turn store purchases into receipts sent through the manager's callback. Consumable
 * purchases go through sendConsumeJob, which runs one consume at a time, queues the rest in
 * consumeJobs and reports each receipt only when its consume finishes. onDestroy disposes the
 * helper and clears that queue.
 */
package com.lanrano.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.playbilling3.IabHelper;
import com.playbilling3.IabResult;
import com.playbilling3.Inventory;
import com.playbilling3.Purchase;
import com.playbilling3.SkuDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class InAppPlay extends InAppBackend {
	private IabHelper mHelper;
	/**
	 * True while a consume request is outstanding; further jobs wait in consumeJobs.
	 */
	private boolean inConsumeJob;
	/**
	 * Created on the first queued job and drained from its end.
	 */
	private ArrayList<ConsumeJob> consumeJobs;

	@Override
	public boolean isAPIAvailable() {
		return this.getOSVersion() >= 8; // Android 2.2 and above
	}

	@Override
	protected void init(final InAppManager manager, Context ctx, String key) {
    // getProductsInfo, buy and restore use mHelper with no null check, so init must run before
    // them.
    mHelper = new IabHelper(ctx, key);

    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      public void onIabSetupFinished(IabResult result) {
        // Availability follows setup's result, while the subscription flag is read from the helper
        // either way.
        getCB().onInAppBillingAvailable(manager, result.isSuccess(),
        	mHelper.subscriptionsSupported()
        );
      }
    });
	}

	@Override
	public void getProductsInfo(final ArrayList<InAppProductRequestInfo> ids,
		final Object userData)
	{
    // we prepare the ids list
    ArrayList<String> p = null, s = null;
    // Subscription ids go to s and all other types to p; a list stays null when no id has its
    // type, e.g. one consumable plus one non-consumable give p of two and s null.
    for (InAppProductRequestInfo pid : ids) {
    	if (pid.type == InAppProduct.TYPE_SUBSCRIPTION) {
    		if (s == null) {
    			s = new ArrayList<String>();
    		}
    		s.add(pid.productId);
    	}
    	else {
    		if (p == null) {
    			p = new ArrayList<String>();
    		}
    		p.add(pid.productId);
    	}
    }

    mHelper.queryInventoryAsync(true, p, s, new IabHelper.QueryInventoryFinishedListener() {
      public void onQueryInventoryFinished(IabResult iResult, Inventory inv) {
      	if (iResult.isSuccess()) {
      		ArrayList<InAppProduct> result = new ArrayList<InAppProduct>();
      		// Results keep the order of the request ids, and ids without store details are left
      		// out, so the list may be shorter or empty; a failed query reports null instead.
      		for (InAppProductRequestInfo pid : ids) {
	    			SkuDetails det = inv.getSkuDetails(pid.productId);
		    		if (det != null) {
		    			result.add(new InAppProduct(pid.type, pid.productId, det.getPrice(),
		    				det.getTitle(), det.getDescription(), null));
		    		}
      		}
      		getCB().onInAppProductsInfo(result, userData);
      	}
      	else {
      		getCB().onInAppProductsInfo(null, userData);
      	}
      }
    });
	}

	@Override
	public void buy(final Activity act, final InAppProduct product) {
    mHelper.launchPurchaseFlow(act, product.productId,
    	product.type == InAppProduct.TYPE_SUBSCRIPTION ?
    	"subs" : "inapp",
    	294637654,
    	new IabHelper.OnIabPurchaseFinishedListener() {
			 	public void onIabPurchaseFinished(IabResult iResult, Purchase purchase) {
			  	if (iResult.isSuccess()) {
			  		InAppReceipt result = new InAppReceipt(
			  			purchase.getOrderId(), purchase.getSku(),
			  			InAppReceipt.STATE_OK, new Date(purchase.getPurchaseTime()), null);
			  		// Consumables are reported only after their consume finishes; other types are
			  		// reported at once with STATE_OK.
			  		if (product.type == InAppProduct.TYPE_CONSUMABLE) {
			  			sendConsumeJob(new ConsumeJob(result, purchase));
			  		}
			  		else {
			  			getCB().onInAppProductPurchased(result, product.productId);
			  		}
			  	}
			  	else if (iResult.getResponse() == 7) {
			  		// item already owned: restore it instead
			  		if (product.type == InAppProduct.TYPE_CONSUMABLE) {
				  		// An owned consumable is restored with a one-item consumables list and
				  		// fromBuy set, so only that purchase is consumed and reported; a
				  		// non-consumable is matched by productId instead.
				  		ArrayList<String> l = new ArrayList<String>(1);
				  		l.add(product.productId);
			  			restore(true, null, l, true);
			  		}
			  		else {
			  			restore(true, product.productId, null, false);
			  		}
			  	}
			  	else {
			  		// Any other failure reports a null receipt with the product id.
			  		getCB().onInAppProductPurchased(null, product.productId);
			  	}
			  }
			},
			null // extra data
		);
	}

	@Override
	public void restore(boolean alsoConsumables, ArrayList<String> consumablesList) {
		// No product filter and fromBuy false, so every owned purchase is reported.
		restore(alsoConsumables, null, consumablesList, false);
	}

	private void restore(boolean alsoConsumables, final String productId,
		final ArrayList<String> consumablesList, final boolean fromBuy)
	{
    mHelper.queryInventoryAsync(false,
    	new IabHelper.QueryInventoryFinishedListener() {
      public void onQueryInventoryFinished(IabResult iResult, Inventory inv) {
      	if (iResult.isSuccess()) {
      		List<Purchase> l = inv.getAllPurchases();
      		boolean dataSent = false;
      		for (Purchase p : l) {
      			// A null productId matches every purchase; otherwise only purchases with that sku
      			// are handled.
      			if ((productId == null) || productId.equals(p.getSku())) {
      				boolean isConsumable = false;
      				// Only inapp purchases can count as consumables; with fromBuy, an inapp
      				// purchase missing from consumablesList is skipped, while a plain restore
      				// reports it.
      				if ((consumablesList != null) &&
      					p.getItemType().equals("inapp"))
      				{
      					for (String s : consumablesList) {
      						if (p.getSku().equals(s)) {
      							isConsumable = true;
      							break;
      						}
      					}
      					if (!isConsumable && fromBuy) {
      						continue;
      					}
      				}

      				InAppReceipt result = new InAppReceipt(
      					p.getOrderId(), p.getSku(),
      					InAppReceipt.STATE_RESTORED, new Date(p.getPurchaseTime()), null);
              // Matching consumables are consumed before being reported, still with
              // STATE_RESTORED.
              if (isConsumable) {
                sendConsumeJob(new ConsumeJob(result, p));
              }
              else {
          			getCB().onInAppProductPurchased(result, p.getSku());
              }
        			dataSent = true;
      			}
      		}
      		// When nothing matched, a single null receipt with a null id is sent, so the caller
      		// always gets an answer.
      		if (!dataSent) {
      			getCB().onInAppProductPurchased(null, null);
      		}
      	}
      	else {
      		getCB().onInAppProductPurchased(null, null);
      	}
      }
    });
	}

	@Override
	public void finishTransaction(InAppReceipt rec) {
		// nothing to do: consumables are consumed right after purchase
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mHelper is null before init and after onDestroy, and results are then ignored.
		if (mHelper != null) {
	    mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
			// Resetting the flag and queue drops pending consume jobs, whose receipts are then
			// never reported.
			inConsumeJob = false;
			consumeJobs = null;
		}
	}

	private void sendConsumeJob(final ConsumeJob job) {
		if (inConsumeJob) {
			if (consumeJobs == null) {
				consumeJobs = new ArrayList<ConsumeJob>();
			}
			consumeJobs.add(job);
		}
		else if (mHelper != null) {
  		inConsumeJob = true;
  		mHelper.consumeAsync(job.purchase,
  			new IabHelper.OnConsumeFinishedListener() {
						public void onConsumeFinished(Purchase pur, IabResult res) {
							// Cleared before reporting so the next queued job can start; a failed
							// consume reports a null receipt with the sku.
							inConsumeJob = false;
							if (res.isSuccess()) {
				  			getCB().onInAppProductPurchased(job.result, job.purchase.getSku());
							}
							else {
				  			getCB().onInAppProductPurchased(null, job.purchase.getSku());
							}
            	// Jobs are taken from the end, so with A then B queued, B is consumed before A,
            	// each starting from the previous one's listener.
            	if ((consumeJobs != null) && (consumeJobs.size() > 0)) {
            		sendConsumeJob(consumeJobs.remove(consumeJobs.size() - 1));
            	}
						}
  		});
		}
	}

}
