/*
 * Announces text to accessibility users and is reached from AC by reflection. It does nothing
 * unless AC.isEnabled reports true. From OS_JB it shows the text as a short toast; on older
 * releases it sends an AccessibilityEvent carrying the text, typed by whether the release is at
 * least OS_ICS.
 */
package com.lanrano.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

@SuppressLint("NewApi")
class ACCompatibility
{
	/**
	 * Must stay public and static because AC finds it with getMethod and calls it with a null
	 * receiver.
	 */
	@SuppressWarnings("deprecation")
	public static void announceForAccessibility(Context context, CharSequence announcement)
	{
		if (AC.isEnabled(context))
		{
			int api = EnvInfo.getOSVersion();

			if (api >= EnvInfo.OS_JB)
			{
				// from API 16 the announcement is shown as a toast
				Toast.makeText(context, announcement, Toast.LENGTH_SHORT).show();
			}
			else
			{
				AccessibilityEvent e = AccessibilityEvent.obtain(
					api >= EnvInfo.OS_ICS ? AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED : AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
				e.setClassName(ACCompatibility.class.getName());
				e.setPackageName(context.getPackageName());
				e.setEventTime(System.currentTimeMillis());
				e.setEnabled(true);
				e.getText().add(announcement);

				AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
				accessibilityManager.sendAccessibilityEvent(e);
			}
		}
	}
}
