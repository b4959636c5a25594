package com.lanrano.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Field;

/**
 *  This class simplifies the process of uninstalling a package from a program.
 */

public class Uninstall {
	/**
	 * Tri-state cache: -1 means not yet checked, 1 available, 0 not. Once set it is never reset,
	 * so the first package checked decides the answer for every later package.
	 */
	private static int isUninstallAvailable = -1;
	private static String uninstallPackage = null;

	/** Uninstalls a package.
	 * 
	 * @param ctx - Context.
	 * @param pkg - a string representing the package name you wish to uninstall.
	 * @param newTask - whether to add the Intent.FLAG_ACTIVITY_NEW_TASK flag.
	 */
	public static void uninstallPackage(Context ctx, String pkg, boolean newTask) {
		if (isAvailable(ctx, pkg)) {
			Intent uninstall = getIntent(ctx, pkg);
			uninstall.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			if (newTask) {
				uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Without newTask, ctx must be able to start an activity in an existing task, for
			// example an Activity.
			ctx.startActivity(uninstall);
		}
	}

	/** Checks whether uninstalling a package is possible.
	 * 
	 * @param ctx - Context.
	 * @param pkg - a string representing the package name you wish to check.
	 * @return true on success; false otherwise.
	 */
	public static boolean isAvailable(Context ctx, String pkg) {
		if (isUninstallAvailable == -1) {
			// The probe uses the first caller's pkg; only whether some activity handles the action
			// matters here.
			Intent uninstall = getIntent(ctx, pkg);
			isUninstallAvailable = EnvInfo.isIntentAvailable(ctx, uninstall)
			? 1 : 0;
		}
		return isUninstallAvailable == 1;
	}

	private static Intent getIntent(Context ctx, String pkg) {
		// The action string is resolved once by reflection, so the constant is read where it
		// exists and ACTION_DELETE is used where it does not.
		if (uninstallPackage == null) {
			try {
				Field f = Intent.class.getField("ACTION_UNINSTALL_PACKAGE");
				uninstallPackage = (String)f.get(null);
			}
			catch (Exception e) {
				// fall back to the generic delete action
				uninstallPackage = Intent.ACTION_DELETE;
			}
		}
		// Example: pkg "com.example.app" gives the data Uri "package:com.example.app".
		return new Intent(uninstallPackage, Uri.parse("package:" + pkg));
	}
}
