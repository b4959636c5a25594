/*
 * Runs ScreenInfo.init under chosen Robolectric qualifiers and UI modes, then checks the computed
 * size, density, DPI class, device kind and dump string. Every static non-final field of
 * ScreenInfo is saved before each test and written back after it. init resets chosen fields before
 * each call, so one test can walk through several devices in turn.
 */
package com.lanrano.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ScreenInfo computes once per process: each case re-runs init on a fresh state and the old state is put back after. */
@RunWith(RobolectricTestRunner.class)
public class ScreenInfoTest
{
	private final Map<Field, Object> saved = new HashMap<Field, Object>();
	private Application app;
	
	@Before
	public void save() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		for (Field f : ScreenInfo.class.getDeclaredFields())
		{
			// Final fields are skipped because Field.set cannot change a static final field.
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
			{
				f.setAccessible(true);
				saved.put(f, f.get(null));
			}
		}
	}
	
	@After
	public void restore() throws Exception
	{
		for (Map.Entry<Field, Object> e : saved.entrySet())
		{
			e.getKey().set(null, e.getValue());
		}
	}
	
	/** Runs init as a new process would, under the given qualifiers and UI mode. */
	private void init(String qualifiers, int mode) throws Exception
	{
		// Qualifiers and UI mode are applied before init, so init reads the new configuration.
		RuntimeEnvironment.setQualifiers(qualifiers);
		shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(mode);
		for (Field f : saved.keySet())
		{
			String n = f.getName();
			// Only these fields are reset; any other saved field keeps the value the previous init
			// left.
			if (n.equals("inited") || n.startsWith("isScreen"))
			{
				f.set(null, false);
			}
			else if (n.equals("defaultOrientationPortrait") || n.equals("isGalaxyTab") || n.equals("forceTablet"))
			{
				f.set(null, -1);
			}
		}
		ScreenInfo.init(app);
	}
	
	@Test
	public void phone() throws Exception
	{
		init("w360dp-h640dp-normal-notlong-port-xhdpi", Configuration.UI_MODE_TYPE_NORMAL);
		// 360 dp wide at xhdpi (density 2.0) gives 720 px, 640 dp gives 1280, and s(15) scales 15
		// to 30.
		assertEquals(720, ScreenInfo.getWidth());
		assertEquals(1280, ScreenInfo.getHeight());
		assertEquals(2.0f, ScreenInfo.getDensity(), 0);
		assertEquals(ScreenInfo.XHDPI, ScreenInfo.getApproxDpi());
		assertEquals(30, ScreenInfo.s(15));
		assertFalse(ScreenInfo.isTV() || ScreenInfo.isWatch() || ScreenInfo.isTablet());
		assertEquals("RES: 720x1280 | DENS: 2.0 | W/S/L: YES/NO/NO | IS PORT: YES | DPI: XHdpi | SIZE: normal", ScreenInfo.dump());
	}
	
	@Test
	public void rules() throws Exception
	{
		init("w800dp-h600dp-xlarge-land-280dpi", Configuration.UI_MODE_TYPE_TELEVISION);
		// 800x600 dp at 280 dpi (density 1.75) gives the 1400x1050 in the dump; 280 dpi is
		// expected to fall in the HDPI class.
		assertEquals(ScreenInfo.HDPI, ScreenInfo.getApproxDpi());
		assertTrue(ScreenInfo.isTV() && ScreenInfo.isTablet() && ScreenInfo.hasTabletSemantics());
		// land runs at rotation 90 here, so the natural orientation is portrait
		assertEquals("RES: 1400x1050 | DENS: 1.75 | W/S/L: YES/YES/NO | IS PORT: YES | DPI: 280 | SIZE: Xlarge", ScreenInfo.dump());
		init("w320dp-h480dp-small-notlong-port-tvdpi", Configuration.UI_MODE_TYPE_WATCH);
		assertTrue(ScreenInfo.isWatch() && !ScreenInfo.isTV());
		assertEquals(ScreenInfo.TVDPI, ScreenInfo.getApproxDpi());
		// tvdpi density is about 1.33, so 10 scales to 13.
		assertEquals(13, ScreenInfo.s(10));
		assertFalse(ScreenInfo.isScreenWide() || ScreenInfo.isTablet());
		assertEquals(ScreenInfo.SMALL, ScreenInfo.getSize());
		init("w400dp-h400dp-large-long-141dpi", Configuration.UI_MODE_TYPE_NORMAL);
		assertEquals(ScreenInfo.MDPI, ScreenInfo.getApproxDpi());
		assertTrue(ScreenInfo.isScreenSquare() && ScreenInfo.isScreenLong() && ScreenInfo.isTablet());
		assertFalse(ScreenInfo.isScreenShort() || ScreenInfo.isDefaultOrientationPortrait());
		init("w400dp-h600dp-400dpi", Configuration.UI_MODE_TYPE_NORMAL);
		assertEquals(ScreenInfo.XHDPI, ScreenInfo.getApproxDpi());
		// The class after XXHDPI is XXXHDPI, and the class after MDPI is TVDPI.
		assertEquals(ScreenInfo.XXXHDPI, ScreenInfo.getNextDpi(ScreenInfo.XXHDPI));
		assertEquals(ScreenInfo.TVDPI, ScreenInfo.getNextDpi(ScreenInfo.MDPI));
		assertEquals(1.5f, ScreenInfo.getDensityFromDpi(ScreenInfo.HDPI), 0);
	}
}
