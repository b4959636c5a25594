/*
 * Robolectric tests for the helper classes, each run against a fresh resumed Activity built in
 * launch. Packages, launcher activities and intent resolvers are faked through the shadow package
 * manager (install, handles). Results are checked against what Android and Robolectric record:
 * started intents, the vibrator shadow, toasts, sent accessibility events and laid-out view
 * positions. Static fields inside the helpers are overwritten by reflection with swap and put back
 * in finally blocks, so one test's values do not leak into the next. The static got list collects
 * callback deliveries and is emptied before every test.
 */
package com.lanrano.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dorbebex.gamenative.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The helper library as the game calls it: directly, on a live activity. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest
{
	/**
	 * Rebuilt before every test; it is the Context passed to the helper calls and the activity
	 * whose shadow reports started intents.
	 */
	private Activity act;
	/**
	 * Shadow of act's package manager; install and handles register fake packages and intent
	 * resolvers through it.
	 */
	private ShadowPackageManager spm;
	/**
	 * Static because the anonymous callback made in the static callback() appends to it; cleared
	 * in launch so each test reads only its own deliveries.
	 */
	private static final List<String> got = new ArrayList<String>();
	
	/**
	 * Public and static with a public one-String constructor, so acRules can name it by class and
	 * parameter types without an outer HelperTest instance, then read tag back to see which
	 * instance the view holds.
	 */
	public static class D extends View.AccessibilityDelegate
	{
		public final String tag;
		
		public D(String tag)
		{
			this.tag = tag;
		}
	}
	
	@Before
	public void launch()
	{
		// setup takes the activity through create, start and resume and makes it visible, so
		// setContentView and layout work on a live window.
		act = Robolectric.buildActivity(Activity.class).setup().get();
		spm = shadowOf(act.getPackageManager());
		got.clear();
	}
	
	/** Sets a static field and returns its old value. */
	private static Object swap(Class<?> c, String name, Object v) throws Exception
	{
		Field f = c.getDeclaredField(name);
		// getDeclaredField finds only fields declared on c itself, and get(null) and set(null, v)
		// work only for static ones; setAccessible lets private fields be read and written.
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, v);
		return old;
	}
	
	/**
	 * Registers package pack with version code vc and one activity pack + ".Main" answering MAIN
	 * with LAUNCHER and DEFAULT, and returns that component; install("com.other", 42) gives
	 * com.other/com.other.Main.
	 */
	private ComponentName install(String pack, int vc)
	{
		PackageInfo pi = new PackageInfo();
		pi.packageName = pack;
		pi.versionCode = vc;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pack;
		spm.installPackage(pi);
		ComponentName cn = new ComponentName(pack, pack + ".Main");
		spm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		spm.addIntentFilterForActivity(cn, f);
		return cn;
	}
	
	/**
	 * Makes spm resolve i to the fake activity com.handler.A guarded by permission; null means the
	 * handler needs no permission.
	 */
	private void handles(Intent i, String permission)
	{
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.handler";
		ri.activityInfo.name = "com.handler.A";
		ri.activityInfo.permission = permission;
		spm.addResolveInfoForIntent(i, ri);
	}
	
	/** Shows root right-to-left. */
	private void showRtl(ViewGroup root)
	{
		// Direction is set before the view is attached, and the main looper is idled so pending
		// layout work has run before the caller asserts.
		root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		act.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void envInfo() throws Exception
	{
		// Clears the manufacturer field so the value set on Build next is what getManufacturer is
		// checked against; finally puts the old value back even if the assert fails.
		Object oldMan = swap(EnvInfo.class, "manufacturer", null);
		try
		{
			ShadowBuild.setManufacturer("Acme");
			assertEquals("Acme", EnvInfo.getManufacturer());
		}
		finally
		{
			swap(EnvInfo.class, "manufacturer", oldMan);
		}
		assertEquals(Build.VERSION.SDK_INT, EnvInfo.getOSVersion());
		assertEquals(1, EnvInfo.getVersionCode(act));
		ComponentName cn = install("com.other", 42);
		assertTrue(EnvInfo.isPackageAvailable(act, "com.other"));
		assertEquals(42, EnvInfo.getVersionCode(act, "com.other", false));
		assertEquals(cn, EnvInfo.getLaunchComponent(act, "com.other", true));
		assertTrue(EnvInfo.openApplication(act, "com.other", true, true));
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(cn, started.getComponent());
		// With both switches true, exactly NEW_TASK and CLEAR_TASK are expected, no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
		String url = "https://example.test/page";
		// No resolver for ACTION_VIEW on this URL exists yet, so false is expected; once handles
		// registers one, the same call must answer true.
		assertFalse(EnvInfo.canOpenURL(act, url));
		handles(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
		assertTrue(EnvInfo.canOpenURL(act, url));
		EnvInfo.openURL(act, url);
		started = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
		FileOutputStream out = EnvInfo.openCacheOutput(act, "c.bin");
		out.write(new byte[] {7, 9});
		out.close();
		// A 3-byte buffer for a 2-byte file: read returns 2 and the last byte stays 0, showing
		// that exactly the two written bytes came back.
		byte[] in = new byte[3];
		assertEquals(2, EnvInfo.openCacheInput(act, "c.bin").read(in));
		assertArrayEquals(new byte[] {7, 9, 0}, in);
		assertTrue(EnvInfo.deleteCacheFile(act, "c.bin"));
		shadowOf((UiModeManager) act.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_WATCH);
		assertEquals(Configuration.UI_MODE_TYPE_WATCH, EnvInfo.getCurrentModeType(act));
		assertEquals(ActivityManager.isUserAMonkey(), EnvInfo.isUserAMonkey());
		int id = EnvInfo.genId();
		// Two successive ids must differ and the first must be positive.
		assertTrue(id > 0 && EnvInfo.genId() != id);
	}
	
	@Test
	public void envInfoMissingAndRestricted() throws Exception
	{
		assertFalse(EnvInfo.isPackageAvailable(act, "com.none"));
		assertEquals(0, EnvInfo.getVersionCode(act, "com.none", false));
		assertNull(EnvInfo.getLaunchComponent(act, "com.none", true));
		// An absent package makes openApplication return false, and the next line checks that no
		// intent was started.
		assertFalse(EnvInfo.openApplication(act, "com.none", true, false));
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(EnvInfo.canOpenURL(act, null));
		install("com.other", 3);
		assertTrue(EnvInfo.openApplication(act, "com.other", false, false));
		// With both switches false, the started intent must not carry CLEAR_TASK.
		assertEquals(0, shadowOf(act).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Intent i = new Intent("com.test.GUARDED");
		handles(i, "com.test.permission.NOT_HELD");
		// A resolver exists but needs a permission the app does not hold, and the intent is still
		// expected to count as unavailable.
		assertFalse(EnvInfo.isIntentAvailable(act, i));
		assertFalse(EnvInfo.deleteCacheFile(act, "never.bin"));
		// Passes only if openCacheInput throws FileNotFoundException; returning normally reaches
		// the AssertionError, and any other exception escapes the catch.
		try
		{
			EnvInfo.openCacheInput(act, "never.bin");
			throw new AssertionError("opened a missing file");
		}
		catch (FileNotFoundException e)
		{
		}
	}
	
	@Test
	public void prefs()
	{
		SharedPreferences plain = Prefs.get(act, "t");
		// assertSame shows that get(act, "t") is the private file named "t" + "prefs", that is
		// "tprefs".
		assertSame(act.getSharedPreferences("tprefs", Context.MODE_PRIVATE), plain);
		assertTrue(Prefs.commit(plain.edit().putString("k", "plain"), false));
		SharedPreferences v = Prefs.getVer(act, "t", 5, Context.MODE_PRIVATE);
		assertTrue(Prefs.commit(v.edit().putString("k", "five"), true));
		assertEquals("five", Prefs.getVer(act, "t", 5, Context.MODE_PRIVATE).getString("k", null));
		// Reopening the same name at version 6 after writing at 5 is expected to drop "k" and
		// leave exactly two entries: the version under "v_____e__r" and the SDK level under
		// "o_____s__".
		v = Prefs.getVer(act, "t", 6, Context.MODE_PRIVATE);
		assertNull(v.getString("k", null));
		assertEquals(6, v.getInt("v_____e__r", 0));
		assertEquals(Build.VERSION.SDK_INT, v.getInt("o_____s__", 0));
		assertEquals(2, v.getAll().size());
		// The plain "tprefs" file keeps its value, so the versioned file is stored apart from it.
		assertEquals("plain", plain.getString("k", null));
		// With no name or version given, version 1 is expected.
		assertEquals(1, Prefs.getVer(act).getInt("v_____e__r", 0));
	}
	
	@Test
	public void restrictions() throws Exception
	{
		// Both static fields are forced false before the first round; finally restores them.
		Object oldChecked = swap(Restrictions.class, "checkRestricted", false);
		Object oldRestricted = swap(Restrictions.class, "isRestricted", false);
		try
		{
			assertFalse(Restrictions.isRestrictedProfile(act));
			assertFalse(Restrictions.getRestrictionValue(act, "noAds"));
			assertEquals(0, Restrictions.getRestrictions(act).size());
			// Puts checkRestricted back to false after the first round, so the calls made after
			// the bundle is installed start from the same state as the first ones.
			swap(Restrictions.class, "checkRestricted", false);
			Bundle b = new Bundle();
			b.putBoolean("noAds", true);
			b.putStringArray("games", new String[] {"chess", "go"});
			// Installs this package's restrictions: noAds true and games {"chess", "go"}; the size
			// 2 below counts these two keys.
			shadowOf((android.os.UserManager) act.getSystemService(Context.USER_SERVICE)).setApplicationRestrictions(act.getPackageName(), b);
			assertTrue(Restrictions.isRestrictedProfile(act));
			assertTrue(Restrictions.getRestrictionValue(act, "noAds"));
			assertFalse(Restrictions.getRestrictionValue(act, "missing"));
			// "go" is in games and "poker" is not; a missing key gives false rather than an error.
			assertTrue(Restrictions.getRestrictionValueArray(act, "games", "go"));
			assertFalse(Restrictions.getRestrictionValueArray(act, "games", "poker"));
			assertFalse(Restrictions.getRestrictionValueArray(act, "missing", "go"));
			assertEquals(2, Restrictions.getRestrictions(act).size());
		}
		finally
		{
			swap(Restrictions.class, "checkRestricted", oldChecked);
			swap(Restrictions.class, "isRestricted", oldRestricted);
		}
	}
	
	@Test
	public void uninstall() throws Exception
	{
		// With no resolver for the uninstall intent yet, nothing may be started.
		Object old = swap(Uninstall.class, "isUninstallAvailable", -1);
		try
		{
			Uninstall.uninstallPackage(act, "com.gone", true);
			assertNull(shadowOf(act).getNextStartedActivity());
			// Reset to the starting value before a handler is registered, so the next calls do not
			// start from the state the first call left.
			swap(Uninstall.class, "isUninstallAvailable", -1);
			handles(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:com.gone")), null);
			assertTrue(Uninstall.isAvailable(act, "com.gone"));
			Uninstall.uninstallPackage(act, "com.gone", true);
			Intent i = shadowOf(act).getNextStartedActivity();
			assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, i.getAction());
			assertEquals("package:com.gone", i.getDataString());
			// The true argument adds NEW_TASK to EXCLUDE_FROM_RECENTS; the false call below leaves
			// EXCLUDE_FROM_RECENTS alone.
			assertEquals(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
			Uninstall.uninstallPackage(act, "com.gone", false);
			assertEquals(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, shadowOf(act).getNextStartedActivity().getFlags());
		}
		finally
		{
			swap(Uninstall.class, "isUninstallAvailable", old);
		}
	}
	
	@Test
	public void vib() throws Exception
	{
		ShadowVibrator sv = shadowOf((Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE));
		Object old = swap(Vib.class, "hasVibrator", -1);
		try
		{
			assertTrue(Vib.vibrate(act, 120));
			assertEquals(120, sv.getMilliseconds());
			long[] p = {0, 50, 20, 80};
			// Pattern call: the shadow must record p itself and repeat index 1.
			assertTrue(Vib.vibrate(act, 999, p, 1));
			assertArrayEquals(p, sv.getPattern());
			assertEquals(1, sv.getRepeat());
			// Repeat 4 is past the last index 3 of the four-element p, and the call is expected to
			// return false instead of throwing.
			assertFalse(Vib.vibrate(act, 0, p, 4));
			assertTrue(Vib.cancel(act));
			assertTrue(sv.isCancelled());
			// Reset before the shadow reports no vibrator, so isAvailable, vibrate and cancel all
			// see the new state and answer false.
			swap(Vib.class, "hasVibrator", -1);
			sv.setHasVibrator(false);
			assertFalse(Vib.isAvailable(act));
			assertFalse(Vib.vibrate(act, 120));
			assertFalse(Vib.cancel(act));
		}
		finally
		{
			swap(Vib.class, "hasVibrator", old);
		}
	}
	
	@Test
	public void dir()
	{
		Locale old = Locale.getDefault();
		try
		{
			// The default locale is JVM-wide, so it is restored in finally; Arabic must read as
			// right-to-left and US English must not.
			Locale.setDefault(new Locale("ar"));
			assertTrue(Dir.isRTL());
			Locale.setDefault(Locale.US);
			assertFalse(Dir.isRTL());
		}
		finally
		{
			Locale.setDefault(old);
		}
		FrameLayout root = new FrameLayout(act);
		TextView tv = new TextView(act);
		root.addView(tv);
		showRtl(root);
		// Under RTL, arguments 1 and 3 land as physical right 1 and left 3, while the Dir getters
		// read back 1 and 3 in argument order, so these are start and end values.
		Dir.setPadding(tv, 1, 2, 3, 4);
		assertEquals(3, tv.getPaddingLeft());
		assertEquals(1, tv.getPaddingRight());
		assertEquals(1, Dir.getPaddingLeft(tv));
		assertEquals(3, Dir.getPaddingRight(tv));
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(10, 10);
		Dir.setLeftMargin(mp, 5);
		Dir.setRightMargin(mp, 7);
		// Margins 5 and 7 resolve under RTL to left 7 and right 5; the Dir getters still return 5
		// and 7.
		mp.resolveLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		assertEquals(7, mp.leftMargin);
		assertEquals(5, mp.rightMargin);
		assertEquals(5, Dir.getLeftMargin(mp));
		assertEquals(7, Dir.getRightMargin(mp));
		Drawable a = new ColorDrawable(1), b = new ColorDrawable(2);
		// Under RTL, drawable a, given first, ends at index 2 (right) and b at index 0 (left).
		Dir.setCompoundDrawablesRelativeWithIntrinsicBounds(tv, a, null, b, null);
		assertSame(b, tv.getCompoundDrawables()[0]);
		assertSame(a, tv.getCompoundDrawables()[2]);
		// b is passed first, yet physical left holds a while Dir.getCompoundDrawables returns b at
		// 0, so both calls index by start and end.
		Dir.setCompoundDrawables(tv, b, null, a, null);
		assertSame(b, Dir.getCompoundDrawables(tv)[0]);
		assertSame(a, tv.getCompoundDrawables()[0]);
		Dir.setTextDirection(tv, Dir.TEXT_DIRECTION_RTL);
		assertEquals(View.TEXT_DIRECTION_RTL, tv.getTextDirection());
		Dir.setTextAlignment(tv, Dir.TEXT_ALIGNMENT_VIEW_END);
		assertEquals(View.TEXT_ALIGNMENT_VIEW_END, tv.getTextAlignment());
	}
	
	@Test
	public void dirRelativeRulesMirror()
	{
		RelativeLayout rl = new RelativeLayout(act);
		View right = new View(act), left = new View(act), next = new View(act);
		// The id lets the RIGHT_OF rule below refer to left.
		left.setId(EnvInfo.genId());
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(10, 10);
		p.addRule(Dir.ALIGN_PARENT_RIGHT);
		rl.addView(right, p);
		p = new RelativeLayout.LayoutParams(10, 10);
		p.addRule(Dir.ALIGN_PARENT_LEFT);
		rl.addView(left, p);
		p = new RelativeLayout.LayoutParams(10, 10);
		p.addRule(Dir.RIGHT_OF, left.getId());
		rl.addView(next, p);
		showRtl(rl);
		// Measuring and laying out at exactly 100x100 fixes the geometry for the positions
		// asserted below.
		rl.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		rl.layout(0, 0, 100, 100);
		// Each child is 10 wide in a 100-wide parent; under RTL the right-aligned view sits at 0,
		// the left-aligned one at 100 - 10 = 90, and the one right of it at 90 - 10 = 80.
		assertEquals(0, right.getLeft());
		assertEquals(90, left.getLeft());
		assertEquals(80, next.getLeft());
	}
	
	@Test
	public void ac()
	{
		ShadowAccessibilityManager sam = shadowOf((AccessibilityManager) act.getSystemService(Context.ACCESSIBILITY_SERVICE));
		View v = new View(act);
		AC.setDescription(v, "Play");
		assertEquals("Play", v.getContentDescription());
		assertTrue(AC.setImportantForAccessibility(v, AC.IMPORTANT_NO));
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, v.getImportantForAccessibility());
		sam.setEnabled(true);
		assertTrue(AC.isEnabled(act));
		AC.announceForAccessibility(act, "Level 3");
		// ShadowToast keeps the toasts shown in this test, and the latest one is expected to carry
		// the announcement text.
		assertEquals("Level 3", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void acRules()
	{
		ShadowAccessibilityManager sam = shadowOf((AccessibilityManager) act.getSystemService(Context.ACCESSIBILITY_SERVICE));
		FrameLayout root = new FrameLayout(act);
		act.setContentView(root);
		View v = new View(act);
		root.addView(v);
		AC.setDescription(v, R.string.app_name);
		assertEquals("Game Native", v.getContentDescription());
		AC.setDescription(act, v, R.string.unity_game_id);
		assertEquals("1000001", v.getContentDescription());
		RemoteViews rv = new RemoteViews(act.getPackageName(), R.layout.native_notification);
		AC.setDescription(rv, R.id.notification_title, "Title");
		assertEquals("Title", rv.apply(act, root).findViewById(R.id.notification_title).getContentDescription());
		View.AccessibilityDelegate del = new View.AccessibilityDelegate();
		AC.setAccessibilityDelegate(v, del);
		assertSame(del, v.getAccessibilityDelegate());
		AC.setAccessibilityDelegate(v, D.class.getName(), new Class[] {String.class}, new Object[] {"d1"});
		assertEquals("d1", ((D) v.getAccessibilityDelegate()).tag);
		AC.setAccessibilityDelegate(v, "com.none.Missing", new Class[0], new Object[0]);
		assertEquals("d1", ((D) v.getAccessibilityDelegate()).tag);
		// The accessibility shadow has not been enabled in this test, so false is expected here
		// and no toast from the announcement after.
		assertFalse(AC.isEnabled(act));
		AC.announceForAccessibility(act, "quiet");
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(AC.isTouchExplorationEnabled(act));
		sam.setTouchExplorationEnabled(true);
		assertTrue(AC.isTouchExplorationEnabled(act));
		sam.setEnabled(true);
		AC.announceForAccessibility(v, "Won");
		AC.sendAccessibilityEvent(v, AccessibilityEvent.TYPE_VIEW_CLICKED);
		List<AccessibilityEvent> sent = sam.getSentAccessibilityEvents();
		// The announcement is expected second to last and the click last, matching the order of
		// the two calls above.
		AccessibilityEvent ann = sent.get(sent.size() - 2);
		assertEquals(AccessibilityEvent.TYPE_ANNOUNCEMENT, ann.getEventType());
		assertEquals("Won", ann.getText().get(0).toString());
		assertEquals(AccessibilityEvent.TYPE_VIEW_CLICKED, sent.get(sent.size() - 1).getEventType());
	}
	
	/**
	 * Each delivery is recorded as "what/handlerIndex", so a test compares the order and source of
	 * all deliveries as one string.
	 */
	private static HN.HNCallback callback()
	{
		return new HN.HNCallback()
		{
			@Override
			public void onHNMessage(Message msg, int handlerIndex)
			{
				got.add(msg.what + "/" + handlerIndex);
			}
		};
	}
	
	@Test
	public void hn()
	{
		HN.HNCallback live = callback();
		new HN(live, 7).sendEmptyMessage(3);
		new HN(Looper.getMainLooper(), live).sendEmptyMessage(4);
		// Idling the main looper delivers the messages sent above.
		shadowOf(Looper.getMainLooper()).idle();
		// Expected: message 3 with index 7, then message 4 with index 0.
		assertEquals("[3/7, 4/0]", got.toString());
		HN.HNCallback gone = callback();
		WeakReference<HN.HNCallback> probe = new WeakReference<HN.HNCallback>(gone);
		HN h = new HN(Looper.getMainLooper(), gone, 9);
		h.sendEmptyMessage(5);
		// Drops the test's only strong reference to the callback; gc runs up to 20 times until the
		// weak probe clears, and the assert fails if any strong reference remains.
		gone = null;
		for (int i = 0; i < 20 && probe.get() != null; i++)
		{
			System.gc();
		}
		assertNull(probe.get());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, message 5 is expected to add nothing.
		assertEquals("[3/7, 4/0]", got.toString());
	}
}
