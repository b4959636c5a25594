package com.lanrano.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class Prefs {
	private static boolean applyChecked = false;
	private static Method applyMeth = null;
	
	/**
	 * Get app preferences
	 * 
	 * @return SharedPreferences
	 */
	public static SharedPreferences get(Context ctx){
		return get(ctx, "");
	}
	
	/**
	 * Get app preferences
	 * 
	 * @return SharedPreferences
	 */
	public static SharedPreferences get(Context ctx, String prefix){
		return get(ctx, prefix, Context.MODE_PRIVATE);
	}
	
	/**
	 * Get app preferences
	 * 
	 * @return SharedPreferences
	 */
	public static SharedPreferences get(Context ctx, String prefix, int mode){
		// The file name is the prefix plus "prefs"; an empty prefix gives "prefs".
		return ctx.getSharedPreferences(prefix+"prefs", mode);
	}

	/**
	 * Get version specific preferences
	 * 
	 * @return SharedPreferences
	 */
	public static SharedPreferences getVer(Context ctx){
		return getVer(ctx, "");
	}
	
	/**
	 * Get version specific preferences
	 * 
	 * @return SharedPreferences
	 */
	public static SharedPreferences getVer(Context ctx, String prefix){
		int v = EnvInfo.getVersionCode(ctx);
		return getVer(ctx, prefix, v, Context.MODE_PRIVATE);
	}
	
	/**
	 * Get version specific preferences; they are cleared whenever
	 * the OS version or the given version code changes.
	 * 
	 * @return SharedPreferences
	 */
	@SuppressLint("CommitPrefEdits")
	public static SharedPreferences getVer(Context ctx, String prefix, int v, int mode){
		int o = EnvInfo.getOSVersion();
		// This uses a different file from get(), so clearing it on version change never touches
		// the plain prefs.
		SharedPreferences prefs = ctx.getSharedPreferences(prefix+"prefs_v", mode);
		int cO = prefs.getInt("o_____s__", -1);
		int cV = prefs.getInt("v_____e__r", -1);
		// The first run stores -1 for both keys, never matches, and starts from a cleared file
		// holding just the two stamps.
		if(cO != o || cV != v){
			SharedPreferences.Editor ed = prefs.edit();
			ed.clear();
			ed.putInt("o_____s__", o);
			ed.putInt("v_____e__r", v);
			
			// apply is used where available, so the new stamps may not be on disk yet when this
			// returns.
			Prefs.commit(ed, true);
		}
		return prefs;
	}

	/**
	 * Do apply action on the preferences file if available and requested, otherwise commit
	 * 
	 * @return true if applied, otherwise the result of commit
	 */
	public static boolean commit(SharedPreferences.Editor ed, boolean applyIfPossible){
    	if(applyIfPossible){
			// The lookup is done once; if apply is missing, every later call uses commit.
			if(!applyChecked){
				applyChecked = true;
				try{
					applyMeth = SharedPreferences.Editor.class.getMethod("apply");
 				}catch(Exception e){}
			}
			if(applyMeth != null){
				try{
					applyMeth.invoke(ed);
					// apply is asynchronous and returns nothing, so true means only that it was
					// queued, not that it was written.
					return true;
 				}catch(Exception e){}
			}
		}
    	return ed.commit();
    }

}
