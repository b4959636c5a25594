/*
 * Bridges the Unity player and the Android activity for a set of native components. Unity calls
 * the static onMessage, which parses the JSON payload on the calling thread, moves to the UI
 * thread and hands the command to a component that getComponent creates on first use and caches by
 * integer id. Replies go back through send as a JSON string posted to a Unity object. The activity
 * forwards its lifecycle callbacks here, and they are passed on to the loaded components, to the
 * expansion manager and to the ad lifecycle listeners found by reflection in the constructor. One
 * static instance is shared: the constructor sets it and onDestroy clears it.
 */
package com.dorbebex.anative;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.SparseArray;

import com.lanrano.ads.AdsInfo;
import com.lanrano.ads.AdsLifecycleInt;
import com.lanrano.expansion.ExpansionManager;
import com.dorbebex.anative.components.Ads;
import com.dorbebex.anative.components.BaseComp;
import com.dorbebex.anative.components.GameLib;
import com.dorbebex.anative.components.Misc;
import com.dorbebex.anative.components.Network;
import com.dorbebex.anative.components.Social;
import com.dorbebex.anative.components.Store;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ANative {

	public static final int VARIANT_NONE				= 0;
	public static final int VARIANT_PLAY				= 1;
	public static final int VARIANT_AMAZON				= 2;
	public static final int VARIANT_SAMSUNG				= 5;
	public static final int VARIANT_AMAZON_UNDER		= 6;
	
	public static final int COMP_GAME_LIB				= 1;
	public static final int COMP_STORE_LIB				= 2;
	private static final int COMP_SOCIAL_LIB			= 3;
	private static final int COMP_MISC_LIB				= 4;
	private static final int COMP_ADS_LIB				= 5;
	private static final int COMP_CUST_LIB				= 6;
	private static final int COMP_NETWORK_LIB			= 7;
	
	/**
	 * Volatile, so a thread calling onMessage sees the value most recently written on the UI
	 * thread; it is null before construction and after onDestroy.
	 */
	private static volatile ANative instance; 
	private final ExpansionManager expansionManager;
	/**
	 * Keyed by component id. It is null until the first getComponent call and again after
	 * onDestroy, which is why every forwarding loop checks it first.
	 */
	private SparseArray<BaseComp> loadedComponents;
	private aNativeActivity activity;
	/**
	 * True between onResume and onPause; getComponent reads it to resume a component that is
	 * created while the activity is already running.
	 */
	private volatile boolean isLive;
	/**
	 * Filled only during construction, through checkAdsLifecycle.
	 */
	private ArrayList<AdsLifecycleInt> lifecycleListeners = new ArrayList<AdsLifecycleInt>();
	private boolean isLand;
	
	public ANative(aNativeActivity act) 
	{
		instance = this;
		activity = act;
		NativeConfig config = activity.getNativeConfig();
		// getNativeConfig creates the config on first use, so the activity's initNativeConfig has
		// already run when the license data and notification icon are read here.
		expansionManager = new ExpansionManager(activity, config.licenseKey, config.licenseSalt, config.getNotificationIcon());
		// Starting orientation; onConfigChanged compares against it, so components are notified
		// only of real changes.
		isLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		// ad provider type ids: Chartboost, Unity, AppLovin
		checkAdsLifecycle(7, "ChartboostLifecycle");
		checkAdsLifecycle(6, "UnityLifecycle");
		checkAdsLifecycle(9, "AppLovinLifecycle");
		
		if (config.getFBProvider() != null) config.getFBProvider().onCreate(activity);
	}
	
	public ExpansionManager getExpansionManager() {
		return expansionManager;
	}
	
	private void addLifecycleListener(AdsLifecycleInt l) {
		lifecycleListeners.add(l);
		l.onLifecycleCreate(activity);
	}
	
	public aNativeActivity getActivity() {
		return activity;
	}
	
	@SuppressLint("NewApi")
	public static void onMessage(final int component, final int command, final int reqId, final int arg1, 
									final int arg2, final String data) {
		// Read once: onDestroy may clear instance and activity meanwhile on the UI thread.
		final ANative a = instance;
		final aNativeActivity act = a != null ? a.getActivity() : null;
		if (act != null) {
			JSONObject d = null;
			if (data != null) {
				// A payload that is not valid JSON drops the whole message; a null payload is
				// passed on to the component as a null object.
				try {d = new JSONObject(data);} catch (JSONException e) {return;}
			}
			final JSONObject object = d;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// instance is read again on the UI thread: a message still queued after onDestroy
					// finds none and is ignored.
					ANative i = instance;
					if (i != null) i.handleCommand(component, command, reqId, arg1, arg2, object);
					
				}
			});		
		}
	}
	
	public void onStart() {
		for (AdsLifecycleInt l : lifecycleListeners) l.onLifecycleStart(activity);
	}

	public void onNewIntent (Intent intent) {
    	if (loadedComponents != null) {
    		int cnt = loadedComponents.size();
    		for (int x=0;x<cnt;x++) {
    			int k = loadedComponents.keyAt(x);
    			loadedComponents.get(k).onNewIntent(intent);
    		}
    	}
	}
	
	public void onResume() {
		// isLive is set before components resume, so a component created by a listener or
		// component callback during this pass also gets onResume.
		isLive = true;
		for (AdsLifecycleInt l : lifecycleListeners) l.onLifecycleResume(activity);
    	if (loadedComponents != null) {
    		int size = loadedComponents.size();
    		for (int x=0;x<size;x++) {
    			int k = loadedComponents.keyAt(x);
    			loadedComponents.get(k).onResume();
    		}
    	}
    	expansionManager.onResume();
	}
	
	public void onActivityResult(int request, int response, Intent data) {
    	if (loadedComponents != null) {
    		int cnt = loadedComponents.size();
    		for (int x=0;x<cnt;x++) {
    			int k = loadedComponents.keyAt(x);
    			loadedComponents.get(k).onActivityResult(request, response, data);
    		}
    	}
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		expansionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	public void onPause() {
		// Teardown mirrors onResume in reverse: expansion manager, then components, then
		// listeners, and isLive is cleared last.
		expansionManager.onPause();
    	if (loadedComponents != null) {
    		int size = loadedComponents.size();
    		for (int x=0;x<size;x++)
        	{
        		int k = loadedComponents.keyAt(x);
        		loadedComponents.get(k).onPause();
        	}
    	}
		for (AdsLifecycleInt l : lifecycleListeners) l.onLifecyclePause(activity);
    	isLive = false;
	}

	public void onStop() {
		for (AdsLifecycleInt l : lifecycleListeners) l.onLifecycleStop(activity);
	}
	
	public boolean onBackPressed() {
		boolean result = false;
		for (AdsLifecycleInt l : lifecycleListeners) {
			// The first listener that returns true consumes the back press and the later listeners
			// are not asked; the activity runs its default back handling only when this returns
			// false.
			if (l.onLifecycleBackPressed(activity)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void onDestroy() {
		expansionManager.onDestroy();
		// Cleared before the components are destroyed, so runnables already queued by onMessage
		// find no instance and do nothing.
		instance = null;
		if (loadedComponents != null) {
    		int size = loadedComponents.size();
    		for (int x=0;x<size;x++)
        	{
        		int k = loadedComponents.keyAt(x);
        		loadedComponents.get(k).onDestroy();
        	}
		}
		loadedComponents = null;
		for (AdsLifecycleInt l : lifecycleListeners) l.onLifecycleDestroy(activity);
		activity = null;
	}

	/**
	 * Wraps a reply under short keys, for example send(2, 5, 9, 0, 0, null) yields an object with
	 * co=2, c=5, r=9, a1=0, a2=0 and d as JSON null.
	 */
	public void send(int component, int command, int reqId, int arg1, int arg2, JSONObject object) {
		JSONObject dict = new JSONObject();
		try {
			dict.put("co", component);
			dict.put("c", command);
			dict.put("r", reqId);
			dict.put("a1", arg1);
			dict.put("a2", arg2);
			dict.put("d", object == null ? JSONObject.NULL : object);
		} catch (JSONException e) {return;}
		
		// The first argument names the receiving GameObject on the Unity side and the second names
		// the method that is invoked on it.
		UnityPlayer.UnitySendMessage("[libCoreNativeBehaviour]", "onNativeMessage", dict.toString());	
	}
	
	private void handleCommand(int component, int command, int reqId, int arg1, int arg2, JSONObject data) {
		BaseComp c = getComponent(component);
		if (c != null) c.handleCommand(command, reqId, arg1, arg2, data);
	}
	
	public boolean isLandscape() {
		return isLand;
	}
	
	public void onConfigChanged(Configuration config) {
		// Any orientation other than landscape, including undefined, counts as not landscape, so
		// only a flip between the two states reaches the components.
		boolean l = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (l != isLand) {
			isLand = l;
			onNewOrientation(isLand);
		}
	}
	
	private void onNewOrientation(boolean isLandscape) {
    	if (loadedComponents != null) {
    		int size = loadedComponents.size();
    		for (int x=0;x<size;x++)
        	{
        		int k = loadedComponents.keyAt(x);
        		loadedComponents.get(k).onNewOrientation(isLandscape);
        	}
    	}
	}
	
	/**
	 * On the first call the map is created and the lookup is skipped because the map is empty. For
	 * example, getComponent(4) builds a Misc, stores it under 4 and resumes it if isLive; later
	 * calls return the cached object. Ids 6, 0 or 8 return null and store nothing, so
	 * handleCommand drops such messages.
	 */
	public BaseComp getComponent(int comp) {
		BaseComp c = null;
		if (loadedComponents == null) loadedComponents = new SparseArray<BaseComp>();
		else c = loadedComponents.get(comp);
		
		if (c == null) {
		    NativeConfig conf = getActivity().getNativeConfig();
			switch (comp) {
				case COMP_GAME_LIB:
					c = new GameLib(comp, this, conf);
					break;
				case COMP_STORE_LIB:
					c = new Store(comp, this, conf);
					break;
				case COMP_SOCIAL_LIB:
					c = new Social(comp, this, conf);
					break;
				case COMP_MISC_LIB:
					c = new Misc(comp, this, conf);
					break;
				case COMP_ADS_LIB:
					c = new Ads(comp, this, conf);
					break;
				case COMP_CUST_LIB:
					// no custom component is provided
					return null;
				case COMP_NETWORK_LIB:
					c = new Network(comp, this, conf);
					break;
				default:
					return null;
			}
			 
			loadedComponents.put(comp, c);
			if (isLive) c.onResume();
		}
		return c;
	}
	
	@SuppressWarnings("unchecked")
	private <T extends BaseComp> BaseComp getComponentByClass(Class<T> cl, int comp, NativeConfig conf) throws Exception {
		Constructor<T> c = cl.getConstructor(new Class[] {int.class, ANative.class, NativeConfig.class});
		return c.newInstance(comp, this, conf);
	}
	
	/**
	 * Looks for the first entry with the given type in intAds, then in rewardAds, so an
	 * interstitial entry wins over a rewarded one. On a match it loads com.lanrano.ads plus name,
	 * builds it with the (Activity, AdsInfo) constructor and registers it. Any failure, such as a
	 * missing class, is swallowed and no listener is added.
	 */
	private void checkAdsLifecycle(int type, String name) {
		AdsInfo used = null;
		AdsInfo[] arr = activity.getNativeConfig().intAds;
		if (arr != null) {
			for (AdsInfo i : arr) {
				if (i.type == type) {
					used = i;
					break;
				}
			}
		}
		if (used == null) {
			arr = activity.getNativeConfig().rewardAds;
			if (arr != null) {
				for (AdsInfo i : arr) {
					if (i.type == type) {
						used = i;
						break;
					}
				}
			}
		}
		if (used != null) {
			try {
				Class<? extends AdsLifecycleInt> cl = (Class<? extends AdsLifecycleInt>) Class.forName("com.lanrano.ads." + name);
				Constructor<? extends AdsLifecycleInt> c = cl.getConstructor(new Class[] {Activity.class, AdsInfo.class});
				AdsLifecycleInt l = c.newInstance(getActivity(), used);
				addLifecycleListener(l);
			} catch (Exception e) {}
		}
	}

}
