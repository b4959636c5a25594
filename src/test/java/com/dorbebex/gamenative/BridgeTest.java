/*
 * Tests the bridge between the engine and the activity end to end. Each case sends messages
 * through msg, then checks the envelopes sent back by component (co), reply code (c), request id
 * (r) and the two int arguments. The cases cover the sign-in report at start, malformed messages,
 * one component per id, components made while paused, configuration changes, activity results,
 * destroy, and back presses that close an interstitial.
 */
package com.dorbebex.gamenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.dorbebex.anative.ANative;
import com.dorbebex.anative.aNativeActivity;
import com.lanrano.ads.ChartboostLifecycle;
import com.lanrano.ads.UnityLifecycle;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BridgeTest extends AppTestBase
{
	/**
	 * Consent data for component 5; sending it opens the consent dialog.
	 */
	private static final String CONSENT = "{\"p\":\"https://example.com/privacy\",\"i\":\"pub-1\"}";
	
	private void assertReply(JSONObject o, int co, int c, int r, int a1, int a2) throws Exception
	{
		// Both sides are joined into one string, so a mismatch shows all five fields, with the
		// envelope as the message.
		assertEquals(o.toString(), co + " " + c + " " + r + " " + a1 + " " + a2,
				o.getInt("co") + " " + o.getInt("c") + " " + o.getInt("r") + " " + o.getInt("a1") + " " + o.getInt("a2"));
	}
	
	private static boolean showing()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}
	
	@Test
	public void start() throws Exception
	{
		assertFalse(act.isFinishing());
		assertNotNull(ChartboostLifecycle.getInstance());
		assertNotNull(UnityLifecycle.getInstance());
		// the failed sign-in at start is held until init login, then told once
		assertTrue(replies().isEmpty());
		List<JSONObject> l = msg(1, 1, 0, 0, 0, null);
		assertEquals(1, l.size());
		assertReply(l.get(0), 1, 1, 0, 3, 0);
		// the FB provider was created with this activity: its login dialog opens here
		assertReply(one(msg(4, 13, 0, 2, 0, null), 9), 4, 9, 0, 5, 0);
		// Command 13 with a1 3 and f set is expected to open the login dialog, which the test
		// recognises by its positive button's text.
		msg(4, 13, 0, 3, 1, "{\"f\":1}");
		assertTrue(showing());
		assertEquals("Log in", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}
	
	@Test
	public void messages() throws Exception
	{
		// Malformed JSON is dropped with no reply, and the next message to the same component
		// still gets an answer.
		assertTrue(msg(4, 3, 1, 0, 0, "{bad").isEmpty());
		assertReply(one(msg(4, 3, 2, 0, 0, null), 4), 4, 4, 2, 1, 1);
		assertTrue(msg(6, 1, 3, 0, 0, "{}").isEmpty());
		assertTrue(msg(8, 1, 3, 0, 0, "{}").isEmpty());
		// one component per id: the second service start meets the first
		String s = "{\"t\":\"_game._tcp\",\"n\":\"Table\",\"p\":5005}";
		assertReply(one(msg(7, 2, 4, 0, 0, s), 2), 7, 2, 4, 1, 0);
		assertReply(one(msg(7, 2, 5, 0, 0, s), 2), 7, 2, 5, 2, 1);
		// a component made while paused waits for the activity's resume
		controller.pause();
		assertTrue(msg(5, 8, 0, 0, 0, CONSENT).isEmpty());
		assertFalse(showing());
		// The queued consent dialog appears only after the resume and a settle.
		controller.resume();
		settle();
		assertTrue(showing());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertReply(one(replies(), 6), 5, 6, 0, 1, 1);
	}
	
	@Test
	public void lifecycle() throws Exception
	{
		// Reads ANative's private field by reflection to check its orientation.
		Field f = aNativeActivity.class.getDeclaredField("an");
		f.setAccessible(true);
		ANative an = (ANative) f.get(act);
		assertFalse(an.isLandscape());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Getting the same activity back shows it was not recreated, and ANative's orientation was
		// updated in place.
		assertSame(act, controller.get());
		assertTrue(an.isLandscape());
		// activity result: GameLib's player picker cancelled
		shadowOf(act).callOnActivityResult(10000, Activity.RESULT_CANCELED, null);
		assertReply(one(replies(), 2), 1, 2, 0, 3, 0);
		// a message from the engine's thread still queued at destroy is ignored
		Thread engine = new Thread(() -> ANative.onMessage(4, 3, 0, 0, 0, null));
		engine.start();
		// join makes sure the message is queued before destroy runs.
		engine.join();
		controller.pause().stop().destroy();
		// Destroy clears both ad SDK lifecycle singletons.
		assertNull(ChartboostLifecycle.getInstance());
		assertNull(UnityLifecycle.getInstance());
		assertTrue(msg(4, 3, 0, 0, 0, null).isEmpty());
	}
	
	@Test
	public void backPress() throws Exception
	{
		// an interstitial asked for before consent loads from Chartboost once consent is given
		assertTrue(msg(5, 3, 0, 0, 0, null).isEmpty());
		msg(5, 8, 0, 0, 0, CONSENT);
		answer(AlertDialog.BUTTON_POSITIVE);
		List<JSONObject> l = replies();
		// Giving consent both answers the consent request and loads the interstitial that was
		// asked for earlier.
		assertReply(one(l, 6), 5, 6, 0, 1, 1);
		assertReply(one(l, 1), 5, 1, 0, 1, 0);
		assertReply(one(msg(5, 4, 0, 0, 0, null), 2), 5, 2, 0, 1, 0);
		act.onBackPressed();
		settle();
		// The first back press closes the open interstitial, reported as a1 2. It is consumed, so
		// the activity keeps running; the second press finishes it.
		assertReply(one(replies(), 2), 5, 2, 0, 2, 0);
		assertFalse(showing());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
