package com.lanrano.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("CommitPrefEdits")
public class EnvInfo {
	public static final int OS_CUPCAKE=3; // 1.5
	public static final int OS_DONUT=4; // 1.6
	public static final int OS_ECLAIR=5; // 2
	public static final int OS_ECLAIR_201=6; // 2.0.1
	public static final int OS_ECLAIR_21=7; // 2.1
	public static final int OS_FROYO=8; // 2.2
	public static final int OS_GINGERBREAD=9; // 2.3
	public static final int OS_GINGERBREAD_233=10; // 2.3.3
	public static final int OS_HONEYCOMB=11; // 3
	public static final int OS_HONEYCOMB_31=12; // 3.1
	public static final int OS_HONEYCOMB_32=13; // 3.2
	public static final int OS_ICS=14; // 4
	public static final int OS_ICS_403=15; // 4.0.3
	public static final int OS_JB=16; // 4.1
	public static final int OS_JB_42=17; // 4.2
	public static final int OS_JB_43=18; // 4.3
	public static final int OS_KK=19; // 4.4
	public static final int OS_KK_W=20; // 4.4 Wear
	public static final int OS_LOLLIPOP=21; // 5
	public static final int OS_LOLLIPOP_51=22; // 5.1
	public static final int OS_MARSHMALLOW=23; // 6

	/**
	 * Zero means not yet read; getOSVersion never stores zero, since it falls back to OS_CUPCAKE.
	 */
	private static int osVer = 0;
	private static String manufacturer = null;
	/**
	 * -1 means not yet cached; a failed lookup caches 0, so a missing package is looked up only
	 * once.
	 */
	private static int versionCode = -1;
	
	private static boolean monkeyChecked = false;
	private static Method isUserAMonkey = null;
	private static boolean setPackageChecked = false;
	private static Method methSetPackage = null;

	private static boolean modeTypeChecked = false;
	private static Method getCurrentModeType = null;

	private static Method hasSystemFeature = null;

	/**
	 * genId pre-increments this, so the first fallback id is 173143.
	 */
	private static int nextId = 173142;
	private static boolean generateIdChecked = false;
	private static Method generateViewId = null;
	
	/**
	 * Get the current uimode type. Only available for android 2.2 and up.
	 * Possible returned values: UI_MODE_TYPE_UNDEFINED = 0, UI_MODE_TYPE_NORMAL = 1, UI_MODE_TYPE_DESK = 2, UI_MODE_TYPE_CAR = 3, UI_MODE_TYPE_TELEVISION = 4, UI_MODE_TYPE_APPLIANCE = 5, UI_MODE_TYPE_WATCH = 6
	 */
	public static int getCurrentModeType(Context ctx){
		// The lookup runs once per process; if it fails, every later call returns 0 without
		// retrying reflection.
		if(!modeTypeChecked){
			modeTypeChecked = true;
			if(EnvInfo.getOSVersion() >= OS_FROYO){
				try {
					Class<?> managerClass = Class.forName("android.app.UiModeManager");
					getCurrentModeType = managerClass.getMethod("getCurrentModeType");
 				} catch (Exception e) {
				}
			}
		}
		if(getCurrentModeType != null){
			try {
				// Any reflection or service failure falls through to 0 (UI_MODE_TYPE_UNDEFINED).
				return (Integer)getCurrentModeType.invoke(ctx.getSystemService(Context.UI_MODE_SERVICE));
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Wrapper around: public boolean hasSystemFeature (String name). But this method
	 * works on all android OS.
	 */
	public static boolean hasSystemFeature(Context ctx, String name){
		// Unlike the other lookups there is no checked flag, so below ECLAIR, or after a failed
		// lookup, getMethod is tried again on every call.
		if(hasSystemFeature == null && EnvInfo.getOSVersion() >= EnvInfo.OS_ECLAIR)
			try {
				hasSystemFeature = PackageManager.class.getMethod("hasSystemFeature", String.class);
 			} catch (Exception e) {
			}

		if(hasSystemFeature != null)
			try {
				PackageManager pm = ctx.getPackageManager();
				return (Boolean)hasSystemFeature.invoke(pm, name);
 			} catch (Exception e) {
			}
		return false;
	}
	/**
	 * Wrapper around: ActivityManager.isUserAMonkey(). But this method
	 * works on all android OS.
	 */
	public static boolean isUserAMonkey(){
		if(!monkeyChecked){
			monkeyChecked = true;
			try {
				isUserAMonkey = ActivityManager.class.getMethod("isUserAMonkey");
 			} catch (Exception e) {
			}
		}
		if(isUserAMonkey != null)
			try {
				// The method is static, so it is invoked with a null receiver.
				return (Boolean)isUserAMonkey.invoke(null);
 			} catch (Exception e) {
			}
		return false;
	}
	/**
	 * Generate a new unique id for the views.
	 * Uses View.generateViewId() where available.
	 * Otherwise, it generates ids starting with 173143 up.
	 */
	public static int genId(){
		// generateIdChecked is never set, so when generateViewId is missing the lookup is repeated
		// on every call.
		if(!generateIdChecked){
			try{
				generateViewId = View.class.getMethod("generateViewId");
 			}catch(Exception e){}
		}
		
		if(generateViewId != null){
			try{
 				return (Integer)generateViewId.invoke(null);
 			}catch(Exception e){}
		}
		
		// Fallback ids only increase and are never reused within a process; they are unrelated to
		// ids from View.generateViewId.
		nextId++;
		return nextId;
	}
	
	/**
	 * Open a output file for writing in cache directory.
	 * 
	 * @return FileOutputStream
	 * @throws FileNotFoundException
	 */
	public static FileOutputStream openCacheOutput(Context ctx, String name) throws FileNotFoundException {
		File f = new File(ctx.getCacheDir(), name);
		return new FileOutputStream(f);
	}
	
	/**
	 * Open an input file for reading from cache directory.
	 * 
	 * @return FileInputStream
	 * @throws FileNotFoundException
	 */
	public static FileInputStream openCacheInput(Context ctx, String name) throws FileNotFoundException {
		File f = new File(ctx.getCacheDir(), name);
		return new FileInputStream(f);
	}
	
	/**
	 * Delete file from cache directory
	 * 
	 * @return true if deleted, false otherwise
	 */
	public static boolean deleteCacheFile(Context ctx, String name){
		File f = new File(ctx.getCacheDir(), name);
		return f.delete();
	}

	/**
	 * Get the current OS version
	 * 
	 * @return OS version
	 */
	public static int getOSVersion(){
		// Any positive cached value is returned, so SDK_INT is read by reflection only once.
		if(EnvInfo.osVer > 0)
			return EnvInfo.osVer;
		
		// Build.VERSION.SDK_INT does not exist on 1.5, so a failed lookup means OS_CUPCAKE.
		int ver = OS_CUPCAKE; // android 1.5
		try {
			Field SDK_INT = Build.VERSION.class.getDeclaredField("SDK_INT");
			ver = SDK_INT.getInt(null);
		} catch (Exception e) {
			// do nothing
		}
		
		EnvInfo.osVer = ver;
		return EnvInfo.osVer;
	}

	/**
	 * Get manufacturer name or empty if not available
	 */
	public static String getManufacturer(){
		// An empty string is cached too, so a failed lookup is not repeated.
		if(EnvInfo.manufacturer != null)
			return EnvInfo.manufacturer;
		
		String m = "";
		try {
 			m = (String)Build.class.getField("MANUFACTURER").get(null);
		} catch (Exception e) {
			// do nothing
		}
		EnvInfo.manufacturer = m;
		return EnvInfo.manufacturer;
	}

	/**
	 * Get app version code 
	 * @return The version code specified in the manifest.xml or 0 if not available
	 */
	public static int getVersionCode(Context ctx){
		return getVersionCode(ctx, ctx.getPackageName(), true);
	}

	/**
	 * Get version code of specific app 
	 * Example: com.google.android.maps, com.android.vending
	 * 
	 * @return The version code specified in the manifest.xml or 0 if not available
	 */
	public static int getVersionCode(Context ctx, String packageName, boolean isOwnApp){
		// Only the own-app value is cached; other packages are looked up on every call.
		if(isOwnApp && EnvInfo.versionCode > -1)
			return EnvInfo.versionCode;

		int vc = 0;
		PackageManager pManager = ctx.getPackageManager();
 		try {
			PackageInfo pInfo = pManager.getPackageInfo(packageName, 0);
 			vc = pInfo.versionCode;
		} catch (Exception e) { 
			// do nothing
 		}

		// 0 is cached when the own package lookup fails, and later calls return it.
		if(isOwnApp)
			EnvInfo.versionCode = vc;

 		return vc;
	}

	/**
	 * Open application
	 * @return true if OK, false if not
	 */
	public static boolean openApplication(Context ctx, String packageName, 
			boolean bringFront, boolean removeOld){
		PackageManager pm = ctx.getPackageManager();
		boolean ok = false;
		Intent i = pm.getLaunchIntentForPackage(packageName);
		// ok reports only that a launch intent was found; startActivity failures still propagate
		// to the caller.
		if(i != null){
			ok = true;
        	if(bringFront)
        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           	// FLAG_ACTIVITY_CLEAR_TASK only has an effect together with FLAG_ACTIVITY_NEW_TASK, so
           	// removeOld is ignored without bringFront.
           	if(removeOld)
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			ctx.startActivity(i);
        }
		return ok;
	}

	/**
	 * Check if link can be opened without getting the risk of crash
	 * 
	 * @return true if can open, false otherwise
	 */
	public static boolean canOpenURL(Context ctx, String url){
		if(url == null)
			return false;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return isIntentAvailable(ctx, i);
	}

	/**
	 * Open link in a browser
	 */
	public static void openURL(Context ctx, String url){
		if(url != null){
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Throws if no activity handles the URL; canOpenURL checks this first.
			ctx.startActivity(i);
		}
	}
	
	/**
	 * Checks whether the specified intent matches any package
	 * 
	 * @return true - if we have an app to run the intent, false - otherwise 
	 */
	public static boolean isIntentAvailable(Context ctx, Intent intent){
		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			// Only the first matching activity is checked; if it needs a permission this app
			// lacks, the result is false even when other matches need none.
			String neededPermission = list.get(0).activityInfo.permission;
			return neededPermission == null || pm.checkPermission(neededPermission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		}
		return false;
	}
	
	/**
	 * Checks whether the specified package is installed
	 * 
	 * @return true - if installed, false - otherwise 
	 */
	public static boolean isPackageAvailable(Context ctx, String app){
		boolean available = true;
		PackageManager pm = ctx.getPackageManager();
		try {
			pm.getPackageInfo(app, 0);
		} catch (Exception e) {
			available = false;
		}
		return available;
	}

	/**
	 * Calls Intent.setPackage() through reflection, where available
	 */
	public static void setIntentPackage(Intent intent, String pack){
		if(!setPackageChecked){
			setPackageChecked = true;
			try {
				methSetPackage = Intent.class.getMethod("setPackage", String.class);
			} catch (Exception e) {
			}
		}
		// When setPackage is missing the intent is left unrestricted.
		if(methSetPackage != null){
			try{
				methSetPackage.invoke(intent, pack);
			}catch(Exception e){
				//do nothing
			}
		}
	}

	/**
	 * Get app launch component name
	 * @return ComponentName or null if not found
	 */
	public static ComponentName getLaunchComponent(Context ctx, String pack, boolean enabledOnly){
		ComponentName launchComp = null;
   		String packageName = null;
		Intent i = new Intent(Intent.ACTION_MAIN);
  	    i.addCategory(Intent.CATEGORY_LAUNCHER);
 		
  	    // On 1.5 there is no setPackage, so all launcher activities are listed and the first one
  	    // from pack is used.
  	    if(EnvInfo.getOSVersion() <= OS_CUPCAKE){
			PackageManager pm = ctx.getPackageManager();
			// Disabled components are included too when enabledOnly is false.
			List<ResolveInfo> allApps = pm.queryIntentActivities(i, enabledOnly ? 0 : PackageManager.GET_DISABLED_COMPONENTS);
			for(ResolveInfo ri : allApps){
				if(pack.equals(ri.activityInfo.packageName)){
					packageName = ri.activityInfo.name;
					launchComp = new ComponentName(pack, packageName);
					break;
				}
			}
			return launchComp;
  	    }

  	    EnvInfo.setIntentPackage(i, pack);
 		PackageManager pm = ctx.getPackageManager();
 		ResolveInfo res = pm.resolveActivity(i, enabledOnly ? 0 : PackageManager.GET_DISABLED_COMPONENTS);
		if(res != null){
   			packageName = res.activityInfo.name;
   			launchComp = new ComponentName(pack, packageName);
		}
		return launchComp;
	}
}
