package com.lanrano.helper;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import java.lang.reflect.Method;

/**
 * Allows you to easily trigger the device's vibration.
 */

public class Vib {
	/**
	 * Tri-state cache: -1 not yet checked, 1 vibrator present, 0 absent. Computed on the first
	 * isAvailable call and kept for the process lifetime.
	 */
	private static int hasVibrator = -1;

	public Vib() {
		super();
	}

	/** Runs the vibrator.
	 * 
	 * @param ctx - Context.
	 * @param duration - the duration (in milliseconds) to vibrate.
	 * @return true if the vibration was started; false otherwise.
	 */
	public static boolean vibrate(Context ctx, long duration) {
		return vibrate(ctx, duration, null, 0);
	}

	/** Runs the vibrator.
	 * 
	 * @param ctx - Context.
	 * @param duration - the duration (in milliseconds) to vibrate.
	 * Only considered if a pattern is not specified (see pattern).
	 * @param pattern - an array of longs that represents a pattern. The first
	 * number represents the period of time to wait before starting the
	 * vibration. This value must be >= 0. Starting from the second number,
	 * every two numbers represent the duration of a vibration and the duration
	 * of the pause (all (int) in milliseconds).
	 * @param repeat - specifies the integer index into pattern at which to
	 * continue repeating. Use -1 if you don't want to repeat.
	 * @return true if the vibration was started; false otherwise.
	 */
	public static boolean vibrate(Context ctx, long duration, long[] pattern,
		int repeat)
	{
		boolean silent = true;
		if (isAvailable(ctx)) {
			Vibrator vib = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
			if (vib != null) {
				try {
					if (pattern != null) {
						// repeat is an index into pattern, or -1 for a single run; an out-of-range
						// index ends up in the catch below and reports false.
						vib.vibrate(pattern, repeat);
					}
					else {
						vib.vibrate(duration);
					}
					// Reached only when the vibrate call did not throw, so the return reflects
					// that the request was accepted.
					silent = false;
				}
				catch (Exception e) { }
			}
		}
		// Returns false when no vibrator exists, the service is null, or the call threw.
		return silent == false;
	}

	/** Cancels the currently running vibration.
	 * 
	 * @param ctx - Context.
	 * @return true if action was performed successfully; false otherwise.
	 */
	public static boolean cancel(Context ctx) {
		boolean success = false;
		if (isAvailable(ctx)) {
			Vibrator vib = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
			if (vib != null) {
				try {
					vib.cancel();
					success = true;
				}
				catch (Exception e) { }
			}
		}
		return success;
	}

	/** Checks whether the device includes a vibrator or not.
	 * 
	 * @param ctx - Context.
	 * @return true if a vibrator exists on this device; false otherwise.
	 */
	public static boolean isAvailable(Context ctx) {
		if (hasVibrator == -1) {
			// The default stays 1 when hasVibrator exists but invoking it throws, so an
			// unanswerable query counts as equipped.
			hasVibrator = 1; // assume the device is vibrator-equipped
			try {
				// getMethod throws when hasVibrator does not exist on this OS version; the outer
				// catch then decides by device model instead.
				Method hasVib = Vibrator.class.getMethod("hasVibrator");
				Vibrator vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					try {
						if ((Boolean)hasVib.invoke(vibrator) == false) {
							// device doesn't have vibrator
							hasVibrator = 0;
						}
					}
					catch (Exception e2) { }
				}
				else {
					// No vibrator service at all counts as no vibrator.
					hasVibrator = 0;
				}
			}
			catch (Exception e) {
				// the vibrator can't be queried: fall back to the list of
				// known models without a vibrator
				if (isDeviceWithNoVibrator()) {
					hasVibrator = 0;
				}
			}
		}
		return (hasVibrator == 1);
	}

	private static boolean isDeviceWithNoVibrator() {
		String model = Build.MODEL;
		// Exact, case-sensitive comparison with the model string.
		return model.equals("Kindle Fire") || model.equals("A70H");
	}
}
