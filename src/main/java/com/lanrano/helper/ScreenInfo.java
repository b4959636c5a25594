package com.lanrano.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenInfo {
	/**
	 * Low-density screen (~120 dpi). E.g. QVGA, WQVGA.
	 */
	public static final int LDPI = 120;
	/**
	 * Medium-density screen (~160 dpi). E.g. HVGA, WVGA.
	 */
	public static final int MDPI = 160;
	/**
	 * High Density Screen (~213dpi)
	 */
	public static final int TVDPI = 213;
	/**
	 * High-density screen (~240 dpi). E.g. FWVGA, SuperVGA.
	 */
	public static final int HDPI = 240;
	/**
	 * Extra High Density Screen (~320dpi)
	 */
	public static final int XHDPI = 320;
	/**
	 * Extra Extra High Density Screen (~480dpi)
	 */
	public static final int XXHDPI = 480;
	/**
	 * Extra Extra Extra High Density Screen (~640dpi)
	 */
	public static final int XXXHDPI = 640;
	
	/**
	 * The small screen size.
	 */
	public static final int SMALL = 1;
	/**
	 * Larger than the {@link #SMALL} screen size.
	 */
	public static final int NORMAL = 2;
	/**
	 * Larger than the {@link #NORMAL} screen size.
	 */
	public static final int LARGE = 3;
	/**
	 * Size beyond the normal large screen sizes, a category
	 * sometimes referred to as "extra large".
	 */
	public static final int XLARGE = 4;
	
	private static Method isInteractive = null;
	private static float density;
	private static int width, height, size, dpi, approxDpi;
	private static boolean isScreenWide;
	private static boolean isScreenLong = false;
	private static boolean isScreenShort = false;
	private static int isGalaxyTab = -1;
	private static int forceTablet = -1;
	private static int defaultOrientationPortrait = -1;
	private static boolean inited = false;
	private static boolean isTV;
	private static boolean isWatch;
	
	/**
	 * Init the ScreenInfo
	 */
	public static void init(Context ctx){
		// Values are computed once; later configuration changes such as rotation do not update
		// them.
		if(inited)
			return;
		inited = true;
		
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		density = dm.density;
		
		WindowManager wManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();

		// getRealSize includes system decorations; older versions use the metrics size, which
		// excludes them. If the reflective call fails, width and height stay 0.
		if(EnvInfo.getOSVersion() >= EnvInfo.OS_JB_42){
			// screen width and height including navigation bar buttons
			try
        	{
				Point p = new Point();
				Display.class.getMethod( "getRealSize", Point.class ).invoke( display, p );
				width = p.x;
				height = p.y;
        	} catch ( Exception ignored )
        	{
        	} 
		}else{
			width = dm.widthPixels;
			height = dm.heightPixels;
		}

		try{
			Field fVersionDpi = DisplayMetrics.class.getField("densityDpi");
			dpi = fVersionDpi.getInt(dm);
		}catch(Exception e){
			dpi = DisplayMetrics.DENSITY_DEFAULT;
		}
		
		// map to the nearest standard dpi
		if(dpi <= (LDPI+DisplayMetrics.DENSITY_DEFAULT)/2)
			approxDpi = LDPI;
		else if(dpi <= (MDPI+TVDPI)/2)
			approxDpi = MDPI;
		else if(dpi <= (TVDPI+HDPI)/2)
			approxDpi = TVDPI;
		else if(dpi <= (HDPI+XHDPI)/2)
			approxDpi = HDPI;
		else if(dpi <= (XHDPI+XXHDPI)/2)
			approxDpi = XHDPI;
		else if(dpi <= (XXHDPI+XXXHDPI)/2)
			approxDpi = XXHDPI;
		else
			approxDpi = XXXHDPI;
		
		int screenLayout = 0;
 		try{
			Field f = Configuration.class.getField("screenLayout");
 			screenLayout = f.getInt(ctx.getResources().getConfiguration());
			size = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    	// A size reported as XLARGE is lowered to LARGE on the device named PlayBook.
	    	if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE && Build.DEVICE.equals("PlayBook"))
				size = Configuration.SCREENLAYOUT_SIZE_LARGE;
		}catch(Exception e){
			// If reading the layout fails, screenLayout stays 0 and the long check below gives
			// false.
			size = Configuration.SCREENLAYOUT_SIZE_NORMAL;
		}
		
 		try{
			int rawScreenLayout = screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
 			Field fLayoutLong = Configuration.class.getField("SCREENLAYOUT_LONG_YES");
			isScreenLong = rawScreenLayout == fLayoutLong.getInt(null);
 		}catch(Exception e){
			//do nothing
		}
		
		int mode = EnvInfo.getCurrentModeType(ctx);
		isTV = mode == Configuration.UI_MODE_TYPE_TELEVISION;
		isWatch = mode == Configuration.UI_MODE_TYPE_WATCH;
		
		// This is the smallest side in dp. For example, 720 px at density 2.0 gives 360 dp, which
		// counts as wide.
		float minimumWidthDp = (width < height ? width : height) / density;
		isScreenWide = minimumWidthDp > 320;
	
		// isScreenShort is computed only for screens that are not long. A height of 0 gives an
		// infinite or NaN ratio here.
		if(!isScreenLong){
			// a screen whose aspect ratio is below 1.4 is considered short
 			float idealRatio = 0.0f;
			if(width > height)
				idealRatio = (float)width / (float)height;
			else
				idealRatio = (float)height / (float)width;
 			// For example, 1024x768 has a ratio of about 1.33, so it is short; 800x480 has a ratio
 			// of about 1.67, so it is not.
 			isScreenShort = idealRatio < 1.4;
		}

		if(defaultOrientationPortrait == -1){
			//get the default orientation
			int rotation = 0;
			try {
 				java.lang.reflect.Method getRotation = Display.class.getMethod("getRotation");
				rotation = (Integer) getRotation.invoke(display);
			} catch (Exception e) {
				// if failed try deprecated method
				try{
 					java.lang.reflect.Method getOrientation = Display.class.getMethod("getOrientation");
					rotation = (Integer) getOrientation.invoke(display);
				}catch(Exception e2){}
			}
			
		    // These locals shadow the fields; the sides are swapped for a 90 or 270 degree
		    // rotation to get the natural orientation.
		    int width = ScreenInfo.width;
		    int height = ScreenInfo.height;
		    switch (rotation) {
		    case Surface.ROTATION_90:
		    case Surface.ROTATION_270:
		    	width = ScreenInfo.height;
		    	height = ScreenInfo.width;
		        break;
		    default:
		    }
			defaultOrientationPortrait = height > width ? 1 : 0;
		}
	}
	
	/**
	 * Check if device is TV
	 * 
	 * @return true - if TV, false - otherwise
	 */
	public static boolean isTV(){
		return isTV;
	}
	
	/**
	 * Check if device is smart watch
	 * 
	 * @return true - if smart watch, false - otherwise
	 */
	public static boolean isWatch(){
		return isWatch;
	}
	
	/**
	 * Get screen width in pixels
	 * 
	 * @return width
	 */
	public static int getWidth(){
		return width;
	}
	/**
	 * Get screen height in pixels
	 * 
	 * @return height
	 */
	public static int getHeight(){
		return height;
	}
	/**
	 * Get density as float (160 dpi = 1.0f)
	 * 
	 * @return density
	 */
	public static float getDensityFromDpi(int d){
		return (float)d / (float)DisplayMetrics.DENSITY_DEFAULT;
	}
	/**
	 * Get dpi
	 * 
	 * @return dpi
	 */
	public static int getDpi(){
		return dpi;
	}
	/**
	 * Get the standard dpi nearest to the device dpi
	 * 
	 * @return dpi
	 */
	public static int getApproxDpi(){
		return approxDpi;
	}
	/**
	 * Get the next dpi after d
	 * 
	 * @return next dpi
	 */
	public static int getNextDpi(int d){
		switch(d){
		case ScreenInfo.LDPI:
			return ScreenInfo.MDPI;
		case ScreenInfo.MDPI:
			return ScreenInfo.TVDPI;
		case ScreenInfo.TVDPI:
			return ScreenInfo.HDPI;
		case ScreenInfo.HDPI:
			return ScreenInfo.XHDPI;
		case ScreenInfo.XHDPI:
			return ScreenInfo.XXHDPI;
		case ScreenInfo.XXHDPI:
		default:
			return ScreenInfo.XXXHDPI;
		}
	}
	/**
	 * Get one of the {@link #SMALL},{@link #NORMAL},{@link #LARGE},{@link #XLARGE} values.
	 * 
	 * @return size
	 */
	public static int getSize(){
		return size;
	}
	/**
	 * Get density as float (for best result s(..., density))
	 * 
	 * @return density
	 */
	public static float getDensity(){
		return density;
	}
	/**
	 * Get is long screen
	 * 
	 * return isScreenLong
	 */
	public static boolean isScreenLong(){
		return isScreenLong;
	}
	/**
	 * Get is short screen
	 * 
	 * return isScreenShort
	 */
	public static boolean isScreenShort(){
		return isScreenShort;
	}
	/**
	 * Get is wide screen
	 * 
	 * return isScreenWide
	 */
	public static boolean isScreenWide(){
		return isScreenWide;
	}
	/**
	 * Is screen square (width and height are the same)
	 * 
	 * return isSquare
	 */
	public static boolean isScreenSquare(){
		return width == height;
	}
	/**
	 * Is default orientation portrait
	 * 
	 * return true is default orientation is portrait
	 */
	public static boolean isDefaultOrientationPortrait(){
		return defaultOrientationPortrait == 1;
	}
	/**
	 * Scale a dp dimen to pixels, based on the current screen density
	 * @param size Size in dp
	 * @return Size in pixels
	 */
	public static int s(int size){
		return s(size, density);
	}
	/**
	 * Scale a dp dimen to pixels, based on the current screen density
	 * @param size Size in dp
	 * @param d density
	 * @return Size in pixels
	 */
	public static int s(int size, float d){
        // Adding 0.5 rounds positive sizes; negative sizes are truncated toward zero instead.
        return (int)(size*d+0.5f);
	}
	/**
	 * Is device tablet
	 * @return true if device is tablet, otherwise false
	 */
	public static boolean isTablet(){
		// The size buckets are compared against ScreenInfo constants, which match the
		// Configuration size values 1 to 4.
		return size > ScreenInfo.NORMAL && !isGalaxyTab7();
	}
	/**
	 * Is device tablet, or a model that is always treated as a tablet
	 * @return true if device is tablet, otherwise false
	 */
	public static boolean hasTabletSemantics(){
		// Both model names force tablet behaviour even when the size bucket is NORMAL or smaller.
		if(forceTablet == -1){
			String m = android.os.Build.MODEL;
			forceTablet = m.equals("EK-GC100") || m.equals("AZ210A") ? 1 : 0;
		}
		return forceTablet == 1 || isTablet();
	}
	/**
	 * Is the device screen in interactive mode?
	 * @return true is interactive, false otherwise
	 */
	public static boolean isInteractive(Context ctx){
		int v = EnvInfo.getOSVersion();
		boolean res = false;
		try{
			if(v >= EnvInfo.OS_ECLAIR_21) {
				if(isInteractive == null){
					// isScreenOn is used before OS_KK_W. Below ECLAIR_21 the result is always
					// false.
					if(v >= EnvInfo.OS_KK_W)
						isInteractive = PowerManager.class.getMethod("isInteractive");
					else
						isInteractive = PowerManager.class.getMethod("isScreenOn");
				}
				res = (Boolean)isInteractive.invoke(ctx.getSystemService(Context.POWER_SERVICE));
 			}
		}catch(Exception e){}
		return res;
	}
	/**
	 * Dump screen info
	 */
	public static String dump(){
		StringBuilder sb = new StringBuilder();
		String sep = " | ";
		sb.append("RES: ").append(width).append("x").append(height).append(sep);
		sb.append("DENS: ").append(density).append(sep);
		sb.append("W/S/L: ").append(isScreenWide() ? "YES" : "NO")
			.append("/").append(isScreenShort() ? "YES" : "NO")
			.append("/").append(isScreenLong() ? "YES" : "NO").append(sep);
		sb.append("IS PORT: ").append(isDefaultOrientationPortrait() ? "YES" : "NO").append(sep);
		sb.append("DPI: ");
		// Raw dpi values that are not one of the standard ones are printed as numbers.
		switch(dpi){
		case ScreenInfo.LDPI:sb.append("Ldpi");break;
		case ScreenInfo.MDPI:sb.append("Mdpi");break;
		case ScreenInfo.HDPI:sb.append("Hdpi");break;
		case ScreenInfo.TVDPI:sb.append("TVdpi");break;
		case ScreenInfo.XHDPI:sb.append("XHdpi");break;
		case ScreenInfo.XXHDPI:sb.append("XXHdpi");break;
		case ScreenInfo.XXXHDPI:sb.append("XXXHdpi");break;
		default:sb.append(dpi);break;
		}
		sb.append(sep).append("SIZE: ");
		switch(size){
		case ScreenInfo.SMALL:sb.append("small");break;
		case ScreenInfo.NORMAL:sb.append("normal");break;
		case ScreenInfo.LARGE:sb.append("large");break;
		case ScreenInfo.XLARGE:sb.append("Xlarge");break;
		}
		return sb.toString();
	}

	private static boolean isGalaxyTab7(){
		if(isGalaxyTab == -1){
			String device = android.os.Build.DEVICE;
			// This is only true below Honeycomb, so on later versions these models are treated by
			// size alone.
			isGalaxyTab = (EnvInfo.getOSVersion() < EnvInfo.OS_HONEYCOMB && 
							(android.os.Build.MODEL.equals("GALAXY_Tab") || 
							android.os.Build.PRODUCT.equals("GALAXY_Tab") || 
							device.contains("GT-P1000") || 
							device.contains("GT-P1010") || 
							device.contains("SHW-M180") || 
							device.equals("SCH-I800") || 
							device.equals("SPH-P100") || 
	 						device.equals("SGH-I987") || 
							device.equals("SC-01C") || 
							device.equals("SGH-T849"))) ? 1 : 0;
		}
		return isGalaxyTab == 1;
	}
}
