/*
 * Every entry point reads and changes the same static maps, so every client in the process sees
 * one shared server, whose state lasts until the next reset. Each call does its work at once on
 * the calling thread and wraps the finished answer in a PendingResult, whereas the service sends
 * requests over the network and may answer later. Calls such as unlock, submitScore and increment
 * change the maps directly and return nothing. When the turn passes to another participant, the
 * stub moves for that participant itself, so a whole match can be played on one device.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games services (a game server with sign-in, not available here): the
 * entry points and a plain in-memory server behind them. reset() (run whenever a GoogleApiClient is
 * built) seeds it from console.json beside this file, which stands for the game's console. Calls on
 * a client that is not connected fail with STATUS_CLIENT_RECONNECT_REQUIRED.
 */
public final class Games {
	public static final String EXTRA_PLAYER_IDS = "players";
	public static final Players Players = new PlayersImpl();
	public static final Achievements Achievements = new AchievementsImpl();
	public static final Leaderboards Leaderboards = new LeaderboardsImpl();
	public static final Snapshots Snapshots = new SnapshotsImpl();
	public static final TurnBasedMultiplayer TurnBasedMultiplayer = new MatchesImpl();
	public static final Events Events = new EventsImpl();

	private static final int OK = GamesStatusCodes.STATUS_OK, ERROR = GamesStatusCodes.STATUS_INTERNAL_ERROR,
			BAD_STATE = GamesStatusCodes.STATUS_MATCH_ERROR_INVALID_MATCH_STATE;
	/**
	 * Every player with an image shares this one classpath Uri, which only the stub ImageManager
	 * can open; the service gives each player their own image Uris.
	 */
	private static final Uri ICON = Uri.parse("classpath:/com/google/android/gms/games/icon.png");

	private static String me;
	private static Map<String, Pl> players;
	private static Map<String, Ach> achievements;
	private static Map<String, Map<String, Long>> boards;
	private static Map<String, Save> saves;
	private static Map<String, Match> matches;
	private static Map<String, Integer> events;
	private static GoogleApiClient listenerClient;
	private static OnTurnBasedMatchUpdateReceivedListener listener;
	private static int nextId;

	public static synchronized void reset() {
		try (InputStream in = Games.class.getResourceAsStream("console.json")) {
			JSONObject c = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			me = c.getString("me");
			players = new LinkedHashMap<String, Pl>();
			JSONArray a = c.getJSONArray("players");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				players.put(o.getString("id"), new Pl(o.getString("id"), o.getString("name"), o.optBoolean("icon"), o.optBoolean("friend")));
			}
			achievements = new LinkedHashMap<String, Ach>();
			a = c.getJSONArray("achievements");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				achievements.put(o.getString("id"), new Ach(o.getString("id"), o.getInt("type"), o.getInt("state"), o.optInt("steps"), o.optInt("total")));
			}
			boards = new HashMap<String, Map<String, Long>>();
			JSONObject lb = c.getJSONObject("leaderboards");
			for (Iterator<String> it = lb.keys(); it.hasNext();) {
				String id = it.next();
				JSONObject o = lb.getJSONObject(id);
				Map<String, Long> scores = new HashMap<String, Long>();
				for (Iterator<String> k = o.keys(); k.hasNext();) {
					String p = k.next();
					scores.put(p, o.getLong(p));
				}
				boards.put(id, scores);
			}
			saves = new HashMap<String, Save>();
			JSONObject sg = c.getJSONObject("savedGames");
			for (Iterator<String> it = sg.keys(); it.hasNext();) {
				String name = it.next();
				JSONObject o = sg.getJSONObject(name);
				Save s = new Save();
				s.data = bytes(o.getString("data"));
				s.modified = o.getLong("modified");
				if (o.has("conflict")) {
					s.conflict = bytes(o.getString("conflict"));
					s.conflictId = name + "-conflict";
				}
				saves.put(name, s);
			}
			matches = new LinkedHashMap<String, Match>();
			a = c.getJSONArray("matches");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				String invitation = o.optString("invitation", null), turn = o.optString("turn", null), pending = null;
				JSONArray ids = o.getJSONArray("players");
				ArrayList<Participant> parts = new ArrayList<Participant>();
				for (int k = 0; k < ids.length(); k++) {
					String pid = "p_" + (k + 1);
					boolean invited = invitation != null && ids.getString(k).equals(me);
					parts.add(new Pt(pid, players.get(ids.getString(k)), invited ? Participant.STATUS_INVITED : Participant.STATUS_JOINED));
					if (ids.getString(k).equals(turn)) pending = pid;
				}
				matches.put(o.getString("id"), new Match(o.getString("id"), o.getInt("status"), bytes(o.getString("data")), parts, pending, 0,
						invitation, o.getLong("created"), o.getLong("updated")));
			}
			events = new HashMap<String, Integer>();
			listener = null;
			listenerClient = null;
			nextId = 0;
		} catch (Exception e) {
			throw new IllegalStateException("console.json", e);
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static boolean off(GoogleApiClient c) {
		return c == null || !c.isConnected();
	}

	@SuppressWarnings("unchecked")
	private static <R extends Result> PendingResult<R> answer(int code, Object value) {
		return new PendingResult<R>((R) new Res(code, value));
	}

	private static <R extends Result> PendingResult<R> offline() {
		return answer(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null);
	}

	/** One result type answering every call; value holds the call's payload. */
	private static final class Res implements Players.LoadPlayersResult, Achievements.LoadAchievementsResult,
			Leaderboards.LoadPlayerScoreResult, Leaderboards.LoadScoresResult, TurnBasedMultiplayer.InitiateMatchResult,
			TurnBasedMultiplayer.UpdateMatchResult, TurnBasedMultiplayer.LoadMatchesResult, Snapshots.OpenSnapshotResult,
			Snapshots.CommitSnapshotResult {
		final Status status;
		final Object value;
		Snapshot conflicting;
		String conflictId;

		Res(int code, Object value) {
			status = new Status(code);
			this.value = value;
		}

		public Status getStatus() { return status; }
		public PlayerBuffer getPlayers() { return (PlayerBuffer) value; }
		public AchievementBuffer getAchievements() { return (AchievementBuffer) value; }
		public LeaderboardScore getScore() { return (LeaderboardScore) value; }
		public LeaderboardScoreBuffer getScores() { return (LeaderboardScoreBuffer) value; }
		public TurnBasedMatch getMatch() { return (TurnBasedMatch) value; }
		public LoadMatchesResponse getMatches() { return (LoadMatchesResponse) value; }
		public Snapshot getSnapshot() { return (Snapshot) value; }
		public Snapshot getConflictingSnapshot() { return conflicting; }
		public String getConflictId() { return conflictId; }
	}

	private static final class Pl implements Player {
		final String id, name;
		final boolean icon, friend;

		Pl(String id, String name, boolean icon, boolean friend) {
			this.id = id;
			this.name = name;
			this.icon = icon;
			this.friend = friend;
		}

		public String getPlayerId() { return id; }
		public String getDisplayName() { return name; }
		public boolean hasIconImage() { return icon; }
		public Uri getIconImageUri() { return icon ? ICON : null; }
		public boolean hasHiResImage() { return icon; }
		public Uri getHiResImageUri() { return icon ? ICON : null; }
	}

	private static final class PlayersImpl implements Players {
		public Player getCurrentPlayer(GoogleApiClient c) {
			return off(c) ? null : players.get(me);
		}

		public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient c, String playerId) {
			if (off(c)) return offline();
			Player p = players.get(playerId);
			return p == null ? answer(ERROR, null) : answer(OK, new PlayerBuffer(Collections.singletonList(p)));
		}
	}

	private static final class Ach implements Achievement {
		final String id;
		final int type, state, steps, total;

		Ach(String id, int type, int state, int steps, int total) {
			this.id = id;
			this.type = type;
			this.state = state;
			this.steps = steps;
			this.total = total;
		}

		Ach with(int state, int steps) {
			return new Ach(id, type, state, steps, total);
		}

		public String getAchievementId() { return id; }
		public int getType() { return type; }
		public int getState() { return state; }
		public int getCurrentSteps() { return steps; }
		public int getTotalSteps() { return total; }
	}

	private static final class AchievementsImpl implements Achievements {
		public PendingResult<LoadAchievementsResult> load(GoogleApiClient c, boolean forceReload) {
			return off(c) ? Games.<LoadAchievementsResult>offline() : answer(OK, new AchievementBuffer(new ArrayList<Achievement>(achievements.values())));
		}

		public void unlock(GoogleApiClient c, String id) {
			Ach a = achievements.get(id);
			if (!off(c) && a != null) achievements.put(id, a.with(Achievement.STATE_UNLOCKED, a.total));
		}

		public void reveal(GoogleApiClient c, String id) {
			Ach a = achievements.get(id);
			if (!off(c) && a != null && a.state == Achievement.STATE_HIDDEN) achievements.put(id, a.with(Achievement.STATE_REVEALED, a.steps));
		}

		/** Steps only grow; reaching the total unlocks. */
		public void setSteps(GoogleApiClient c, String id, int numSteps) {
			Ach a = achievements.get(id);
			if (off(c) || a == null || a.type != Achievement.TYPE_INCREMENTAL || a.state == Achievement.STATE_UNLOCKED || numSteps <= a.steps) return;
			int steps = Math.min(a.total, numSteps);
			achievements.put(id, a.with(steps == a.total ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, steps));
		}

		public Intent getAchievementsIntent(GoogleApiClient c) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	private static final class Sc implements LeaderboardScore {
		final Player holder;
		final long raw, rank;

		Sc(Player holder, long raw, long rank) {
			this.holder = holder;
			this.raw = raw;
			this.rank = rank;
		}

		public Player getScoreHolder() { return holder; }
		public long getRawScore() { return raw; }
		public long getRank() { return rank; }
	}

	/** Every score counts for every time span: the console's scores are all recent. */
	private static final class LeaderboardsImpl implements Leaderboards {
		public void submitScore(GoogleApiClient c, String leaderboardId, long score) {
			Map<String, Long> b = boards.get(leaderboardId);
			Long old = b == null ? null : b.get(me);
			// A new score replaces the player's stored score only when it is higher; the service
			// follows each leaderboard's sort order, where a lower score can be the better one.
			if (!off(c) && b != null && (old == null || score > old)) b.put(me, score);
		}

		/** The collection's scores, best first, ties sharing a rank; null for an unknown leaderboard. */
		private List<LeaderboardScore> ranked(String leaderboardId, int collection) {
			Map<String, Long> b = boards.get(leaderboardId);
			if (b == null) return null;
			List<Map.Entry<String, Long>> l = new ArrayList<Map.Entry<String, Long>>();
			for (Map.Entry<String, Long> e : b.entrySet()) {
				if (collection == LeaderboardVariant.COLLECTION_PUBLIC || e.getKey().equals(me) || players.get(e.getKey()).friend) l.add(e);
			}
			Collections.sort(l, (x, y) -> Long.compare(y.getValue(), x.getValue()));
			List<LeaderboardScore> res = new ArrayList<LeaderboardScore>();
			for (int i = 0; i < l.size(); i++) {
				long v = l.get(i).getValue();
				long rank = i > 0 && res.get(i - 1).getRawScore() == v ? res.get(i - 1).getRank() : i + 1;
				res.add(new Sc(players.get(l.get(i).getKey()), v, rank));
			}
			return res;
		}

		public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient c, String leaderboardId, int span, int collection) {
			List<LeaderboardScore> l = ranked(leaderboardId, collection);
			if (off(c)) return offline();
			if (l == null) return answer(ERROR, null);
			for (LeaderboardScore s : l) {
				if (s.getScoreHolder().getPlayerId().equals(me)) return answer(OK, s);
			}
			return answer(OK, null);
		}

		public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient c, String leaderboardId, int span, int collection, int maxResults) {
			List<LeaderboardScore> l = ranked(leaderboardId, collection);
			if (off(c)) return offline();
			// maxResults is not held to the service's range of 1 to 25; any count up to the number
			// of ranked scores is returned.
			return l == null ? answer(ERROR, null) : answer(OK, new LeaderboardScoreBuffer(l.subList(0, Math.min(maxResults, l.size()))));
		}

		public Intent getLeaderboardIntent(GoogleApiClient c, String leaderboardId, int timeSpan) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId)
					.putExtra("com.google.android.gms.games.LEADERBOARD_TIME_SPAN", timeSpan);
		}
	}

	/** A saved game on the server: its data, and a conflicting version if one is pending. */
	private static final class Save {
		byte[] data = new byte[0], conflict;
		String conflictId;
		long modified;
		int version;

		void store(byte[] d) {
			data = d;
			modified = Math.max(System.currentTimeMillis(), modified + 1);
			version++;
		}
	}

	/** An opened saved game: a local copy until committed. */
	private static final class Snap implements Snapshot, SnapshotContents, SnapshotMetadata {
		final String name;
		final long modified;
		final int version;
		volatile byte[] data;
		volatile boolean closed;

		Snap(String name, byte[] data, long modified, int version) {
			this.name = name;
			this.data = data.clone();
			this.modified = modified;
			this.version = version;
		}

		public SnapshotContents getSnapshotContents() { return this; }
		public SnapshotMetadata getMetadata() { return this; }
		public byte[] readFully() { return data.clone(); }
		public long getLastModifiedTimestamp() { return modified; }

		public boolean writeBytes(byte[] content) {
			data = content.clone();
			return true;
		}
	}

	private static final class SnapshotsImpl implements Snapshots {
		public PendingResult<OpenSnapshotResult> open(GoogleApiClient c, String fileName, boolean createIfNotFound) {
			synchronized (Games.class) {
				if (off(c)) return offline();
				Save s = saves.get(fileName);
				if (s == null && !createIfNotFound) return answer(ERROR, null);
				if (s == null) saves.put(fileName, s = new Save());
				Snap sn = new Snap(fileName, s.data, s.modified, s.version);
				if (s.conflictId == null) return answer(OK, sn);
				Res r = new Res(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, sn);
				r.conflicting = new Snap(fileName, s.conflict, s.modified, s.version);
				r.conflictId = s.conflictId;
				return new PendingResult<OpenSnapshotResult>(r);
			}
		}

		/**
		 * A snapshot opened before another commit does not overwrite it: it becomes the conflicting
		 * version.
		 */
		public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient c, Snapshot snapshot, SnapshotMetadataChange change) {
			synchronized (Games.class) {
				Snap sn = (Snap) snapshot;
				Save s = saves.get(sn.name);
				if (off(c)) return offline();
				if (s == null || sn.closed) return answer(ERROR, null);
				if (sn.version == s.version) {
					s.store(sn.data);
				} else {
					s.conflict = sn.data;
					s.conflictId = sn.name + "-conflict-" + (++nextId);
				}
				return answer(OK, null);
			}
		}

		/** A discarded snapshot can no longer be committed. */
		public void discardAndClose(GoogleApiClient c, Snapshot snapshot) {
			((Snap) snapshot).closed = true;
		}

		public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient c, String conflictId, Snapshot snapshot) {
			synchronized (Games.class) {
				Snap sn = (Snap) snapshot;
				Save s = saves.get(sn.name);
				if (off(c)) return offline();
				if (s == null || !conflictId.equals(s.conflictId)) return answer(ERROR, null);
				s.store(sn.data);
				s.conflict = null;
				s.conflictId = null;
				return answer(OK, new Snap(sn.name, s.data, s.modified, s.version));
			}
		}
	}

	private static final class EventsImpl implements Events {
		public void increment(GoogleApiClient c, String eventId, int incrementAmount) {
			Integer n = events.get(eventId);
			if (!off(c)) events.put(eventId, (n == null ? 0 : n) + incrementAmount);
		}
	}

	private static final class Pt implements Participant {
		final String id;
		final Player player;
		final int status;

		Pt(String id, Player player, int status) {
			this.id = id;
			this.player = player;
			this.status = status;
		}

		public String getParticipantId() { return id; }
		public Player getPlayer() { return player; }
		public int getStatus() { return status; }
	}

	/** A match as it stands; every change makes a new Match. */
	private static final class Match implements TurnBasedMatch {
		final String id, pending, invitation;
		final int status, autoSlots;
		final byte[] data;
		final ArrayList<Participant> parts;
		final long created, updated;

		Match(String id, int status, byte[] data, ArrayList<Participant> parts, String pending, int autoSlots, String invitation, long created, long updated) {
			this.id = id;
			this.status = status;
			this.data = data;
			this.parts = parts;
			this.pending = pending;
			this.autoSlots = autoSlots;
			this.invitation = invitation;
			this.created = created;
			this.updated = updated;
		}

		/** The next state of this match; an open invitation ends with any change. */
		Match next(int status, byte[] data, ArrayList<Participant> parts, String pending, int autoSlots) {
			return new Match(id, status, data, parts, pending, autoSlots, null, created, Math.max(System.currentTimeMillis(), updated + 1));
		}

		/** The participants with one participant's status changed. */
		ArrayList<Participant> with(String participantId, int status) {
			ArrayList<Participant> l = new ArrayList<Participant>();
			for (Participant p : parts) l.add(p.getParticipantId().equals(participantId) ? new Pt(participantId, p.getPlayer(), status) : p);
			return l;
		}

		public String getMatchId() { return id; }
		public int getStatus() { return status; }
		public byte[] getData() { return data == null ? null : data.clone(); }
		public ArrayList<Participant> getParticipants() { return new ArrayList<Participant>(parts); }
		public String getPendingParticipantId() { return pending; }
		public long getCreationTimestamp() { return created; }
		public long getLastUpdatedTimestamp() { return updated; }

		public Participant getParticipant(String participantId) {
			for (Participant p : parts) if (p.getParticipantId().equals(participantId)) return p;
			return null;
		}

		public String getParticipantId(String playerId) {
			for (Participant p : parts) if (p.getPlayer().getPlayerId().equals(playerId)) return p.getParticipantId();
			return null;
		}

		boolean isMyTurn() {
			return status <= MATCH_STATUS_ACTIVE && pending != null && pending.equals(getParticipantId(me));
		}
	}

	private static final class MatchesImpl implements TurnBasedMultiplayer {
		public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient c, int[] matchTurnStatuses) {
			if (off(c)) return offline();
			boolean[] want = new boolean[4];
			for (int s : matchTurnStatuses) want[s] = true;
			List<TurnBasedMatch> mine = new ArrayList<TurnBasedMatch>(), theirs = new ArrayList<TurnBasedMatch>(), done = new ArrayList<TurnBasedMatch>();
			for (Match m : matches.values()) {
				Participant p = m.getParticipant(m.getParticipantId(me));
				// Matches where the signed-in player is still only invited are skipped, so asking
				// for the invited turn status returns nothing; the service reports such
				// invitations separately.
				if (p == null || p.getStatus() != Participant.STATUS_JOINED) continue;
				if (m.status > TurnBasedMatch.MATCH_STATUS_ACTIVE) {
					if (want[3]) done.add(m);
				} else if (m.isMyTurn()) {
					if (want[1]) mine.add(m);
				} else if (want[2]) {
					theirs.add(m);
				}
			}
			return answer(OK, new LoadMatchesResponse(new TurnBasedMatchBuffer(mine), new TurnBasedMatchBuffer(theirs), new TurnBasedMatchBuffer(done)));
		}

		/** The signed-in player joins and has the first turn; the invited players are invited. */
		public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient c, TurnBasedMatchConfig config) {
			if (off(c)) return offline();
			ArrayList<Participant> parts = new ArrayList<Participant>();
			parts.add(new Pt("p_1", players.get(me), Participant.STATUS_JOINED));
			for (String id : config.getInvitedPlayerIds()) {
				if (!players.containsKey(id) || id.equals(me)) return answer(ERROR, null);
				parts.add(new Pt("p_" + (parts.size() + 1), players.get(id), Participant.STATUS_INVITED));
			}
			Bundle b = config.getAutoMatchCriteria();
			int auto = b == null ? 0 : b.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS);
			if (parts.size() + auto < 2) return answer(ERROR, null);
			long now = System.currentTimeMillis();
			Match m = new Match("match_" + (++nextId), auto > 0 ? TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING : TurnBasedMatch.MATCH_STATUS_ACTIVE,
					null, parts, "p_1", auto, null, now, now);
			matches.put(m.id, m);
			return answer(OK, m);
		}

		private Match invitation(String invitationId) {
			for (Match m : matches.values()) if (invitationId.equals(m.invitation)) return m;
			return null;
		}

		public PendingResult<InitiateMatchResult> acceptInvitation(GoogleApiClient c, String invitationId) {
			if (off(c)) return offline();
			Match m = invitation(invitationId);
			if (m == null) return answer(ERROR, null);
			m = m.next(m.status, m.data, m.with(m.getParticipantId(me), Participant.STATUS_JOINED), m.pending, m.autoSlots);
			matches.put(m.id, m);
			return answer(OK, m);
		}

		public void declineInvitation(GoogleApiClient c, String invitationId) {
			Match m = invitation(invitationId);
			if (off(c) || m == null) return;
			matches.put(m.id, m.next(TurnBasedMatch.MATCH_STATUS_CANCELED, m.data, m.with(m.getParticipantId(me), Participant.STATUS_DECLINED), null, 0));
		}

		/** A null pending participant fills an auto-match slot with a player not yet in the match. */
		public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient c, String matchId, byte[] matchData, String pendingParticipantId) {
			if (off(c)) return offline();
			Match m = matches.get(matchId);
			if (m == null) return answer(ERROR, null);
			if (!m.isMyTurn()) return answer(BAD_STATE, null);
			ArrayList<Participant> parts = m.parts;
			int auto = m.autoSlots;
			String pending = pendingParticipantId;
			if (pending == null) {
				Player p = null;
				// Auto-match slots are filled from the console's own players, in their listed
				// order, rather than from players the service finds.
				for (Player q : players.values()) if (p == null && auto > 0 && m.getParticipantId(q.getPlayerId()) == null) p = q;
				if (p == null) return answer(BAD_STATE, null);
				parts = new ArrayList<Participant>(parts);
				pending = "p_" + (parts.size() + 1);
				parts.add(new Pt(pending, p, Participant.STATUS_JOINED));
				auto--;
			} else if (m.getParticipant(pending) == null || m.getParticipant(pending).getStatus() > Participant.STATUS_JOINED) {
				return answer(ERROR, null);
			}
			Match n = m.next(auto > 0 ? TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING : TurnBasedMatch.MATCH_STATUS_ACTIVE,
					matchData == null ? null : matchData.clone(), parts, pending, auto);
			matches.put(n.id, n);
			if (!n.isMyTurn()) playBack(n);
			return answer(OK, n);
		}

		/**
		 * The other player takes their turn, keeping the data and passing back to the signed-in
		 * player, unless the match changed meanwhile. Posted twice so that it comes after the
		 * result of the turn that led to it.
		 */
		private void playBack(final Match n) {
			final Handler h = new Handler(Looper.getMainLooper());
			h.post(() -> h.post(() -> {
				if (matches.get(n.id) != n) return;
				Match m = n.next(n.status, n.data, n.with(n.pending, Participant.STATUS_JOINED), n.getParticipantId(me), n.autoSlots);
				matches.put(m.id, m);
				if (listener != null && listenerClient.isConnected()) listener.onTurnBasedMatchReceived(m);
			}));
		}

		public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient c, String matchId, byte[] matchData, List<ParticipantResult> results) {
			if (off(c)) return offline();
			Match m = matches.get(matchId);
			if (m == null) return answer(ERROR, null);
			if (!m.isMyTurn()) return answer(BAD_STATE, null);
			for (ParticipantResult r : results) if (m.getParticipant(r.getParticipantId()) == null) return answer(ERROR, null);
			// The participant results are only checked for known participant ids and then dropped;
			// the service stores them with the finished match.
			Match n = m.next(TurnBasedMatch.MATCH_STATUS_COMPLETE, matchData == null ? null : matchData.clone(), m.parts, null, 0);
			matches.put(n.id, n);
			return answer(OK, n);
		}

		/** A new match with the same players, the signed-in player first to move and the others invited. */
		public PendingResult<InitiateMatchResult> rematch(GoogleApiClient c, String matchId) {
			if (off(c)) return offline();
			Match m = matches.get(matchId);
			if (m == null || m.getParticipantId(me) == null) return answer(ERROR, null);
			if (m.status != TurnBasedMatch.MATCH_STATUS_COMPLETE) return answer(BAD_STATE, null);
			ArrayList<Participant> parts = new ArrayList<Participant>();
			for (Participant p : m.parts) {
				parts.add(new Pt(p.getParticipantId(), p.getPlayer(), p.getPlayer().getPlayerId().equals(me) ? Participant.STATUS_JOINED : Participant.STATUS_INVITED));
			}
			long now = System.currentTimeMillis();
			Match n = new Match("match_" + (++nextId), TurnBasedMatch.MATCH_STATUS_ACTIVE, null, parts, m.getParticipantId(me), 0, null, now, now);
			matches.put(n.id, n);
			return answer(OK, n);
		}

		public Intent getSelectOpponentsIntent(GoogleApiClient c, int minPlayers, int maxPlayers, boolean allowAutomatch) {
			return new Intent("com.google.android.gms.games.SELECT_OPPONENTS").putExtra("min_players", minPlayers)
					.putExtra("max_players", maxPlayers).putExtra("allow_automatch", allowAutomatch);
		}

		public void registerMatchUpdateListener(GoogleApiClient c, OnTurnBasedMatchUpdateReceivedListener l) {
			listenerClient = c;
			listener = l;
		}
	}
}
