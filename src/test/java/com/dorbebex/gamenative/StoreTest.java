/*
 * Tests the Store and Social commands against Robolectric's package manager and IabHelper's test
 * payment switch. store and reply let expected JSON be written with single quotes, and
 * transactions reduces billing replies to "product state" pairs. Billing tests send command 2
 * first; a request for billing availability made before then is held and answered when it runs.
 * clearPurchases turns payment off before each test, so purchases come back unpaid unless a test
 * turns payment on.
 */
package com.dorbebex.gamenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.playbilling3.IabHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Store (component 2) store pages and billing, Social (component 3) share. */
public class StoreTest extends AppTestBase
{
	/**
	 * This package name serves both as an app installed in the fake package manager and as the id
	 * in expected store links.
	 */
	private static final String APP = "com.example.game";
	
	@Before
	public void clearPurchases()
	{
		// With the switch off, a purchase comes back unpaid with state 2.
		IabHelper.setPaysForTests(false);
	}
	
	/** Sends a Store command; ' in json stands for ". */
	private List<JSONObject> store(int c, int r, int a1, String json)
	{
		// a2 is always 0 for Store commands sent through here, and a null json stays null.
		return msg(2, c, r, a1, 0, json == null ? null : json.replace('\'', '"'));
	}
	
	/** "r a1 a2 d" of the single reply c, with " in d shown as '. */
	private static String reply(List<JSONObject> l, int c)
	{
		JSONObject o = one(l, c);
		// optInt and opt tolerate missing fields, so an absent d prints as null, as in "7 1 0
		// null".
		return (o.optInt("r") + " " + o.optInt("a1") + " " + o.optInt("a2") + " " + o.opt("d")).replace('"', '\'');
	}
	
	/** "product state" of every transaction reply, in order. */
	private static String transactions(List<JSONObject> l) throws Exception
	{
		List<String> s = new ArrayList<String>();
		for (JSONObject o : l)
		{
			// Only the first entry of d.a is read, so each reply is expected to carry one
			// transaction; every reply must also have code 2.
			JSONObject t = o.getJSONObject("d").getJSONArray("a").getJSONObject(0);
			assertEquals(2, o.getInt("c"));
			// optString lets an entry without i still be listed.
			s.add(t.optString("i") + " " + t.getInt("s"));
		}
		return String.join(",", s);
	}
	
	private Intent started()
	{
		// Each call takes the next started intent, so launches are checked in order.
		return shadowOf(act).getNextStartedActivity();
	}
	
	@Test
	public void storePageOpensTheInstalledAppElseTheStoreAndHasAppTellsWhich()
	{
		ComponentName main = new ComponentName(APP, APP + ".Main");
		// A launcher activity for APP makes the app look installed.
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(main, f);
		// Command 11 asks whether mp is installed and answers with code 8: a1 1 for yes, 2 for no.
		assertEquals("7 1 0 null", reply(store(11, 7, 0, "{'mt':3,'mp':'" + APP + "'}"), 8));
		assertEquals("8 2 0 null", reply(store(11, 8, 0, "{'mt':3,'mp':'com.example.other'}"), 8));
		// Command 1 with a1 1 launches the installed app and sends no reply. An app that is not
		// installed gets its store web page instead.
		assertTrue(store(1, 0, 1, "{'mt':2,'mp':'" + APP + "'}").isEmpty());
		assertEquals(main, started().getComponent());
		store(1, 0, 1, "{'mt':2,'mp':'com.example.other'}");
		assertEquals("https://play.google.com/store/apps/details?id=com.example.other", started().getDataString());
		// With a1 0 the store page opens even though the app is installed.
		store(1, 0, 0, "{'mt':2,'mp':'" + APP + "'}");
		assertEquals("https://play.google.com/store/apps/details?id=" + APP, started().getDataString());
	}
	
	@Test
	public void storePageUsesTheStoreAppLinkWhenAStoreAppHandlesItElseTheWebLink()
	{
		// Each row holds the request, the store-app link and the web link. mt 9 has no links of
		// its own and gets the same links as mt 2.
		String[][] cases =
			{
				{"{'mt':2,'mp':'p.play'}", "market://details?id=p.play", "https://play.google.com/store/apps/details?id=p.play"},
				{"{'mt':3,'mp':'p.amz','mi':'B0A'}", "amzn://apps/android?p=B0A", "https://www.amazon.com/gp/mas/dl/android?p=B0A"},
				{"{'mt':7,'mp':'p.sam','mi':'S1','mw':'W1'}", "samsungapps://ProductDetail/S1", "https://galaxystore.samsung.com/detail/W1"},
				{"{'mt':4,'mp':'p.bb','mw':'55'}", "appworld://content/p.bb", "https://appworld.blackberry.com/webstore/content/55"},
				{"{'mt':9,'mp':'p.other'}", "market://details?id=p.other", "https://play.google.com/store/apps/details?id=p.other"}
			};
		for (String[] c : cases)
		{
			// On pass 0 nothing handles the store-app link, so the web link c[2] is expected. The
			// end of pass 0 registers a handler for it, so pass 1 expects the store-app link c[1].
			for (int pass = 0; pass < 2; pass++)
			{
				store(1, 0, 0, c[0]);
				Intent i = started();
				assertEquals(c[0], c[2 - pass], i.getDataString());
				assertEquals(Intent.ACTION_VIEW, i.getAction());
				assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
				ResolveInfo ri = new ResolveInfo();
				ri.activityInfo = new ActivityInfo();
				ri.activityInfo.packageName = "store.app";
				ri.activityInfo.name = "store.app.Page";
				// The handler is keyed by an intent carrying that exact link, which is how the
				// code under test finds it.
				shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[1])), ri);
			}
		}
	}
	
	@Test
	public void shareSendsTheStoreWebLinkWithTheSubject()
	{
		// Share sends no reply. Since no mw is given, the web link takes mi (S1), whereas the
		// store-page case with mw W1 used W1.
		assertTrue(msg(3, 1, 0, 0, 0, "{\"mt\":7,\"mp\":\"p.sam\",\"mi\":\"S1\",\"ti\":\"Try it\"}").isEmpty());
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://galaxystore.samsung.com/detail/S1", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Try it", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
	
	@Test
	public void billingAvailabilityIsAnsweredOnceSetupEnds()
	{
		// Availability (7) asked before setup gets no answer yet. Its reply, r 3, arrives together
		// with setup command 2.
		assertTrue(store(7, 3, 0, null).isEmpty());
		assertEquals("3 1 0 null", reply(store(2, 0, 0, null), 4));
		// After setup, availability is answered at once; command 8 answers with code 5.
		assertEquals("4 1 0 null", reply(store(7, 4, 0, null), 4));
		assertEquals("5 1 0 null", reply(store(8, 5, 0, null), 5));
	}
	
	@Test
	public void productQueriesListKnownProductsInRequestOrder()
	{
		store(2, 0, 0, null);
		// Unknown ids such as nope are dropped and the rest keep request order. Each y echoes the
		// t sent for that id.
		assertEquals("6 1 0 {'l':[{'p':'$4.99','i':'vip_month','t':'VIP Month','d':'VIP perks, renewed monthly.','y':3},"
				+ "{'p':'$0.99','i':'coins_100','t':'100 Coins','d':'A bag of 100 coins.','y':2}]}",
				reply(store(9, 6, 0, "{'l':[{'i':'vip_month','t':3},{'i':'nope','t':1},{'i':'coins_100','t':2}]}"), 6));
		// When no id is known, the query fails with a1 2 and no d.
		assertEquals("7 2 0 null", reply(store(9, 7, 0, "{'l':[{'i':'nope','t':1}]}"), 6));
		// Command 4 looks up the single product p with a1 1 and answers with code 3; y is 1 here.
		assertEquals("8 1 0 {'p':'$2.99','i':'remove_ads','t':'Remove Ads','d':'Play without ads.','y':1}",
				reply(store(4, 8, 1, "{'p':'remove_ads'}"), 3));
		assertEquals("9 2 0 null", reply(store(4, 9, 1, "{'p':'nope'}"), 3));
	}
	
	@Test
	public void payReportsUnpaidThenPaidAndConsumesConsumables() throws Exception
	{
		store(2, 0, 0, null);
		store(9, 0, 0, "{'l':[{'i':'coins_100','t':2},{'i':'vip_month','t':3}]}");
		// The unpaid purchase reports state 2 with an empty transaction id c; a1 carries the
		// product's type, 2 here.
		assertEquals("0 0 0 {'a':[{'c':'','i':'coins_100','s':2}]}", reply(store(5, 0, 2, "{'p':'coins_100'}"), 2));
		IabHelper.setPaysForTests(true);
		List<JSONObject> l = store(5, 0, 2, "{'p':'coins_100'}");
		// Once paying, the purchase reports state 1 and a non-empty transaction id.
		assertEquals("coins_100 1", transactions(l));
		String tr = l.get(0).getJSONObject("d").getJSONArray("a").getJSONObject(0).getString("c");
		assertFalse(tr.isEmpty());
		// Command 3 with the transaction id as i sends no reply.
		assertTrue(store(3, 0, 0, "{'i':'" + tr + "'}").isEmpty());
		assertEquals("vip_month 1", transactions(store(5, 0, 3, "{'p':'vip_month'}")));
		// Restore reports the owned vip_month with state 3, and coins_100 is absent.
		assertEquals("vip_month 3", transactions(store(6, 0, 0, "{'l':['coins_100']}")));
	}
	
	@Test
	public void restoreConsumesListedConsumablesAndReportsOwnedItems() throws Exception
	{
		IabHelper.setPaysForTests(true);
		store(2, 0, 0, null);
		// Restore with nothing owned still answers, with state 2, an empty c and no product.
		assertEquals("0 0 0 {'a':[{'c':'','s':2}]}", reply(store(6, 0, 0, "{}"), 2));
		store(9, 0, 0, "{'l':[{'i':'coins_100','t':1},{'i':'remove_ads','t':1}]}");
		store(5, 0, 1, "{'p':'coins_100'}");
		store(5, 0, 1, "{'p':'remove_ads'}");
		// Both items are reported with state 3, remove_ads first. Because coins_100 is in l, it is
		// reported this once and then gone from the next restore.
		assertEquals("remove_ads 3,coins_100 3", transactions(store(6, 0, 0, "{'l':['coins_100']}")));
		assertEquals("remove_ads 3", transactions(store(6, 0, 0, "{'l':['coins_100']}")));
		// Buying remove_ads again reports it as owned (state 3), not as a new purchase (state 1).
		assertEquals("remove_ads 3", transactions(store(5, 0, 1, "{'p':'remove_ads'}")));
	}
}
