/*
 * Reads app restrictions for the calling package from the user service by reflection, on OS
 * version OS_JB_43 and up. The first call decides once whether the profile counts as restricted,
 * from whether the returned bundle is non-empty, and caches the reflected method. Later calls
 * reuse that answer. When the profile is not restricted or reflection fails, lookups return false
 * or an empty Bundle.
 */
package com.lanrano.helper;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

public class Restrictions {
	private static boolean checkRestricted = false;
	private static boolean isRestricted = false;

	private static Method getApplicationRestrictions = null;
	
	public static boolean getRestrictionValue(Context ctx, String key){
		if(isRestrictedProfile(ctx)){
			Bundle restrictions = getRestrictions(ctx);
			// getRestrictions never returns null, and getBoolean gives false for an absent key.
			return restrictions.getBoolean(key);
		}
		return false;
	}
	public static boolean getRestrictionValueArray(Context ctx, String key, String item){
		if(isRestrictedProfile(ctx)){
			Bundle restrictions = getRestrictions(ctx);
			String[] array = restrictions.getStringArray(key);
			if(array != null){
				for(String s : array){
					if(s.equals(item))
						return true;
				}
			}
		}
		return false;
	}

	public static boolean isRestrictedProfile(Context ctx){
		initRestrictions(ctx);
		return isRestricted;
	}

	public static Bundle getRestrictions(Context ctx){
		Bundle restrictions = null;
		if(isRestrictedProfile(ctx)){
			try {
				restrictions = (Bundle)getApplicationRestrictions.invoke(ctx.getSystemService(Context.USER_SERVICE), ctx.getPackageName());
			} catch (Exception e) {}
		}
		if(restrictions == null)
			restrictions = new Bundle();
		return restrictions;
	}
	
	private static void initRestrictions(Context ctx){
		if(!checkRestricted){
			// The flag is set before the lookup, so a failed lookup is never retried and
			// isRestricted stays false.
			checkRestricted = true;
			if(EnvInfo.getOSVersion() >= EnvInfo.OS_JB_43){
 				try {
 					Object userService = ctx.getSystemService(Context.USER_SERVICE);
					if(userService != null){
	 					getApplicationRestrictions = userService.getClass().getMethod("getApplicationRestrictions", String.class);
						Bundle restrictions = (Bundle)getApplicationRestrictions.invoke(userService, ctx.getPackageName());
						isRestricted = restrictions != null && restrictions.size() > 0;
	 				}
	 			} catch (Exception e) {
				}
			}
		}
	}
}
