/*
 * Base for store backends: the public init stores the callback before calling the subclass init,
 * so listeners fired during asynchronous setup can reach it through getCB. getOSVersion reads the
 * SDK level once and keeps it in a static shared by every backend instance.
 */
package com.lanrano.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

abstract class InAppBackend {
	private InAppManager.InAppCallback cb;

	public abstract boolean isAPIAvailable();
	protected abstract void init(InAppManager mgr, Context ctx, String key);
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onDestroy();
	public abstract void getProductsInfo(ArrayList<InAppProductRequestInfo> ids,
		Object userData);
	public abstract void buy(Activity act, InAppProduct product);
	public abstract void restore(boolean alsoConsumables, ArrayList<String>
		consumablesList);

	public abstract void finishTransaction(InAppReceipt rec);

	public void init(InAppManager mgr, Context ctx, String key,
		InAppManager.InAppCallback cb)
	{
		this.cb = cb;
		this.init(mgr, ctx, key);
	}

	public InAppManager.InAppCallback getCB() {
		return cb;
	}
	
	private static int osVer = 0;

	protected int getOSVersion() {
		// A cached zero means the level has not been read yet.
		if (osVer > 0) {
			return osVer;
		}
		else {
			try {
				osVer = Build.VERSION.class.getDeclaredField("SDK_INT").getInt(null);
			}
			catch (Exception e) {
				// If the reflective read fails, 3 is used and cached, so later calls skip the
				// lookup.
				osVer = 3;
			}
			return osVer;
		}
	}

}
