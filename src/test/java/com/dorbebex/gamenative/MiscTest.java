/*
 * Sends component 4 commands through the base class's msg and checks the JSON replies. The areas
 * covered are screen and build info, dialogs and toasts, scheduled notifications, on-demand
 * assets, Facebook sessions, requests, sharing and graph calls, and vibration. Each msg call takes
 * component, command, request id r, a1, a2 and a JSON payload in that order, and replies are
 * picked out by their code with one. Commands that open an AlertDialog reply only after a button
 * is pressed; answered presses it and collects what follows. Facebook session state persists
 * across commands within a test, so fbLogin has to run before anything that needs a session.
 */
package com.dorbebex.gamenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.dorbebex.anative.NotificationReceiver;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.lanrano.helper.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

public class MiscTest extends AppTestBase
{
	/**
	 * All three values are joined into one string, so a mismatch shows r, a1 and a2 together, with
	 * the whole reply as the failure message.
	 */
	private static void assertArgs(JSONObject o, int r, int a1, int a2) throws Exception
	{
		assertEquals(o.toString(), r + " " + a1 + " " + a2, o.getInt("r") + " " + o.getInt("a1") + " " + o.getInt("a2"));
	}
	
	/** The Facebook reply (9) with sub-command a1. */
	private static JSONObject fb(List<JSONObject> l, int a1)
	{
		// Filtering by a1 comes first because one command can return several code-9 replies: an
		// approved login returns the login result (a1 2) and the pending request list (a1 6)
		// together.
		List<JSONObject> m = new ArrayList<JSONObject>();
		for (JSONObject o : l)
		{
			if (o.optInt("a1") == a1) m.add(o);
		}
		return one(m, 9);
	}
	
	private void fbLogin()
	{
		// Sub-command 2 runs first, as in facebookLogin. Sub-command 3 with a2 1 and f set then
		// shows the login dialog, and the positive button completes the login. This leaves a
		// current access token for the commands that follow; the replies are not checked.
		msg(4, 13, 0, 2, 0, null);
		msg(4, 13, 0, 3, 1, "{\"f\":1}");
		answered(AlertDialog.BUTTON_POSITIVE);
	}
	
	private List<JSONObject> answered(int button)
	{
		// The replies are read only after the press, because dialog commands send nothing until
		// they are answered.
		answer(button);
		return replies();
	}
	
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void platform() throws Exception
	{
		assertArgs(one(msg(4, 3, 1, 0, 0, null), 4), 1, 1, 1);
		// ScreenInfo keeps its first reading for the whole JVM, so it is the oracle for TV and tablet
		JSONObject o = one(msg(4, 4, 2, 0, 0, null), 5);
		// a1 and a2 encode each flag as 1 for true and 2 for false, so the expected values follow
		// whatever ScreenInfo reports.
		assertArgs(o, 2, ScreenInfo.isTV() ? 1 : 2, ScreenInfo.isTablet() ? 1 : 2);
		assertEquals(1, o.getJSONObject("d").getInt("f"));
		assertEquals("1.0", one(msg(4, 6, 3, 0, 0, null), 6).getJSONObject("d").getString("v"));
		assertArgs(one(msg(4, 14, 4, 0, 0, null), 10), 4, 1, 2);
		o = one(msg(4, 17, 5, 0, 0, null), 11);
		assertArgs(o, 5, 1, 0);
		JSONObject d = o.getJSONObject("d");
		// The 360dp by 640dp screen at xhdpi has a density factor of 2, so 360 dp becomes 720 px
		// and 640 dp becomes 1280 px.
		assertEquals(720, d.getInt("w"));
		assertEquals(1280, d.getInt("h"));
		assertEquals("60.0", d.getString("r"));
		// The three build fields are compared as one string so any mismatch shows all of them.
		assertEquals(Build.DEVICE + " " + Build.MANUFACTURER + " " + Build.MODEL, d.getString("d") + " " + d.getString("m") + " " + d.getString("mo"));
	}
	
	@Test
	public void alertAndToast() throws Exception
	{
		// Sub-command 2 builds the dialog from t, m, o and c; its reply (code 3) comes only once
		// the dialog is answered.
		msg(4, 2, 7, 0, 0, "{\"t\":\"Quit\",\"m\":\"Leave the game?\",\"o\":\"Yes\",\"c\":\"No\"}");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quit", shadowOf(d).getTitle());
		assertEquals("Leave the game?", shadowOf(d).getMessage());
		assertEquals("Yes", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("No", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertArgs(one(answered(AlertDialog.BUTTON_POSITIVE), 3), 7, 1, 0);
		msg(4, 2, 8, 0, 0, "{\"t\":\"Quit\",\"o\":\"Yes\",\"c\":\"No\"}");
		// The negative button reports a1 2, and m may be left out of the payload.
		assertArgs(one(answered(AlertDialog.BUTTON_NEGATIVE), 3), 8, 2, 0);
		msg(4, 2, 9, 0, 0, "{\"t\":\"Quit\",\"o\":\"Yes\",\"c\":\"No\"}");
		// Cancelling the dialog without pressing a button answers like the negative button, with
		// a1 2.
		ShadowDialog.getLatestDialog().cancel();
		settle();
		assertArgs(one(replies(), 3), 9, 2, 0);
		// Sub-command 5 shows t as a toast and sends no reply.
		assertTrue(msg(4, 5, 10, 0, 0, "{\"t\":\"Saved\"}").isEmpty());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void notifications() throws Exception
	{
		ShadowAlarmManager am = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		// a1 and a2 are in seconds: a delay and a repeat interval. This first schedule exists only
		// to be replaced by the next one.
		msg(4, 8, 0, 60, 60, "{\"p\":\"old\"}");
		// before and after bracket the call, so the trigger time can be checked without knowing
		// the exact moment of scheduling.
		long before = System.currentTimeMillis();
		assertTrue(msg(4, 8, 0, 2592000, 86400, "{\"p\":\"gift\",\"t\":\"Daily gift\",\"d\":\"Come back\"}").isEmpty());
		long after = System.currentTimeMillis();
		// the second schedule replaces the first; 30 days ahead, daily
		assertEquals(1, am.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm a = am.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC, a.type);
		// 2592000 s is 2592000000 ms, so subtracting it gives back the moment of scheduling, which
		// must fall between before and after.
		long due = a.triggerAtTime - 2592000000L;
		assertTrue(a.triggerAtTime + " from " + before, due >= before && due <= after);
		// The a2 of 86400 s becomes a repeat interval of 86400000 ms.
		assertEquals(86400000L, a.interval);
		// The alarm is fired by hand: the receiver gets the intent saved in the alarm's
		// PendingIntent.
		new NotificationReceiver().onReceive(act.getApplicationContext(), shadowOf(a.operation).getSavedIntent());
		Notification n = shadowOf(nm).getNotification(12);
		assertEquals(R.drawable.not_i, n.getSmallIcon().getResId());
		// Tapping the notification opens GameNativeActivity, with the p payload passed as the sprm
		// extra.
		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GameNativeActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("gift", launch.getStringExtra("sprm"));
		// The custom content view is inflated so its title and text views can be read; they show
		// the t and d fields.
		View v = n.contentView.apply(act, null);
		assertEquals("Daily gift", ((TextView) v.findViewById(com.dorbebex.anative.R.id.notification_title)).getText().toString());
		assertEquals("Come back", ((TextView) v.findViewById(com.dorbebex.anative.R.id.notification_text)).getText().toString());
		// Sub-command 9 removes the alarm and every posted notification.
		msg(4, 9, 0, 0, 0, null);
		assertTrue(am.getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(nm).size());
	}
	
	@Test
	public void onDemandAssets() throws Exception
	{
		// Sub-command 11 fails at once with a single code-8 reply whose d holds the error text;
		// sub-command 12 sends no reply.
		List<JSONObject> l = msg(4, 11, 21, 1, 0, "{}");
		assertEquals(1, l.size());
		assertArgs(one(l, 8), 21, 0, 0);
		assertEquals("{\"e\":\"Stub error\"}", l.get(0).getJSONObject("d").toString());
		assertTrue(msg(4, 12, 22, 1, 0, "{}").isEmpty());
	}
	
	@Test
	public void facebookLogin() throws Exception
	{
		// Before any login, sub-command 2 answers with a1 5.
		assertArgs(fb(msg(4, 13, 0, 2, 0, null), 5), 0, 5, 0);
		// no login without UI; a cancelled dialog fails with no error text
		assertTrue(fb(msg(4, 13, 0, 3, 1, "{}"), 2).isNull("d"));
		msg(4, 13, 0, 3, 1, "{\"f\":1}");
		// Declining the login dialog fails it with a2 2 and no d.
		JSONObject o = fb(answered(AlertDialog.BUTTON_NEGATIVE), 2);
		assertArgs(o, 0, 2, 2);
		assertTrue(o.isNull("d"));
		msg(4, 13, 0, 3, 1, "{\"f\":1}");
		// Approving gives exactly two replies: the login result and the request list.
		List<JSONObject> l = answered(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, l.size());
		o = fb(l, 2);
		assertArgs(o, 0, 2, 1);
		// The token is read back from the SDK, so the check does not depend on its value. Because
		// toString() results are compared, key order is part of the check.
		assertEquals(new JSONObject().put("a", "2001").put("u", "1001").put("t", AccessToken.getCurrentAccessToken().getToken())
				.put("n", "Ada Player").put("h", "https://example.com/fb/1001.jpg")
				.put("p", new JSONArray("[\"public_profile\",\"user_friends\"]")).toString(), o.getJSONObject("d").toString());
		// The requests come back in order, each with an id.
		JSONArray req = fb(l, 6).getJSONObject("d").getJSONArray("l");
		assertEquals(2, req.length());
		assertEquals("5001", req.getJSONObject(0).getString("id"));
		assertEquals("5002", req.getJSONObject(1).getString("id"));
	}
	
	@Test
	public void facebookRequestAndShare() throws Exception
	{
		String req = "{\"m\":\"Help me!\",\"o\":\"Lives\",\"d\":\"life\",\"l\":[\"1003\"]}";
		JSONObject o = fb(msg(4, 13, 30, 1, 0, req), 1);
		// Without a session, sending a request fails with a2 2 and an error text in d.e.
		assertArgs(o, 30, 1, 2);
		assertEquals("{\"e\":\"not logged in\"}", o.getJSONObject("d").toString());
		fbLogin();
		// a token other than the current one ("t") is not logged in
		assertArgs(fb(msg(4, 13, 40, 1, 0, "{\"m\":\"Hi\",\"t\":\"stale\"}"), 1), 40, 1, 2);
		msg(4, 13, 31, 1, 0, req);
		o = fb(answered(AlertDialog.BUTTON_POSITIVE), 1);
		assertArgs(o, 31, 1, 1);
		JSONArray sent = FacebookSdk.getData().getJSONArray("sentrequests");
		// The request id r is taken from the SDK's sentrequests record. The recipients 1002 and
		// 1004 leave out 1003, which is the one id in req's l.
		assertEquals(new JSONObject().put("r", sent.getJSONObject(0).getString("id")).put("l", new JSONArray("[\"1002\",\"1004\"]")).toString(),
				o.getJSONObject("d").toString());
		// no exclude list, at most two
		msg(4, 13, 32, 1, 0, "{\"m\":\"Hi\",\"f\":2}");
		// With f 2 and nothing excluded, the first two candidates, 1002 and 1003, are chosen.
		assertEquals("[\"1002\",\"1003\"]", fb(answered(AlertDialog.BUTTON_POSITIVE), 1).getJSONObject("d").getJSONArray("l").toString());
		msg(4, 13, 33, 1, 0, "{\"m\":\"Hi\"}");
		o = fb(answered(AlertDialog.BUTTON_NEGATIVE), 1);
		assertArgs(o, 33, 1, 2);
		// Declining the request dialog fails with an empty d, unlike the not-logged-in failure,
		// which carries e.
		assertEquals("{}", o.getJSONObject("d").toString());
		// Sub-command 4 shares the link u through a dialog whose positive button reads Share.
		msg(4, 13, 34, 4, 0, "{\"u\":\"https://example.com/game\",\"m\":\"Play with me\"}");
		assertEquals("Share", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertArgs(fb(answered(AlertDialog.BUTTON_POSITIVE), 4), 34, 4, 1);
		// The shared link is recorded as the first feed entry in the SDK data.
		assertEquals("https://example.com/game", FacebookSdk.getData().getJSONArray("feed").getJSONObject(0).getString("link"));
		msg(4, 13, 35, 4, 0, "{\"u\":\"https://example.com/game\"}");
		assertArgs(fb(answered(AlertDialog.BUTTON_NEGATIVE), 4), 35, 4, 2);
	}
	
	@Test
	public void facebookGraph() throws Exception
	{
		fbLogin();
		// Sub-commands 7, 8 and 9 send no reply. 7 deletes the listed requests, 8 posts
		// achievement a, and 9 posts a2 as a score.
		assertTrue(msg(4, 13, 0, 7, 0, "{\"l\":[\"5001\"]}").isEmpty());
		assertTrue(msg(4, 13, 0, 8, 0, "{\"a\":\"first_win\"}").isEmpty());
		assertTrue(msg(4, 13, 0, 9, 1234, "{}").isEmpty());
		JSONObject data = FacebookSdk.getData();
		assertEquals("[{\"achievement\":\"first_win\"}]", data.getJSONArray("achievements").toString());
		assertEquals("[{\"score\":1234}]", data.getJSONArray("scores").toString());
		// the deleted request is gone from the next login's list
		JSONArray req = fb(msg(4, 13, 0, 2, 0, null), 6).getJSONObject("d").getJSONArray("l");
		assertEquals(1, req.length());
		assertEquals("5002", req.getJSONObject(0).getString("id"));
		// After sub-command 3 with a2 0, the session is gone: sub-command 2 answers a1 5 again and
		// a request fails with a2 2.
		assertTrue(msg(4, 13, 0, 3, 0, "{}").isEmpty());
		assertArgs(fb(msg(4, 13, 0, 2, 0, null), 5), 0, 5, 0);
		assertArgs(fb(msg(4, 13, 36, 1, 0, "{\"m\":\"Hi\"}"), 1), 36, 1, 2);
	}
	
	@Test
	public void vibrate() throws Exception
	{
		Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		ShadowVibrator sv = shadowOf(v);
		// The vibrator is present throughout; amplitude control decides which duration is used.
		sv.setHasVibrator(true);
		sv.setHasAmplitudeControl(false);
		// Without amplitude control the v value of 120 ms is used. With it, a1 (200) is the
		// duration and a2 (50) the amplitude.
		msg(4, 16, 0, 200, 50, "{\"v\":120}");
		assertEquals(120, sv.getMilliseconds());
		sv.setHasAmplitudeControl(true);
		msg(4, 16, 0, 200, 50, "{\"v\":120}");
		assertEquals(200, sv.getMilliseconds());
		// with amplitude control a zero amplitude does not vibrate
		msg(4, 16, 0, 300, 0, "{\"v\":120}");
		// The duration still reads 200, showing that the 300 ms call with amplitude 0 did nothing.
		assertEquals(200, sv.getMilliseconds());
	}
}
