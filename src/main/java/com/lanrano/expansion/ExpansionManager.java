/*
 * Every member is empty except loadFile, which immediately calls the callback's onFinished with a
 * null path and an error string and never calls onProgress; the constructor arguments are ignored.
 */
package com.lanrano.expansion;

import android.app.Activity;

public class ExpansionManager
{
	public interface ExpansionManagerCallback
	{
		public void onProgress(int percentage);
		public void onFinished(String filePath, String error);
	}

	public ExpansionManager(Activity act, String licenseKey, byte[] salt,
			int notificationIcon) {}
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {}
	public void loadFile(boolean patch, ExpansionManagerCallback callback)
	{
		callback.onFinished(null, "Stub error");
	}
	public void unloadFile(boolean patch) {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
}
