/*
 * Tests GameLib, component 1, against seeded player, leaderboard, achievement, saved game, match
 * and invitation data. Cases sign in first where needed, send commands through gl and read replies
 * by code. check asserts the echoed request id r and a1, where most replies use 1 for success and
 * 2 for failure, and data returns the d payload. match and ids flatten replies into short strings,
 * so one equality covers a whole list or match. Pickers and game screens show up as activities
 * started for result, with their request codes.
 */
package com.dorbebex.gamenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** GameLib (component 1) against the Play Games stand-in seeded from console.json. */
public class GameLibTest extends AppTestBase
{
	/**
	 * a2 is always 0; match creation needs it and calls msg directly.
	 */
	private List<JSONObject> gl(int c, int r, int a1, String json)
	{
		return msg(1, c, r, a1, 0, json);
	}
	
	private void signIn()
	{
		// Init login, then login, which must answer with exactly one reply 1.
		gl(1, 0, 0, null);
		one(gl(2, 0, 0, null), 1);
	}
	
	private static void check(JSONObject reply, int r, int a1)
	{
		assertEquals(reply.toString(), r, reply.optInt("r"));
		assertEquals(reply.toString(), a1, reply.optInt("a1"));
	}
	
	/** Checks reply code c and returns its data. */
	private static JSONObject data(List<JSONObject> list, int c, int r, int a1)
	{
		JSONObject o = one(list, c);
		check(o, r, a1);
		return o.optJSONObject("d");
	}
	
	private static String b64(String s)
	{
		// NO_WRAP keeps the text on one line, so it fits inside the quoted JSON built below.
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}
	
	/** A match as "player:status ... cp player:status s<match status> hd<has data>". */
	private static String match(JSONObject m)
	{
		StringBuilder b = new StringBuilder();
		JSONArray p = m.optJSONArray("p");
		for (int i = 0; i < p.length(); i++)
		{
			b.append(p.optJSONObject(i).opt("i")).append(':').append(p.optJSONObject(i).optInt("s")).append(' ');
		}
		JSONObject cp = m.optJSONObject("cp");
		// A participant with no id prints null, as the current participant of a finished match
		// does, for example "p1:1 p2:1 cp null:6 s3 hd1".
		return b.append("cp ").append(cp.opt("i")).append(':').append(cp.optInt("s")).append(" s").append(m.optInt("s"))
				.append(" hd").append(m.optInt("hd")).toString();
	}
	
	private String gameData(String id)
	{
		JSONObject d = data(gl(6, 3, 0, "{'i':'" + id + "'}"), 5, 3, 1);
		// d is JSON null for a match with no data; otherwise it is decoded from Base64.
		return d.isNull("d") ? null : new String(Base64.decode(d.optString("d"), Base64.DEFAULT));
	}
	
	private String ids(JSONArray a, String key)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.optJSONObject(i);
			// With a key, each entry prints as id:value, with null for a missing value; with no
			// key, ids are printed alone.
			b.append(o.optString("i")).append(key == null ? "" : ":" + o.opt(key)).append(' ');
		}
		return b.toString().trim();
	}
	
	@Test
	public void availability()
	{
		// Command 24 replies 23 with a1 1. Command 29 replies 28 with a1 2, while cloud storage is
		// off in the native config.
		check(one(gl(24, 5, 0, null), 23), 5, 1);
		assertFalse(act.getNativeConfig().enableCloudStorage);
		check(one(gl(29, 6, 0, null), 28), 6, 2);
	}
	
	@Test
	public void signInAndOut()
	{
		check(one(gl(1, 0, 0, null), 1), 0, 3);
		// Login with a1 0 returns only the id and name, with no photo.
		assertEquals("{\"i\":\"alex\",\"n\":\"Alex\"}", data(gl(2, 0, 0, null), 1, 0, 1).toString());
		check(one(set("progress", "alex", 0, 7, "x"), 27), 7, 1);
		// Sign-out (23) sends no reply. A save after it fails with a1 2, and a load gets no reply
		// at all.
		assertTrue(gl(23, 8, 0, null).isEmpty());
		check(one(set("progress", "alex", 0, 9, "x"), 27), 9, 2);
		assertTrue(gl(26, 10, 0, "{'n':'progress','i':'alex'}").isEmpty());
	}
	
	@Test
	public void loginBeforeInitIsReplayedWithPhoto()
	{
		// A login before init is held with no reply. Each init login then replays it, and a1 1 or
		// 2 adds a non-empty Base64 photo p.
		assertTrue(gl(2, 0, 0, null).isEmpty());
		for (int size = 1; size <= 2; size++)
		{
			JSONObject d = data(gl(1, 0, size, null), 1, 0, 1);
			assertEquals("alex", d.optString("i"));
			assertTrue(Base64.decode(d.optString("p"), Base64.DEFAULT).length > 0);
		}
	}
	
	@Test
	public void leaderboards()
	{
		String hs = "{'l':'lb_high_score'}";
		gl(18, 1, 0, hs);
		// Showing a leaderboard before sign-in starts nothing.
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		signIn();
		// score reads reply 19 as "score rank"; the player starts with no score.
		assertEquals("0 0", score(gl(17, 2, 0, hs), 2));
		assertTrue(gl(16, 3, 0, "{'l':'lb_high_score','s':2000}").isEmpty());
		assertEquals("2000 2", score(gl(17, 4, 0, hs), 4));
		// a1 1 selects another ranking, where the same 2000 ranks 1 instead of 2.
		assertEquals("2000 1", score(gl(17, 5, 1, hs), 5));
		// Command 21 reports a best of 1500, not the player's own 2000.
		assertEquals(1500, data(gl(21, 6, 0, hs), 21, 6, 1).optLong("s"));
		gl(18, 7, 0, hs);
		IntentForResult shown = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(20000, shown.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", shown.intent.getAction());
		assertEquals("lb_high_score", shown.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
	}
	
	private static String score(List<JSONObject> list, int r)
	{
		JSONObject d = data(list, 19, r, 1);
		return d.optLong("s") + " " + d.optLong("r");
	}
	
	@Test
	public void friendsBestFallsBackToPublicAndFailsOnUnknownBoard()
	{
		signIn();
		assertEquals(1500, data(gl(21, 1, 0, "{'l':'lb_high_score'}"), 21, 1, 1).optLong("s"));
		// The second board also answers with a best score. An unknown board fails both command 21
		// and the score query 17.
		assertEquals(420, data(gl(21, 2, 0, "{'l':'lb_speedrun'}"), 21, 2, 1).optLong("s"));
		check(one(gl(21, 3, 0, "{'l':'lb_none'}"), 21), 3, 2);
		check(one(gl(17, 4, 0, "{'l':'lb_none'}"), 19), 4, 2);
	}
	
	private String achievements(int r)
	{
		return ids(data(gl(19, r, 0, null), 20, r, 1).optJSONArray("l"), "p");
	}
	
	@Test
	public void achievements()
	{
		// Before sign-in, the list (19) and the achievements screen (22) fail with a1 2, and no
		// activity starts.
		check(one(gl(19, 1, 0, null), 20), 1, 2);
		check(one(gl(22, 2, 0, null), 29), 2, 2);
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		signIn();
		// A report right after sign-in fails; the same report succeeds once the list has been
		// fetched at r 4.
		check(one(gl(20, 3, 0, "{'a':'ach_first_win','p':100}"), 22), 3, 2);
		// Each entry is id:p, where p is progress on the same 0 to 100 scale that command 20
		// reports with.
		assertEquals("ach_first_win:0 ach_veteran:100 ach_hidden_boss:0 ach_collector:40 ach_secret:37", achievements(4));
		check(one(gl(20, 5, 0, "{'a':'ach_first_win','p':100}"), 22), 5, 1);
		check(one(gl(20, 6, 0, "{'a':'ach_collector','p':55}"), 22), 6, 1);
		check(one(gl(20, 7, 0, "{'a':'ach_secret','p':100}"), 22), 7, 1);
		assertEquals("ach_first_win:100 ach_veteran:100 ach_hidden_boss:0 ach_collector:55 ach_secret:100", achievements(8));
		check(one(gl(22, 9, 0, null), 29), 9, 1);
		IntentForResult shown = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(30000, shown.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		// Events (30): the stand-in's counter has no public reader, so only the absence of a reply is checked.
		assertTrue(gl(30, 10, 2, "{'n':'ev_win'}").isEmpty());
	}
	
	@Test
	public void achievementReportRules()
	{
		signIn();
		achievements(1);
		// A hidden achievement rejects a partial report, and an unknown id fails.
		check(one(gl(20, 2, 0, "{'a':'ach_hidden_boss','p':99}"), 22), 2, 2);
		check(one(gl(20, 3, 0, "{'a':'ach_none','p':100}"), 22), 3, 2);
		check(one(gl(20, 4, 0, "{'a':'ach_collector','p':70}"), 22), 4, 1);
		// A lower report still succeeds but leaves progress at 70, as the list below shows.
		check(one(gl(20, 5, 0, "{'a':'ach_collector','p':30}"), 22), 5, 1);
		// a percentage of an 8-step achievement: 75 sets 6 steps
		check(one(gl(20, 6, 0, "{'a':'ach_secret','p':75}"), 22), 6, 1);
		assertEquals("ach_first_win:0 ach_veteran:100 ach_hidden_boss:0 ach_collector:70 ach_secret:75", achievements(7));
	}
	
	private JSONObject get(String name, String user)
	{
		return data(gl(26, 0, 0, "{'n':'" + name + "','i':'" + user + "'}"), 25, 0, 1);
	}
	
	private List<JSONObject> set(String name, String user, int resolve, int r, String save)
	{
		// Command 27 puts resolve in a1; the JSON gives the slot, the user and the save text.
		return gl(27, r, resolve, "{'n':'" + name + "','u':'" + user + "','s':'" + save + "'}");
	}
	
	@Test
	public void savedGames()
	{
		signIn();
		JSONObject d = get("progress", "alex");
		assertEquals("progress alex {\"level\":3}", d.optString("n") + " " + d.optString("i") + " " + d.optString("s"));
		check(one(set("progress", "alex", 0, 7, "{\"level\":9}"), 27), 7, 1);
		assertEquals("{\"level\":9}", get("progress", "alex").optString("s"));
		// A slot with no save returns data without s.
		assertFalse(get("fresh", "alex").has("s"));
	}
	
	@Test
	public void conflictReportedAndResolved()
	{
		signIn();
		String both = "backup [\"{\\\"level\\\":5}\",\"{\\\"level\\\":4}\"]";
		// Loading a slot in conflict replies 26 with a1 0, with both versions in l, instead of
		// reply 25.
		JSONObject d = data(gl(26, 0, 0, "{'n':'backup','i':'alex'}"), 26, 0, 0);
		assertEquals(both, d.optString("n") + " " + d.optJSONArray("l"));
		// A plain save over the conflict fails and repeats the conflict reply.
		List<JSONObject> plain = set("backup", "alex", 0, 1, "{\"level\":6}");
		check(one(plain, 27), 1, 2);
		d = data(plain, 26, 0, 0);
		assertEquals(both, d.optString("n") + " " + d.optJSONArray("l"));
		// With resolve 1, the save replaces both versions. A second resolving save, with no
		// conflict left, fails and changes nothing.
		check(one(set("backup", "alex", 1, 2, "{\"level\":6}"), 27), 2, 1);
		assertEquals("{\"level\":6}", get("backup", "alex").optString("s"));
		check(one(set("backup", "alex", 1, 3, "{\"level\":7}"), 27), 3, 2);
		assertEquals("{\"level\":6}", get("backup", "alex").optString("s"));
	}
	
	@Test
	public void savedGamesCheckTheUser()
	{
		check(one(set("progress", "alex", 0, 1, "x"), 27), 1, 2);
		signIn();
		// A load for a user other than the signed-in one gets no reply. A save for that user
		// fails, and the signed-in player's save is left untouched.
		assertTrue(gl(26, 0, 0, "{'n':'progress','i':'blake'}").isEmpty());
		check(one(set("progress", "blake", 0, 2, "x"), 27), 2, 2);
		assertEquals("{\"level\":3}", get("progress", "alex").optString("s"));
	}
	
	@Test
	public void playerInfo()
	{
		signIn();
		// Command 5 with a1 0 returns names without photos. With a1 2, the asked order is kept and
		// p is present for the first and third ids but not the second.
		JSONObject d = data(gl(5, 4, 0, "{'i':['blake','casey']}"), 4, 4, 1);
		assertEquals("blake:Blake casey:Casey", ids(d.optJSONArray("u"), "n"));
		assertEquals("blake:null casey:null", ids(d.optJSONArray("u"), "p"));
		d = data(gl(5, 5, 2, "{'i':['drew','casey','blake']}"), 4, 5, 1);
		JSONArray u = d.optJSONArray("u");
		assertEquals("drew casey blake", ids(u, null));
		assertEquals("true false true", u.optJSONObject(0).has("p") + " " + u.optJSONObject(1).has("p") + " " + u.optJSONObject(2).has("p"));
		// One unknown id fails the whole request.
		check(one(gl(5, 6, 0, "{'i':['blake','zed']}"), 4), 6, 2);
	}
	
	@Test
	public void turnBasedPlay()
	{
		signIn();
		// Command 4 replies 3 with the matches in m. The first has the signed-in player as current
		// participant; the second is finished and has no current participant.
		JSONArray m = data(gl(4, 2, 0, null), 3, 2, 1).optJSONArray("m");
		assertEquals("match_blake match_done", ids(m, null));
		JSONObject blake = m.optJSONObject(0);
		assertEquals("alex:1 blake:1 cp alex:1 s2 hd1", match(blake));
		assertEquals(1700000000, blake.optInt("cd"));
		assertEquals(1700000200, blake.optJSONObject("cp").optInt("lu"));
		assertEquals("alex:1 casey:1 cp null:6 s3 hd1", match(m.optJSONObject(1)));
		assertEquals("start", gameData("match_blake"));
		// a match that is not cached fails
		check(one(gl(6, 9, 0, "{'i':'match_none'}"), 5), 9, 2);
		check(one(gl(7, 10, 0, "{'g':'match_none','n':[0],'md':''}"), 6), 10, 2);
		check(one(gl(8, 11, 0, "{'g':'match_none','gd':'','p':[1]}"), 9), 11, 2);
		
		// A move with n [1] passes the turn, and reply 6 shows the other player as current. An
		// update reply 7 with a1 0 then shows the turn back with the signed-in player, and reply 6
		// comes first.
		List<JSONObject> moved = gl(7, 4, 0, "{'g':'match_blake','n':[1],'md':'" + b64("move") + "'}");
		assertEquals("alex:1 blake:1 cp blake:1 s2 hd1", match(data(moved, 6, 4, 1)));
		assertEquals("alex:1 blake:1 cp alex:1 s2 hd1", match(data(moved, 7, 0, 0)));
		assertEquals(6, moved.get(0).optInt("c"));
		assertEquals("move", gameData("match_blake"));
		check(one(gl(7, 5, 0, "{'g':'match_blake','n':[5],'md':''}"), 6), 5, 2);
		
		// Command 11 fails while the match is still running.
		check(one(gl(11, 6, 0, "{'g':'match_blake'}"), 14), 6, 2);
		// Finishing (8) stores the final data and leaves no current participant, with match status
		// 3.
		JSONObject ended = data(gl(8, 7, 0, "{'g':'match_blake','gd':'" + b64("fin") + "','p':[1,2]}"), 9, 7, 1);
		assertEquals("alex:1 blake:1 cp null:6 s3 hd1", match(ended));
		assertEquals("fin", gameData("match_blake"));
		
		// Command 11 on the finished match returns a new match with its own id, no data, and the
		// other player at status 2.
		JSONObject re = data(gl(11, 8, 0, "{'g':'match_blake'}"), 14, 8, 1);
		assertEquals("alex:1 blake:2 cp alex:1 s2 hd0", match(re));
		assertFalse("match_blake".equals(re.optString("i")));
		assertNull(gameData(re.optString("i")));
	}
	
	private IntentForResult create(int r, int min, int max, String json)
	{
		// Command 3 takes min and max players in a1 and a2, sends no reply and starts the picker
		// with request code 10000.
		assertTrue(msg(1, 3, r, min, max, json).isEmpty());
		IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(10000, picker.requestCode);
		assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", picker.intent.getAction());
		return picker;
	}
	
	private List<JSONObject> pick(IntentForResult picker, int result, Intent answer)
	{
		shadowOf(act).receiveResult(picker.intent, result, answer);
		settle();
		return replies();
	}
	
	private static Intent players(String... ids)
	{
		return new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<String>(Arrays.asList(ids)));
	}
	
	@Test
	public void createThroughPicker()
	{
		signIn();
		IntentForResult picker = create(1, 2, 4, "{'ids':['blake']}");
		// The picker gets min and max one lower than asked: 2 and 4 become 1 and 3.
		assertEquals(1, picker.intent.getIntExtra("min_players", -1));
		assertEquals(3, picker.intent.getIntExtra("max_players", -1));
		assertEquals(Arrays.asList("blake"), picker.intent.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS));
		// The chosen player joins with status 2, and reply 2 carries the new match.
		assertEquals("alex:1 casey:2 cp alex:1 s2 hd0", match(data(pick(picker, Activity.RESULT_OK, players("casey")), 2, 1, 1)));
		Intent auto = players().putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 1).putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 1);
		// With auto-match extras and no chosen players, the match holds only the signed-in player,
		// at match status 1.
		assertEquals("alex:1 cp alex:1 s1 hd0", match(data(pick(create(2, 2, 2, "{}"), Activity.RESULT_OK, auto), 2, 2, 1)));
		// An unknown chosen player fails with a1 2, and a cancelled picker answers with a1 3.
		check(one(pick(create(3, 2, 2, "{}"), Activity.RESULT_OK, players("zed")), 2), 3, 2);
		check(one(pick(create(4, 2, 2, "{}"), Activity.RESULT_CANCELED, null), 2), 4, 3);
	}
	
	@Test
	public void invitations()
	{
		signIn();
		// Accepting (a1 1) replies 13 with the match made from the invitation. Declining (a1 0)
		// succeeds with no data, and accepting after that fails.
		JSONObject d = data(gl(10, 1, 1, "{'i':'inv_drew'}"), 13, 1, 1);
		assertEquals("match_drew drew:1 alex:1 cp alex:1 s2 hd1", d.optString("i") + " " + match(d));
		assertNull(data(gl(10, 2, 0, "{'i':'inv_casey'}"), 13, 2, 1));
		check(one(gl(10, 3, 1, "{'i':'inv_casey'}"), 13), 3, 2);
		assertEquals("match_blake match_drew match_done", ids(data(gl(4, 4, 0, null), 3, 4, 1).optJSONArray("m"), null));
	}
}
