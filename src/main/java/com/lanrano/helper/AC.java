/*
 * Wraps Android accessibility calls on View, RemoteViews and the accessibility system service in
 * static methods that find each platform method by reflection. Each Method sits in a static field
 * paired with a checked flag. The flag is set before the lookup, so a failed lookup is never
 * retried and the null field short-circuits later calls. Invocation errors are swallowed.
 * Announcements use the View method when present, otherwise ACCompatibility's static method, found
 * by name.
 */
package com.lanrano.helper;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

@SuppressWarnings({"rawtypes","unchecked"})
public class AC
{
	private static final String ACCESSIBILITY_SERVICE	= "accessibility";
	private static Method setImportantForAccessibility, setContentDescriptionRV, setContentDescription, sendAccessibilityEvent, isEnabled,
		isTouchExplorationEnabled, announceForAccessibility, announceForAccessibilityWithContext, setAccessibilityDelegate;
	private static boolean importantForAccessibilityChecked, contentDescriptionRVChecked, contentDescriptionChecked, enabledChecked,
		aEventChecked, touchChecked, announceForAccessibilityChecked, announceForAccessibilityWithContextChecked,
		accessibilityDelegateChecked;
	private static Class acCompatibilityClass;
	private static boolean acCompatibilityChecked;

	public final static int IMPORTANT_AUTO = 0x00000000;
	public final static int IMPORTANT_YES = 0x00000001;
	public final static int IMPORTANT_NO = 0x00000002;

	public static void sendAccessibilityEvent(View v, int eventType)
	{
		if (!aEventChecked)
		{
			aEventChecked = true;
			try
			{
				sendAccessibilityEvent = View.class.getMethod("sendAccessibilityEvent", int.class);
			}
			catch (Exception e) {}
		}

		// A null v or a failing invoke is swallowed, so the call quietly does nothing.
		if (sendAccessibilityEvent != null) try
		{
			sendAccessibilityEvent.invoke(v, eventType);
		}
		catch (Exception e) {}
	}

	public static void announceForAccessibility(Context ctx, int strResId)
	{
		// Returns before resolving the string only when the context route is known to be missing,
		// avoiding a resource lookup whose text could not be announced.
		if (announceForAccessibilityWithContextChecked && (announceForAccessibilityWithContext == null))
			return;

		AC.announceForAccessibility(ctx, ctx.getString(strResId));
	}

	public static void announceForAccessibility(Context ctx, CharSequence announcement)
	{
		// Unlike the View overload, this path never tries the View method; with the
		// ACCompatibility route absent nothing is announced.
		initAnnouncementWithContext();

		if (announceForAccessibilityWithContext != null)
		{
			try
			{
				announceForAccessibilityWithContext.invoke(null, ctx, announcement);

			}
			catch (Exception e) {}
		}
	}

	public static void announceForAccessibility(View v, int strResId)
	{
		// Skips only when the View lookup has run and neither route exists; the context route may
		// still be unresolved if the View method was found.
		if (announceForAccessibilityChecked && (announceForAccessibility == null) && (announceForAccessibilityWithContext == null))
			return;

		AC.announceForAccessibility(v, v.getContext().getString(strResId));
	}

	public static void announceForAccessibility(View v, CharSequence announcement)
	{
		if (!announceForAccessibilityChecked)
		{
			announceForAccessibilityChecked = true;
			// The context fallback is resolved only when this View method lookup fails.
			try
			{
				announceForAccessibility = View.class.getMethod("announceForAccessibility", CharSequence.class);
			}
			catch (Exception e) {AC.initAnnouncementWithContext();}
		}

		// The lookup above runs even for a null view, but nothing is announced; the View method is
		// preferred and the fallback gets the view's own Context.
		if (v != null)
		{
			if (announceForAccessibility != null)
			{
				try
				{
					announceForAccessibility.invoke(v, announcement);
				}
				catch (Exception e) {}
			}
			else if (announceForAccessibilityWithContext != null)
			{
				try
				{
					announceForAccessibilityWithContext.invoke(null, v.getContext(), announcement);
				}
				catch (Exception e) {}
			}
		}
	}

	public static void setAccessibilityDelegate(View v, Object delegate)
	{
		if (!accessibilityDelegateChecked)
		{
			accessibilityDelegateChecked = true;
			try
			{
				// The parameter type is loaded by name, so a missing AccessibilityDelegate class
				// also leaves the setter null.
				setAccessibilityDelegate = View.class.getMethod("setAccessibilityDelegate", Class.forName("android.view.View$AccessibilityDelegate"));
			}
			catch (Exception e) {}
		}

		// A null view is ignored; delegate is passed as is, so an object of the wrong type makes
		// invoke throw, which is swallowed.
		if ((v != null) && (setAccessibilityDelegate != null))
		{
			try
			{
				setAccessibilityDelegate.invoke(v, delegate);
			}
			catch (Exception e) {}
		}
	}

	public static void setAccessibilityDelegate(View v, String fullClassName, Class[] constructorParamTypes, Object[] constructorParams)
	{
		// Calling with nulls only triggers the lookup, since the null view skips the invoke.
		if (!accessibilityDelegateChecked) AC.setAccessibilityDelegate(null, null);

		if (setAccessibilityDelegate != null)
		{
			try
			{
				// Builds the delegate from its class name and the public constructor matching
				// constructorParamTypes; any failure, including a throwing constructor, leaves the
				// view's delegate unchanged.
				Class delegateClass = Class.forName(fullClassName);
				Constructor constructor = delegateClass.getConstructor(constructorParamTypes);
				Object delegate = constructor.newInstance(constructorParams);
				AC.setAccessibilityDelegate(v, delegate);
			}
			catch (Exception e) {}
		}
	}

	public static boolean isEnabled(Context ctx)
	{
		Object accessibilityService = null;

		if (!enabledChecked)
		{
			// Because the flag is set first, a null service here leaves isEnabled unresolved, so
			// every later call returns false too; later calls fetch the service again.
			enabledChecked = true;

			accessibilityService = ctx.getSystemService(AC.ACCESSIBILITY_SERVICE);

			if (accessibilityService == null) return false; // no accessibility service -> return false

			try
			{
				isEnabled = accessibilityService.getClass().getMethod("isEnabled");
			}
			catch (Exception e) {}
		}

		if (isEnabled != null)
		{
			if (accessibilityService == null)
				accessibilityService = ctx.getSystemService(AC.ACCESSIBILITY_SERVICE);

			try
			{
				return ((Boolean)isEnabled.invoke(accessibilityService)).booleanValue();
			}
			catch (Exception e) {}
		}

		return false;
	}

	public static boolean isTouchExplorationEnabled(Context ctx)
	{
		Object accessibilityService = null;

		if (!touchChecked)
		{
			// As in isEnabled, a missing service on the first call means every later call returns
			// false.
			touchChecked = true;

			accessibilityService = ctx.getSystemService(AC.ACCESSIBILITY_SERVICE);

			if (accessibilityService == null) return false; // no accessibility service -> return false

			try
			{
				isTouchExplorationEnabled = accessibilityService.getClass().getMethod("isTouchExplorationEnabled");
			}
			catch (Exception e) {}
		}

		if (isTouchExplorationEnabled != null)
		{
			if (accessibilityService == null)
				accessibilityService = ctx.getSystemService(AC.ACCESSIBILITY_SERVICE);

			try
			{
				return ((Boolean)isTouchExplorationEnabled.invoke(accessibilityService)).booleanValue();
			}
			catch (Exception e) {}
		}

		return false;
	}

	public static void setDescription(RemoteViews rv, int viewId, CharSequence description)
	{
		if (!contentDescriptionRVChecked)
		{
			contentDescriptionRVChecked = true;
			try
			{
				setContentDescriptionRV = RemoteViews.class.getMethod("setContentDescription", new Class[] {int.class, CharSequence.class});
			}
			catch (Exception e) {}
		}

		if (setContentDescriptionRV != null) try
		{
			setContentDescriptionRV.invoke(rv, viewId, description);
		}
		catch (Exception e) {}
	}

	public static void setDescription(Context ctx, View v, int descriptionResId, Object... formatArgs)
	{
		// Skips the getString formatting once the View setter is known to be absent; otherwise
		// formats with formatArgs and delegates.
		if (contentDescriptionChecked && (setContentDescription == null)) return;

		AC.setDescription(v, ctx.getString(descriptionResId, formatArgs));
	}

	public static void setDescription(View v, int descriptionResId, Object... formatArgs)
	{
		if (contentDescriptionChecked && (setContentDescription == null)) return;

		AC.setDescription(v, v.getContext().getString(descriptionResId, formatArgs));
	}

	public static void setDescription(View v, CharSequence description)
	{
		if (!contentDescriptionChecked)
		{
			contentDescriptionChecked = true;
			try
			{
				setContentDescription = View.class.getMethod("setContentDescription", CharSequence.class);
			}
			catch (Exception e) {}
		}

		if (setContentDescription != null) try
		{
			setContentDescription.invoke(v, description);
		}
		catch (Exception e) {}
	}

	public static boolean setImportantForAccessibility(View v, int mode)
	{
		if (!importantForAccessibilityChecked)
		{
			importantForAccessibilityChecked = true;
			try
			{
				setImportantForAccessibility = View.class.getMethod("setImportantForAccessibility", new Class[] {int.class});
			}
			catch (Exception e) {}
		}

		// Returns true only when the invoke itself succeeds; mode is expected to be one of the
		// IMPORTANT_ values.
		if (setImportantForAccessibility != null) try
		{
			setImportantForAccessibility.invoke(v, mode);
			return true;
		}
		catch (Exception e) {}

		return false;
	}

	private static void initACCompatibility() throws ClassNotFoundException
	{
		if (!AC.acCompatibilityChecked)
		{
			AC.acCompatibilityChecked = true;
			// ACCompatibility is loaded only on OS_DONUT or later; below that the class stays null
			// and no context route exists. A ClassNotFoundException propagates to
			// initAnnouncementWithContext, which swallows it.
			if (EnvInfo.getOSVersion() >= EnvInfo.OS_DONUT)
				AC.acCompatibilityClass = Class.forName("com.lanrano.helper.ACCompatibility");
		}
	}

	private static void initAnnouncementWithContext()
	{
		if (!announceForAccessibilityWithContextChecked)
		{
			announceForAccessibilityWithContextChecked = true;
			try
			{
				AC.initACCompatibility();

				if (AC.acCompatibilityClass != null)
				{
					// Resolves the public static ACCompatibility method, which is why callers
					// invoke it with a null receiver.
					announceForAccessibilityWithContext = acCompatibilityClass.getMethod("announceForAccessibility",
						Context.class, CharSequence.class);
				}
			}
			catch (Exception e) {}
		}
	}
}
