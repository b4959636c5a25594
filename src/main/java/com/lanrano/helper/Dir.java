/*
 * Direction-aware layout helpers. On JB 4.2 or later (IS_JB_42, fixed at class load) they call the
 * start/end platform methods by reflection; otherwise they fall back to the absolute left/right
 * fields and methods. initMethods resolves all relative methods at once on the first helper call,
 * guarded by methodsChecked, while isRTL keeps its own lookup and flag. A failed reflective invoke
 * is swallowed: the setters then make no fallback call, while the getters return the absolute
 * value.
 */
package com.lanrano.helper;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Locale;

@SuppressWarnings({"rawtypes","unchecked"})
public class Dir
{
	private static final boolean IS_JB_42 = EnvInfo.getOSVersion() >= EnvInfo.OS_JB_42;

	// Each constant takes one of two values chosen by IS_JB_42 when the class loads, so callers
	// receive the value for the running release.
	public static final int ALIGN_PARENT_RIGHT = IS_JB_42 ? 21 : 11;
	public static final int ALIGN_PARENT_LEFT = IS_JB_42 ? 20 : 9;
	public static final int LEFT_OF = IS_JB_42 ? 16 : 0;
	public static final int RIGHT_OF = IS_JB_42 ? 17 : 1;

	// Values for callers of setTextDirection and setTextAlignment; those helpers have no fallback
	// and do nothing below JB 4.2.
	public static final int TEXT_DIRECTION_LTR = 3;
	public static final int TEXT_DIRECTION_RTL = 4;

	public static final int TEXT_ALIGNMENT_VIEW_START = 5;
	public static final int TEXT_ALIGNMENT_VIEW_END = 6;

	private static boolean rtlChecked, methodsChecked;
	private static Method getLayoutDirectionFromLocale, setMarginStart, setMarginEnd, getMarginStart, getMarginEnd, setTextAlignment,
		setTextDirection, setPadding, setCompoundDrawablesRelative, getCompoundDrawablesRelative, setCompoundDrawablesRelativeWithIntrinsicBounds,
		getPaddingStart, getPaddingEnd;

	public static boolean isRTL()
	{
		if (!rtlChecked)
		{
			rtlChecked = true;
			// Below JB 4.2 the lookup is skipped, so isRTL always returns false there.
			if (IS_JB_42) try
			{
				getLayoutDirectionFromLocale = TextUtils.class.getMethod("getLayoutDirectionFromLocale", Locale.class);
			}
			catch (Exception e) {}
		}

		if (getLayoutDirectionFromLocale != null) try
		{
			// The locale is read on each call, so a changed default locale is seen; only the
			// method lookup is cached.
			int dir = ((Integer)getLayoutDirectionFromLocale.invoke(null, Locale.getDefault())).intValue();
			return dir == View.LAYOUT_DIRECTION_RTL;
		}
		catch (Exception e) {}

		return false;
	}

	public static void setLeftMargin(ViewGroup.MarginLayoutParams params, int margin)
	{
		Dir.initMethods();

		// The else belongs to the if, so the absolute leftMargin is written only when the relative
		// setter is missing, never after a failed invoke.
		if (setMarginStart != null) try
		{
			Dir.setMarginStart.invoke(params, margin);
		}
		catch (Exception e) {}
		else params.leftMargin = margin;
	}

	public static void setRightMargin(ViewGroup.MarginLayoutParams params, int margin)
	{
		Dir.initMethods();

		if (setMarginEnd != null) try
		{
			Dir.setMarginEnd.invoke(params, margin);
		}
		catch (Exception e) {}
		else params.rightMargin = margin;
	}

	public static int getLeftMargin(ViewGroup.MarginLayoutParams params)
	{
		Dir.initMethods();

		if (getMarginStart != null) try
		{
			// Returns the start margin when available; a failed invoke falls through to the
			// absolute leftMargin.
			return ((Integer)Dir.getMarginStart.invoke(params)).intValue();
		}
		catch (Exception e) {}

		return params.leftMargin;
	}

	public static int getRightMargin(ViewGroup.MarginLayoutParams params)
	{
		Dir.initMethods();

		if (getMarginEnd != null) try
		{
			return ((Integer)Dir.getMarginEnd.invoke(params)).intValue();
		}
		catch (Exception e) {}

		return params.rightMargin;
	}

	public static void setTextAlignment(View v, int alignment)
	{
		Dir.initMethods();

		// No fallback below JB 4.2: the view keeps its current alignment.
		if (setTextAlignment != null) try
		{
			Dir.setTextAlignment.invoke(v, alignment);
		}
		catch (Exception e) {}
	}

	public static void setTextDirection(View v, int direction)
	{
		Dir.initMethods();

		if (setTextDirection != null) try
		{
			Dir.setTextDirection.invoke(v, direction);
		}
		catch (Exception e) {}
	}

	public static void setPadding(View v, int start, int top, int end, int bottom)
	{
		Dir.initMethods();

		if (setPadding != null) try
		{
			// start and end go to setPaddingRelative; below JB 4.2 they are applied as left and
			// right.
			Dir.setPadding.invoke(v, new Object[] {new Integer(start), new Integer(top), new Integer(end), new Integer(bottom)});
		}
		catch (Exception e) {}
		else v.setPadding(start, top, end, bottom);
	}

	public static void setCompoundDrawablesRelativeWithIntrinsicBounds(TextView tv, Drawable start, Drawable top, Drawable end, Drawable bottom)
	{
		Dir.initMethods();

		if (setCompoundDrawablesRelativeWithIntrinsicBounds != null) try
		{
			// The relative variant places start and end by layout direction; the fallback always
			// treats them as left and right.
			Dir.setCompoundDrawablesRelativeWithIntrinsicBounds.invoke(tv, start, top, end, bottom);
		}
		catch (Exception e) {}
		else tv.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
	}

	public static void setCompoundDrawables(TextView tv, Drawable start, Drawable top, Drawable end, Drawable bottom)
	{
		Dir.initMethods();

		if (setCompoundDrawablesRelative != null) try
		{
			Dir.setCompoundDrawablesRelative.invoke(tv, start, top, end, bottom);
		}
		catch (Exception e) {}
		else tv.setCompoundDrawables(start, top, end, bottom);
	}

	public static Drawable[] getCompoundDrawables(TextView tv)
	{
		Dir.initMethods();

		if (getCompoundDrawablesRelative != null) try
		{
			// Returns start/top/end/bottom order when relative methods exist, otherwise
			// left/top/right/bottom.
			return (Drawable[])Dir.getCompoundDrawablesRelative.invoke(tv);
		}
		catch (Exception e) {}

		return tv.getCompoundDrawables();
	}

	public static int getPaddingLeft(View v)
	{
		Dir.initMethods();

		if (getPaddingStart != null) try
		{
			return ((Integer)Dir.getPaddingStart.invoke(v)).intValue();
		}
		catch (Exception e) {}

		return v.getPaddingLeft();
	}

	public static int getPaddingRight(View v)
	{
		Dir.initMethods();

		if (getPaddingEnd != null) try
		{
			return ((Integer)Dir.getPaddingEnd.invoke(v)).intValue();
		}
		catch (Exception e) {}

		return v.getPaddingRight();
	}

	private static void initMethods()
	{
		if (!Dir.methodsChecked)
		{
			Dir.methodsChecked = true;

			// All lookups share one try, so if any getMethod throws, the fields assigned before it
			// stay set and the rest stay null; methodsChecked is already true, so none are
			// retried.
			if (IS_JB_42) try
			{
				setMarginStart = ViewGroup.MarginLayoutParams.class.getMethod("setMarginStart", int.class);
				setMarginEnd = ViewGroup.MarginLayoutParams.class.getMethod("setMarginEnd", int.class);
				getMarginStart = ViewGroup.MarginLayoutParams.class.getMethod("getMarginStart");
				getMarginEnd = ViewGroup.MarginLayoutParams.class.getMethod("getMarginEnd");
				setTextAlignment = View.class.getMethod("setTextAlignment", int.class);
				setTextDirection = View.class.getMethod("setTextDirection", int.class);
				setPadding = View.class.getMethod("setPaddingRelative", int.class, int.class, int.class, int.class);
				setCompoundDrawablesRelative = TextView.class.getMethod("setCompoundDrawablesRelative",
					Drawable.class, Drawable.class, Drawable.class, Drawable.class);
				getCompoundDrawablesRelative = TextView.class.getMethod("getCompoundDrawablesRelative");
				setCompoundDrawablesRelativeWithIntrinsicBounds = TextView.class.getMethod("setCompoundDrawablesRelativeWithIntrinsicBounds",
					Drawable.class, Drawable.class, Drawable.class, Drawable.class);
				getPaddingStart = View.class.getMethod("getPaddingStart");
				getPaddingEnd = View.class.getMethod("getPaddingEnd");
			}
			catch (Exception e) {}
		}
	}
}
