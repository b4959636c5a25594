package com.dorbebex.gamenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.lanrano.ads.AdsManager;
import com.lanrano.ads.UnityHelper;
import com.lanrano.helper.ScreenInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Ads (component 5): banner, interstitial, rewarded and consent. */
public class AdsTest extends AppTestBase
{
	/**
	 * The payload for consent request 8. The failure test sends the same with an empty "i".
	 */
	private static final String REQ = "{\"p\":\"https://example.com/privacy\",\"i\":\"pub-1\"}";
	
	@Before
	public void freshState() throws Exception
	{
		// Clears the stored consent so each test is asked afresh.
		act.getSharedPreferences("consent_sdk", 0).edit().clear().commit();
		// Unity Ads' state is static and would otherwise carry over between tests.
		unity(false);
	}
	
	/** Puts Unity Ads' process-wide state back to a fresh process, or (inited) to started with no ad ready. */
	private static void unity(boolean inited) throws Exception
	{
		// These names must match UnityHelper's static fields, since renaming one fails only at run
		// time.
		Object[][] v = {{"inited", inited}, {"listeners", new ArrayList<Object>()}, {"lastState", new SparseArray<String>()}};
		for (Object[] o : v)
		{
			Field f = UnityHelper.class.getDeclaredField((String) o[0]);
			f.setAccessible(true);
			f.set(null, o[1]);
		}
	}
	
	/** "c r a1 a2" of every reply, in order. */
	private static String codes(List<JSONObject> l)
	{
		List<String> s = new ArrayList<String>();
		for (JSONObject o : l)
		{
			assertEquals(5, o.optInt("co"));
			// E.g. c 1, r 0, a1 1, a2 0 gives "1 0 1 0".
			s.add(o.optInt("c") + " " + o.optInt("r") + " " + o.optInt("a1") + " " + o.optInt("a2"));
		}
		return String.join(",", s);
	}
	
	private String ads(int c, int r)
	{
		return codes(msg(5, c, r, 0, 0, null));
	}
	
	/** Requests consent, answers the form and returns the replies that follow. */
	private List<JSONObject> consent(int button)
	{
		// The request itself replies nothing until the form is answered.
		assertTrue(msg(5, 8, 0, 0, 0, REQ).isEmpty());
		answer(button);
		return replies();
	}
	
	private String cancel()
	{
		ShadowDialog.getLatestDialog().cancel();
		settle();
		return codes(replies());
	}
	
	private AdsManager banner()
	{
		FrameLayout root = act.getRootContentView();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			if (root.getChildAt(i) instanceof AdsManager) return (AdsManager) root.getChildAt(i);
		}
		throw new AssertionError("no banner");
	}
	
	private CharSequence bannerAd()
	{
		// The provider view's first child. Its content description tells a personalized ad from a
		// non-personalized one.
		return ((ViewGroup) banner().getChildAt(0)).getChildAt(0).getContentDescription();
	}
	
	/** After consent, one interstitial from the first provider, Chartboost, shown and closed. */
	private void interstitialShown(boolean cancel)
	{
		consent(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1 0 1 0", ads(3, 0));
		assertEquals("2 0 1 0", ads(4, 0));
		if (cancel)
		{
			assertEquals("2 0 2 0", cancel());
		}
		else
		{
			answer(AlertDialog.BUTTON_POSITIVE);
			assertEquals("2 0 2 0", codes(replies()));
		}
	}
	
	@Test
	public void bannerShownBeforeConsentLoadsOnConsentAndHides()
	{
		// Before consent, show makes the banner visible but loads nothing, so it has no children.
		assertEquals("", ads(1, 0));
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(0, banner().getChildCount());
		consent(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ad", bannerAd());
		ads(2, 0);
		assertEquals(View.GONE, banner().getVisibility());
		ads(1, 0);
		assertEquals(View.VISIBLE, banner().getVisibility());
	}
	
	@Test
	public void tvShowsNoBannerButInterstitialsAndRewards() throws Exception
	{
		// Closes first, so that launch builds a new activity in TV mode.
		close();
		// ScreenInfo keeps its first reading, so it is reset to read TV mode.
		Field inited = ScreenInfo.class.getDeclaredField("inited");
		inited.setAccessible(true);
		inited.set(null, false);
		shadowOf((UiModeManager) act.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		try
		{
			launch();
			assertTrue(ScreenInfo.isTV());
			interstitialShown(false);
			ads(1, 0);
			assertEquals(0, banner().getChildCount());
			assertEquals("3 0 1 0", ads(5, 0));
		}
		finally
		{
			// The next launch reads the screen again.
			inited.set(null, false);
		}
	}
	
	@Test
	public void interstitialLoadsShowsAndCloses()
	{
		interstitialShown(false);
	}
	
	@Test
	public void interstitialFallsThroughToTheNextProvider()
	{
		interstitialShown(true);
		// With Chartboost gone, the next load must come from Unity Ads.
		Chartboost.onDestroy(act);
		assertEquals("1 0 1 0", ads(3, 0));
		assertEquals("2 0 1 0", ads(4, 0));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2 0 2 0", codes(replies()));
	}
	
	@Test
	public void interstitialReportsOneFailureWhenAllProvidersFailThenStartsOver() throws Exception
	{
		unity(true);
		interstitialShown(false);
		Chartboost.onDestroy(act);
		// Both providers fail, which gives one reply with a1 2 rather than one per provider.
		assertEquals("1 0 2 0", ads(3, 0));
		// Restarted, Chartboost serves again: the next load starts over from the first provider.
		Chartboost.startWithAppId(act, "app", "sig");
		assertEquals("1 0 1 0", ads(3, 0));
	}
	
	@Test
	public void rewardedAdWaitsForConsentAndRewardsOnlyWhenWatched()
	{
		assertEquals("5 4 1 0", ads(7, 4));
		assertEquals("", ads(5, 0));
		// The consent reply comes first, then the reply to the load asked for before it.
		assertEquals("6 0 1 1,3 0 1 0", codes(consent(AlertDialog.BUTTON_POSITIVE)));
		assertEquals("4 0 1 0", ads(6, 0));
		answer(AlertDialog.BUTTON_POSITIVE);
		// a2 1 when watched. The cancel below gives a2 2.
		assertEquals("4 0 2 1", codes(replies()));
		assertEquals("3 0 1 0", ads(5, 0));
		assertEquals("4 0 1 0", ads(6, 0));
		assertEquals("4 0 2 2", cancel());
	}
	
	@Test
	public void rewardedAdFallsThroughToUnity()
	{
		consent(AlertDialog.BUTTON_NEGATIVE);
		ads(7, 0);
		Chartboost.onDestroy(act);
		assertEquals("3 0 1 0", ads(5, 0));
		assertEquals("4 0 1 0", ads(6, 0));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("4 0 2 1", codes(replies()));
		assertEquals("3 0 1 0", ads(5, 0));
		assertEquals("4 0 1 0", ads(6, 0));
		assertEquals("4 0 2 2", cancel());
	}
	
	@Test
	public void consentIsAskedOnceThenKnown()
	{
		assertEquals("6 0 1 2", codes(consent(AlertDialog.BUTTON_NEGATIVE)));
		// Once known, consent is answered from storage with no dialog.
		assertEquals("6 0 1 2", codes(msg(5, 8, 0, 0, 0, REQ)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
	
	@Test
	public void consentFailuresAnswerMinusOneAndAreRetriedOnResume()
	{
		// An empty "i" fails at once with -1.
		assertEquals("6 0 -1 0", codes(msg(5, 8, 0, 0, 0, "{\"p\":\"https://example.com/privacy\",\"i\":\"\"}")));
		// The form shows and nothing is replied until it is cancelled.
		assertEquals("", codes(msg(5, 8, 0, 0, 0, REQ)));
		assertEquals("6 0 -1 0", cancel());
		// Resuming retries the failed consent and shows the form again.
		controller.pause().resume();
		settle();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("6 0 1 1", codes(replies()));
	}
	
	@Test
	public void consentChangeAsksAgainAndReloadsTheBanner()
	{
		consent(AlertDialog.BUTTON_POSITIVE);
		ads(1, 0);
		assertEquals("Ad", bannerAd());
		// Message 9 with r 3 replies nothing, while r 4 opens the form.
		assertEquals("", ads(9, 3));
		assertEquals("7 4 2 3", ads(9, 4));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("7 3 1 2", codes(replies()));
		// The changed choice reloads the banner as non-personalized.
		assertEquals("Non-personalized ad", bannerAd());
	}
}
