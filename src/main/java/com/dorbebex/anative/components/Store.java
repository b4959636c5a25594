/*
 * Connects native-side store commands to an InAppManager and sends results back through send, with
 * 1 meaning success or yes and 2 meaning failure or no. handleCommand dispatches each command code
 * to a private handler. The manager's callbacks fill productsMap and receiptsMap, which pay and
 * finishTransaction later read. So products must be fetched before they can be bought, and a
 * purchase must be reported before it can be finished. Most handlers use manager without a null
 * check, so STORE_INIT or STORE_API_AVAILABLE must run first.
 */
package com.dorbebex.anative.components;

import android.content.Intent;

import com.lanrano.helper.EnvInfo;
import com.lanrano.inapp.InAppManager;
import com.lanrano.inapp.InAppProduct;
import com.lanrano.inapp.InAppProductRequestInfo;
import com.lanrano.inapp.InAppReceipt;
import com.lanrano.markets.Market;
import com.dorbebex.anative.ANative;
import com.dorbebex.anative.MarketData;
import com.dorbebex.anative.NativeConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends BaseComp implements InAppManager.InAppCallback
{
	/**
	 * Command codes read by handleCommand; the values are not in order and must match what the
	 * sender uses.
	 */
	private static final int STORE_PAGE = 1;
	private static final int STORE_INIT = 2;
	private static final int STORE_PAY = 5;
	private static final int STORE_RESTORE = 6;
	private static final int STORE_AVAILABLE = 7;
	private static final int STORE_API_AVAILABLE = 8;
	private static final int STORE_GET_PRODUCTS = 9;
	private static final int STORE_GET_PRODUCT = 4;
	private static final int STORE_FINISH_TR = 3;
	private static final int STORE_HAS_APP = 11;
	
	/**
	 * Response codes passed as the first argument of send; some share numbers with command codes
	 * but are a separate set.
	 */
	private static final int R_STORE_GET_PRODUCTS = 6;
	private static final int R_STORE_HAS_APP = 8;
	private static final int R_STORE_API_AVAILABLE = 5;
	private static final int R_STORE_AVAILABLE = 4;
	protected static final int R_STORE_GET_PRODUCT = 3;
	protected static final int R_TR_STATE = 2;
	
	protected static final int TR_STATE_RESTORED = 3;
	
	/**
	 * -1 until onInAppBillingAvailable reports; after that 1 means available and 0 means not.
	 */
	private int billingAvailable = -1;
	/**
	 * Request ids waiting for the billing result; null when none are queued.
	 */
	private ArrayList<Integer> billingAvailableReqs;
	
	private InAppManager manager;
	/**
	 * Filled by onInAppProductsInfo with every product returned; pay can only buy products cached
	 * here.
	 */
	private HashMap<String, InAppProduct> productsMap = new HashMap<String, InAppProduct>();
	/**
	 * Keyed by transaction id and filled in onInAppPurchased so finishTransaction can look a
	 * receipt up.
	 */
	private HashMap<String, InAppReceipt> receiptsMap = new HashMap<String, InAppReceipt>();
	
    public Store(int id, ANative aNative, NativeConfig conf) 
    {
    	super(id, aNative, conf);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results are forwarded only after the manager exists.
    	if(manager!=null)
    		manager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy()
    {
    	if(manager!=null)
    		manager.onDestroy();
    	// Queued billing checks are dropped here without an answer.
    	billingAvailableReqs = null;
    	productsMap.clear();
    	receiptsMap.clear();
    }
    
    @Override
    public void handleCommand(int cmd, int reqId, int subCmd, int param, JSONObject data)
    { 
    	switch (cmd) 
    	{
		case STORE_PAGE:
	    	// subCmd 1 opens the installed app instead of the store page when possible.
	    	openStorePage(data, (subCmd==1));
	    	break;
		case STORE_INIT:
			initManager();
			break;
		case STORE_PAY:
			pay(data.optString("p"), subCmd);
			break;
		case STORE_RESTORE:
			restore(data);
			break;
		case STORE_AVAILABLE:
			checkBillingAvailable(reqId);
			break;
		case STORE_API_AVAILABLE:
			checkStoreAPI(reqId);
			break;
		case STORE_GET_PRODUCTS:
			getProducts(reqId, data);
			break;
		case STORE_GET_PRODUCT:
			// subCmd carries the product type for the request.
			getProduct(data.optString("p"), subCmd, reqId);
			break;
		case STORE_FINISH_TR:
			finishTransaction(data.optString("i"));
			break;
		case STORE_HAS_APP:
			hasInstalledApp(reqId, data);
			break;
		}
    }
    
    private void hasInstalledApp(int reqId, JSONObject data)
    {
    	MarketData md = new MarketData(data);
    	Market m = md.getMarket();
    	// Replies 1 if the market's default app package is installed, otherwise 2.
    	send(R_STORE_HAS_APP, reqId, 
    			EnvInfo.isPackageAvailable(getActivity(), m.getDefaultAppInfo().pack) ? 1 : 2);
    }
    
    private void getProduct(String productId, int type, int reqId)
    {
    	ArrayList<InAppProductRequestInfo> products = new ArrayList<InAppProductRequestInfo>();
    	products.add(new InAppProductRequestInfo(type, productId));
    	// The {reqId, productId} array as user data marks this as a single-product request in
    	// onInAppProductsInfo.
    	manager.getProductsInfo(products, new Object[]{reqId, productId});
    }
    
    private void pay(String productId, int productType)
    {
    	InAppProduct product = productsMap.get(productId);
    	// Ids not yet cached are ignored and no response is sent.
    	if(product!=null)
    	{
    		manager.buy(getActivity(), product);
    	}
    }
    
    private void finishTransaction(String trId)
    {
    	// A null or empty id, or an id with no stored receipt, does nothing.
    	if(trId!=null && !trId.equals(""))
    	{
    		InAppReceipt receipt = receiptsMap.get(trId);
    		if(receipt!=null)
    			manager.finishTransaction(receipt);
    	}
    }
    
    private void restore(JSONObject data)
    {
    	ArrayList<String> consumableIds = null;
    	if(data!=null)
    	{
    		JSONArray list = data.optJSONArray("l");
    		if(list!=null)
    		{
    			int cnt = list.length();
    			if(cnt>0)
    			{
    				// consumableIds stays null when data, the "l" array or its entries are
    				// missing.
    				consumableIds = new ArrayList<String>(cnt);
    				for(int x = 0; x<cnt; x++)
    				{
    					consumableIds.add(list.optString(x));
    				}
    			}
    		}
    	}
    	manager.restore(false, consumableIds);
    }
    
    private void openStorePage(JSONObject data, boolean openAppIfInstalled)
    {
    	MarketData md = new MarketData(data);
    	Market m = md.getMarket();
    	// Falls back to the market page when the flag is off or the package is not installed.
    	if(openAppIfInstalled && 
    			EnvInfo.isPackageAvailable(getActivity(), m.getDefaultAppInfo().pack))
    	{
    		EnvInfo.openApplication(getActivity(), m.getDefaultAppInfo().pack, true, false);
    	}
    	else
    	{
    		m.openMarketPage(getActivity(), true);
    	}
    }
    
    private void checkStoreAPI(int reqId)
    {
    	// Creates the manager if needed, so this command also works before STORE_INIT.
    	initManager();
    	send(R_STORE_API_AVAILABLE, reqId, manager.isAPIAvailable() ? 1 : 2);
    }
    
    private void checkBillingAvailable(int reqId)
    {
    	// Before the manager reports, the request is queued. For example, two checks arrive, then
    	// the callback sets 1, and both ids get reply 1 in order.
    	if(billingAvailable==-1)
    	{
    		// answered later from runBillingAvailableCB
    		if(billingAvailableReqs==null)
    			billingAvailableReqs = new ArrayList<Integer>();
    		billingAvailableReqs.add(reqId);
    	}
    	else
    	{
    		send(R_STORE_AVAILABLE, reqId, (billingAvailable==1 ? 1 : 2));
    	}
    }
    
    private void runBillingAvailableCB()
    {
    	if(billingAvailableReqs!=null)
    	{
    		for(int reqId : billingAvailableReqs)
    			send(R_STORE_AVAILABLE, reqId, (billingAvailable==1 ? 1 : 2));
    		// Clearing the queue stops a later callback from answering again. Later checks are
    		// answered at once because billingAvailable is no longer -1.
    		billingAvailableReqs=null;
    	}
    }
    
    private void getProducts(int reqId, JSONObject data)
    {
    	// data must hold an array "l" of objects, each with a type "t" and an id "i".
    	JSONArray list = data.optJSONArray("l");
		int cnt = list.length();
		ArrayList<InAppProductRequestInfo> products = new ArrayList<InAppProductRequestInfo>(cnt);
		for(int x = 0; x<cnt; x++)
		{
			JSONObject ob = list.optJSONObject(x);
			products.add(new InAppProductRequestInfo(ob.optInt("t"), ob.optString("i")));
		}
		// A plain reqId as user data marks this as a multi-product reply.
		manager.getProductsInfo(products, reqId);
    }
    
    @Override
    public void onInAppProductsInfo(ArrayList<InAppProduct> products, Object userData)
    {
    	// userData is {reqId, productId} for a single product request, otherwise just reqId
    	int reqId;
    	String productId = null;
    	if(userData instanceof Object[])
    	{
    		Object[] o = (Object[])userData;
    		reqId = (Integer)o[0];
    		productId = (String)o[1];
    	}
    	else
    		reqId = (Integer)userData;
    	// An empty result gets reply 2, sent under the single or the list response code depending
    	// on the request.
    	if(products==null || products.size()<=0)
    	{
	    	if(productId!=null)
	    		send(R_STORE_GET_PRODUCT, reqId, 2);
	    	else
	    		send(R_STORE_GET_PRODUCTS, reqId, 2);
    	}
    	else
    	{
    		JSONArray arr = null;
    		// The list is built only for multi-product requests.
    		if(productId==null)
    			arr = new JSONArray();
    		for(InAppProduct product : products)
    		{
    			productsMap.put(product.productId, product);
    			// Each product is sent as p=price, i=id, t=title, d=info, y=type; putOpt leaves
    			// out null fields.
    			JSONObject p = new JSONObject();
    			try
				{
    				p.putOpt("p", product.price);
    				p.putOpt("i", product.productId);
    				p.putOpt("t", product.title);
    				p.putOpt("d", product.info);
    				p.putOpt("y", product.type);
				}
    			catch(JSONException e){}
    			// For a single request, the first product whose id matches is sent alone and the
    			// loop stops. Products already seen stay cached.
    			if(productId!=null && productId.equals(product.productId))
    			{
    				send(R_STORE_GET_PRODUCT, reqId, 1, 0, p);
    				break;
    			}
    			else if(arr!=null)
    				arr.put(p);
    		}
    		if(arr!=null)
    		{
    			// The list reply has the shape {"l":[product, ...]}.
    			JSONObject result = new JSONObject();
    			try{result.put("l", arr);}catch(JSONException e){}
    			send(R_STORE_GET_PRODUCTS, reqId, 1, 0, result);
    		}
    	}
    }
    
    @Override
    public void onInAppProductPurchased(InAppReceipt receipt, String productId)
    {
		// Purchase reply shape: {"a":[{c: transaction id, i: product id, s: state}]}, sent with
		// reqId 0.
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		JSONObject r = new JSONObject();
		try
		{
			result.put("a", arr);
			arr.put(r);
			if(receipt!=null)
			{
	            r.put("c", receipt.transactionId);
	            r.put("i", receipt.productId);
	            // Receipt state 1 maps to 1 and any other receipt state maps to 3. A missing
	            // receipt is sent as state 2 with an empty transaction id.
	            r.put("s", (receipt.state==1 ? 1 : 3));
	            receiptsMap.put(receipt.transactionId, receipt);
			}
			else
			{
				r.put("c", "");
				r.put("i", productId);
				r.put("s", 2);
			}
		}
		catch(Exception e){}
		send(R_TR_STATE, 0, result);
    }

    @Override
    public void onInAppBillingAvailable(InAppManager manager, boolean isBillingAvailable,
    									boolean areSubscriptionsAvailable)
    {
    	// Stored as 1 or 0 for checkBillingAvailable, then all queued requests are answered.
    	billingAvailable = (isBillingAvailable ? 1 : 0);
    	runBillingAvailableCB();
    }
    
    private void initManager()
    {
    	// Creates the manager at most once, so repeated init commands do nothing.
    	if(manager==null)
    		manager = new InAppManager(getActivity(), getConfig().licenseKey, this);
    }
}
