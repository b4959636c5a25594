/*
 * Connects a native-side command channel to Google Play Games services: turn-based matches, player
 * lookups, leaderboards, achievements, events and saved-game snapshots. Commands come in through
 * handleCommand, and each one starts an asynchronous Play Games call. Its callback replies through
 * send with a response code, the request id, a status (1 for success, 2 for failure) and an
 * optional JSON payload. Matches from the service are cached in tbMatches by match id, and the
 * move, end and data commands look them up there. Login status and initLogin can arrive in either
 * order, and R_LOGIN is sent only once both have happened. Snapshot reads and writes run in
 * AsyncTask background work using blocking await calls, and conflicts wait by snapshot name until
 * a resolving write consumes them.
 */
package com.dorbebex.anative.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult;
import com.dorbebex.anative.ANative;
import com.dorbebex.anative.NativeConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the turn-based update listener so that, once sign-in succeeds, matches pushed by the
 * service reach onTurnBasedMatchReceived.
 */
public class GameLib extends BaseGameLib implements OnTurnBasedMatchUpdateReceivedListener {
	public static final int CURRENT_VARIANT = ANative.VARIANT_PLAY;
	/**
	 * Holds -1 until the first status arrives, then 1 for signed in and 0 for not. isLoggedIn
	 * tests only for 1.
	 */
	private int lastLoginStatus = -1;
	/**
	 * Set by initLogin. Until it is set, onLoginStatus records the status but sends nothing.
	 */
	private boolean loginInited;
	/**
	 * Photo size requested at initLogin. PHOTO_SIZE_NONE makes the login reply skip image loading.
	 */
	private int photoSize;
	private SharedPreferences tStampsPrefs;

	public GameLib(int id, ANative aNative, NativeConfig config) {
		super(id, aNative, config);
	}

	/**
	 * The base class sees every command first, then this switch dispatches the Play-specific
	 * codes. Any code not matched here does nothing further in this method.
	 */
	@Override
	public void handleCommand(int cmd, int requestId, int p1, int p2,
			JSONObject data) {
		super.handleCommand(cmd, requestId, p1, p2, data);
		switch(cmd) {
		case LOGOUT_USER:
			logoutUser();
			break;
		case LOAD_GAMES:
			loadGames(requestId);
			break;
		case GET_PLAYER_INFO: 
			getPlayerInfo(data, p1, requestId);
			break;
		case GET_TB_GAME_DATA:
			getTBGameData(data, requestId);
			break;
		case TB_SEND_MOVE: 
			tbSendMove(data, requestId);
			break;
		case TB_END_MATCH:
			tbEndMatch(data, requestId);
			break;
		case TB_RESP_INVITE:
			// p1 of 1 means accept the invitation; any other value declines it.
			tbRespInvite(data, p1 == 1, requestId);
			break;
		case TB_REMATCH:
			tbRematch(data, requestId);
			break;
		case CREATE_TB_GAME:
			// p1 and p2 are the minimum and maximum player counts, counting the local player.
			createTBGame(p1, p2, data, requestId);
			break;
		}
	}
	
	@Override
	protected void onIsAvailable(int requestId) {
		send(R_IS_AVAILABLE, requestId, 1);
	}
	
	@Override
	protected void onIsStorageAvailable(int requestId) {
		// Replies 1 when the config enables cloud storage and 2 otherwise.
		send(R_IS_STORAGE_AVAILABLE, requestId, getConfig().enableCloudStorage ? 1 : 2);
	}
	
	@Override
	public void onActivityResult(int request, int response, Intent data) {
		// Only the player-selection screen reports back. The leaderboard and achievement screens
		// are launched with their own request codes, and their results are ignored here.
		switch(request) {
		case RC_SELECT_PLAYERS: 
			onSelectedPlayers(response, data);
			break;
		}
	}

	/**
	 * Request id of the pending player selection, stored by createTBGame before the screen opens.
	 * A second create before the first returns overwrites it, so both replies would carry the
	 * newer id.
	 */
	private int createReqId;
	private void onSelectedPlayers(int response, Intent data) {
		// Copied into a final local so the asynchronous createMatch callback answers the request
		// that opened the selection screen.
		final int reqId = createReqId;
		// Any result other than RESULT_OK answers status 3 at once, without contacting the
		// service.
		if (response == Activity.RESULT_OK) {
            // get the invitee list
            final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

            // get auto-match criteria
            Bundle autoMatchCriteria = null;
            int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
            int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

            // A minimum of 0 means no auto-match slots. For example, min 1 and max 2 ask the
            // service to fill one or two seats besides the invitees.
            if (minAutoMatchPlayers > 0) {
                autoMatchCriteria = RoomConfig
                        .createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            } else {
                autoMatchCriteria = null;
            }

            TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
                    .addInvitedPlayers(invitees)
                    .setAutoMatchCriteria(autoMatchCriteria)
                    .build();

		    // kick the match off
		    PendingResult<TurnBasedMultiplayer.InitiateMatchResult> pr = Games.TurnBasedMultiplayer.createMatch(getAC(), tbmc);
		    pr.setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
				@Override
				public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
		              if (result.getStatus().isSuccess()) {
		            	  TurnBasedMatch match = result.getMatch();
		            	  // Cached so that later move, end and data commands can find the new
		            	  // match by id.
		            	  tbMatches.put(match.getMatchId(), match);
		            	  send(R_CREATE_TB_GAME, reqId, 1, 0, compileMatch(match));
		              } else {
		            	  send(R_CREATE_TB_GAME, reqId, 2);
		              }
				}
		    });
		} else {
			send(R_CREATE_TB_GAME, reqId, 3);
		}
	}

	/**
	 * Always records the status so that initLogin can replay it. Once initLogin has run, a success
	 * registers this class for match updates and sends R_LOGIN with request id 0, status 1 and the
	 * player's id and name, plus a photo when a photo size was set. A failure sends LOGIN_NO.
	 */
	public void onLoginStatus(boolean status) {
		lastLoginStatus = status ? 1 : 0;
		if(loginInited) {
			if(status) {
				Games.TurnBasedMultiplayer.registerMatchUpdateListener(getAC(), this);
				final Player p = getCurrentPlayer();
				if (photoSize != PHOTO_SIZE_NONE) {
					// The login reply waits for the image load and is sent from its callback.
					new ImageLoader(photoSize, p, getActivity(), new ImageLoader.ImageResult() {
						@Override
						public void onResult(Drawable d) {
							send(R_LOGIN, 0, 1, 0, compileUserInfo(p.getPlayerId(), p.getDisplayName(), d));	
						}
					});
				} else {
					// The cast picks the byte[] overload of compileUserInfo so that no photo is
					// included.
					send(R_LOGIN, 0, 1, 0, compileUserInfo(p.getPlayerId(), p.getDisplayName(), (byte[])null));
				}
				
			} else {
				send(R_LOGIN, 0, LOGIN_NO);
			}
		}
	}

	@Override
	protected void initLogin(int photoSize) {
		this.photoSize = photoSize;
		loginInited = true;
		if(lastLoginStatus > -1) {
			onLoginStatus(lastLoginStatus == 1);
		}
	}

	@Override
	protected void authUser() {
		// Only starts sign-in; the outcome comes back through onLoginStatus.
		getActivity().beginUserInitiatedSignIn();
	}
	
	/**
	 * Response codes sent back through send; the command codes received by handleCommand follow
	 * below.
	 */
	private static final int R_CREATE_TB_GAME = 2;
	private static final int R_LOAD_GAMES 	= 3;
	private static final int R_GET_PLAYER_INFO = 4;
	private static final int R_GET_TB_GAME_DATA = 5;
	private static final int R_TB_SEND_MOVE = 6;
	private static final int R_TB_TURN_EVENT = 7;
	private static final int R_TB_END = 8;
	private static final int R_TB_END_MATCH = 9;
	private static final int R_TB_REQUEST_MATCH = 10;
	private static final int R_TB_ACCEPT_INVITE = 11;
	private static final int R_TB_NUDGE = 12;
	private static final int R_TB_RESP_INVITE = 13;
	private static final int R_TB_REMATCH = 14;
	private static final int R_TB_REMOVE_GAME = 15;
	private static final int R_TB_QUIT_OUT = 16;
	private static final int R_LOAD_FRIENDS = 17;
	private static final int R_FRIENDS_REQUEST = 18;

	private static final int LOAD_FRIENDS = 14;
	private static final int FRIENDS_REQUEST = 15;
	private static final int CREATE_TB_GAME = 3;
	private static final int LOAD_GAMES 	= 4;
	private static final int GET_PLAYER_INFO = 5; 
	private static final int GET_TB_GAME_DATA = 6;
	private static final int TB_SEND_MOVE 	= 7;
	private static final int TB_END_MATCH 	= 8;
	private static final int TB_NUDGE 		= 9;
	private static final int TB_RESP_INVITE = 10;
	private static final int TB_REMATCH 	= 11;
	private static final int TB_REMOVE_GAME = 12;
	private static final int TB_QUIT_OUT 	= 13;
	private static final int LOGOUT_USER 	= 23;
	
	/**
	 * Public request code for the opponent-selection screen, matched in onActivityResult.
	 */
	public static final int RC_SELECT_PLAYERS = 10000;
	/**
	 * Status values sent to the native side. Value 1 is written as a literal for auto-matching
	 * matches and joined participants.
	 */
	private static final int MATCH_STATUS_OPEN = 2;
	private static final int MATCH_STATUS_ENDED = 3;
	private static final int MATCH_CANCEL = 3;
	private static final int MATCH_STATUS_UNKNOWN = 4;
	private static final int PART_STATUS_INVITED = 2;
	private static final int PART_STATUS_QUIT = 3;
	private static final int PART_STATUS_MATCHING = 5;
	private static final int PART_STATUS_UNKNOWN = 6;
	private static final int PART_STATUS_DECLINED = 4;
	
	/**
	 * The selection screen counts opponents only, so each bound drops by one: minPlayers 2 and
	 * maxPlayers 4 allow 1 to 3 opponents. The true argument lets the screen offer auto-match. The
	 * reply comes later through onActivityResult.
	 */
	private void createTBGame(int minPlayers, int maxPlayers, JSONObject data, final int reqId) {
        // optJSONArray gives null when "ids" is absent, and that case skips pre-selection.
        JSONArray ids = data.optJSONArray("ids");

        Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(getAC(), minPlayers-1, maxPlayers-1, true);
        if(ids != null && ids.length() > 0) {
        	ArrayList<String> list = new ArrayList<String>();
        	int cnt = ids.length();
        	for(int x=0;x < cnt;x++) {
        		String id = ids.optString(x);
        		if(id != null) {
        			list.add(id);
        		}
        	}
        	// The player-id extra is attached only when at least one id was collected.
        	if(list.size() > 0) {
        		intent.putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, list);
        	}
        }
        // Must be stored before the screen starts, because onSelectedPlayers reads it when the
        // result returns.
        createReqId = reqId;
        getActivity().startActivityForResult(intent, RC_SELECT_PLAYERS);
	}
	
	/**
	 * Cache of known matches by id. loadGames replaces it wholesale, and the other callbacks add
	 * or overwrite single entries.
	 */
	private HashMap<String, TurnBasedMatch> tbMatches = new HashMap<String, TurnBasedMatch>();
	/**
	 * Loads matches of every turn status and merges my-turn, their-turn and completed matches in
	 * that order. Success replies 1 with {"m":[...]}, or with a null payload when there are none.
	 * Failure replies 2 with the service status code in p2.
	 */
	private void loadGames(final int reqId) {
		 PendingResult<TurnBasedMultiplayer.LoadMatchesResult> pr = Games.TurnBasedMultiplayer.loadMatchesByStatus(getAC(), TurnBasedMatch.MATCH_TURN_STATUS_ALL);
		 pr.setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {

			@Override
			public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
	            if (result.getStatus().isSuccess()) {
	                LoadMatchesResponse resp = result.getMatches();

	                ArrayList<TurnBasedMatch> matches = new ArrayList<TurnBasedMatch>();
	                fillMatches(matches, resp.getMyTurnMatches());
	                fillMatches(matches, resp.getTheirTurnMatches());
	                fillMatches(matches, resp.getCompletedMatches());
	                HashMap<String, TurnBasedMatch> mm = new HashMap<String, TurnBasedMatch>();
	                // The new map replaces the cache before it is filled, so matches cached
	                // earlier but not returned now are dropped. This includes the case where none
	                // are returned.
	                tbMatches = mm;
	                if(matches.size() > 0) {
	                	try {
		                	JSONArray arr = new JSONArray();
		                	for(TurnBasedMatch tbm : matches) {
		                		mm.put(tbm.getMatchId(), tbm);
		                		arr.put(compileMatch(tbm));
		                	}
		                	JSONObject jObj = new JSONObject();
		                	jObj.put("m", arr);
		                	send(R_LOAD_GAMES, reqId, 1, 0, jObj);
	                	} catch (JSONException e) {}
	                } else {
	                	send(R_LOAD_GAMES, reqId, 1, 0, null);
	                }
	            } else {
	            	send(R_LOAD_GAMES, reqId, 2, result.getStatus().getStatusCode(), null);
	            }
			}
			 
		 });
	}
	
	/**
	 * Starts one loadPlayer per id in "i" and joins the callbacks with a shared Incrementor. val
	 * counts finished loads, and state turns false on any failure. Users are appended in
	 * completion order, not request order. The reply goes out only after all loads finish: 2 if
	 * any failed, otherwise success, or a detour through getPlayerInfoStep2 when photos are
	 * wanted.
	 */
	private void getPlayerInfo(JSONObject data, final int photoSize, final int reqId) {
		JSONArray list = data.optJSONArray("i");
		// An empty "i" list gives cnt of 0: no loads are started and the empty user list is sent
		// at once.
		final int cnt = list.length();
		final JSONObject res = new JSONObject();
		final JSONArray users = new JSONArray();
		final Incrementor loadedPlayers = new Incrementor();
		loadedPlayers.state = true;
		// Players are collected for the photo step only when a photo size was requested; otherwise
		// the list stays null and is never touched.
		final ArrayList<Player> pp = photoSize != PHOTO_SIZE_NONE ? new ArrayList<Player>() : null;
		try { res.putOpt("u", users); } catch (JSONException e) {}
		if(cnt == 0) send(R_GET_PLAYER_INFO, reqId, 1, 0, res);
		for(int x=0;x < cnt;x++) {
			String id = list.optString(x);
	        PendingResult<Players.LoadPlayersResult> pr = Games.Players.loadPlayer(getAC(), id);
	        pr.setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
				@Override
				public void onResult(Players.LoadPlayersResult result) {
					loadedPlayers.val++;
					if(result.getStatus().isSuccess()) {
						// Only the first player of each result is used.
						Player p = result.getPlayers().get(0);
						
						if (photoSize != PHOTO_SIZE_NONE) {
							pp.add(p);
						}
						
						users.put(compileUserInfo(p.getPlayerId(), p.getDisplayName(), (byte[])null));
					} else {
						loadedPlayers.state = false;
					} 
					// With cnt 3, the third callback to finish, whether it succeeded or failed,
					// sends the reply.
					if(loadedPlayers.val == cnt) {
						if(loadedPlayers.state) {
							if (photoSize != PHOTO_SIZE_NONE) {
								getPlayerInfoStep2(reqId, res, users, pp, photoSize);
							} else {
								send(R_GET_PLAYER_INFO, reqId, 1, 0, res);
							}
						} else {
							send(R_GET_PLAYER_INFO, reqId, 2);
						}
					}
				}
	        	
	        });
		}
	}
	
	/**
	 * Replies with the match data encoded by b64 under "d", or JSON null when the match has no
	 * data.
	 */
	private void getTBGameData(JSONObject jData, int reqId) {
		String mId = jData.optString("i");
		// The match must already be cached by loadGames, createTBGame, rematch or a turn event; an
		// unknown id fails.
		TurnBasedMatch m = tbMatches.get(mId);
		if(m == null) {
			send(R_GET_TB_GAME_DATA, reqId, 2);
			return;
		}
		byte[] dd = m.getData();
		JSONObject res = new JSONObject();
		try { 
			res.putOpt("d", dd != null ? b64(dd) : JSONObject.NULL ); 
		} catch (JSONException e) {}
		send(R_GET_TB_GAME_DATA, reqId, 1, 0, res);
	}

	/**
	 * "g" names a cached match, "md" is the move data decoded by s64, and "n" lists participant
	 * indexes. Only the first index is used, looked up in the match's participant list. If that
	 * index is past the end, or the participant has no Player, nPart stays null and is passed as
	 * is to takeTurn.
	 */
	private void tbSendMove(JSONObject data, final int reqId) {
		String gameId = data.optString("g");
		JSONArray nextPart = data.optJSONArray("n");
		String moveDataS = data.optString("md");
		byte[] moveData = s64(moveDataS);
		final TurnBasedMatch m = tbMatches.get(gameId);
		if(m == null) {
			send(R_TB_SEND_MOVE, reqId, 2);
			return;
		}
		String nPart = null;
		// "n" must be present, because its length is read without a null check.
		int cnt = nextPart.length();
		if(cnt > 0) {
			int firstPart = nextPart.optInt(0);
			ArrayList<Participant> pp = m.getParticipants();
			if(firstPart < pp.size()) {
				Participant p = pp.get(firstPart);
				if(p.getPlayer() != null) {
					nPart = p.getParticipantId();
				}
			}
		}
	    PendingResult<TurnBasedMultiplayer.UpdateMatchResult> pr = Games.TurnBasedMultiplayer.takeTurn(getAC(), gameId, moveData, nPart);
	    pr.setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
			@Override
			public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
	              if (result.getStatus().isSuccess()) {
	            	  // Reports and caches the updated match from the result.
	            	  TurnBasedMatch um = result.getMatch();
	            	  tbMatches.put(um.getMatchId(), um);
	            	  send(R_TB_SEND_MOVE, reqId, 1, 0, compileMatch(um));
	              } else {
	            	  send(R_TB_SEND_MOVE, reqId, 2);
	              }
			}
	    });
	}
	
	/**
	 * "p" holds one outcome per participant, in the order of the match's participant list, and
	 * "gd" is the final data. Each outcome is mapped by playerStatusToResult with no placing. For
	 * example, [1,2] marks the first participant a win and the second a loss.
	 */
	private void tbEndMatch(JSONObject data, final int reqId) {
		String gameId = data.optString("g");
		String moveDataS = data.optString("gd");
		byte[] moveData = s64(moveDataS);
		JSONArray statuses = data.optJSONArray("p");
		final TurnBasedMatch m = tbMatches.get(gameId);
		if(m == null) {
			send(R_TB_END_MATCH, reqId, 2);
			return;
		}
		int cnt = statuses.length();
		ArrayList<ParticipantResult> rs = new ArrayList<ParticipantResult>(cnt);
		ArrayList<Participant> pp = m.getParticipants();
		for(int x=0;x < cnt;x++) {
			// pp.get(x) needs x below the participant count, so "p" must not be longer than the
			// participant list.
			rs.add(new ParticipantResult(pp.get(x).getParticipantId(), playerStatusToResult(statuses.optInt(x)), ParticipantResult.PLACING_UNINITIALIZED));
		}
		PendingResult<TurnBasedMultiplayer.UpdateMatchResult> pr = Games.TurnBasedMultiplayer.finishMatch(getAC(), gameId, moveData, rs);
		pr.setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
			@Override
			public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
	              if (result.getStatus().isSuccess()) {
	            	  TurnBasedMatch um = result.getMatch();
	            	  tbMatches.put(um.getMatchId(), um);
	            	  send(R_TB_END_MATCH, reqId, 1, 0, compileMatch(um));
	              } else {
	            	  send(R_TB_END_MATCH, reqId, 2);
	              }
			}
	    });
	}
	
	private void tbRespInvite(JSONObject data, boolean accept, final int reqId) {
		String invId = data.optString("i");
		// Declining replies success straight away without waiting for the service. Accepting
		// waits, caches the joined match and returns it.
		if(!accept) {
			Games.TurnBasedMultiplayer.declineInvitation(getAC(), invId);
			send(R_TB_RESP_INVITE, reqId, 1);
			return;
		}
	    PendingResult<TurnBasedMultiplayer.InitiateMatchResult> pr = Games.TurnBasedMultiplayer.acceptInvitation(getAC(), invId);
	    pr.setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
			@Override
			public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
	              if (result.getStatus().isSuccess()) {
	            	  TurnBasedMatch m = result.getMatch();
	            	  tbMatches.put(m.getMatchId(), m);
	            	  send(R_TB_RESP_INVITE, reqId, 1, 0, compileMatch(m));
	              } else {
	            	  send(R_TB_RESP_INVITE, reqId, 2);
	              }
	         }
	    });
	}

	/**
	 * Needs only the game id, not a cached entry. The new match from the service is cached and
	 * returned.
	 */
	private void tbRematch(JSONObject data, final int reqId) {
		String gameId = data.optString("g");
	    PendingResult<TurnBasedMultiplayer.InitiateMatchResult> pr = Games.TurnBasedMultiplayer.rematch(getAC(), gameId);
	    pr.setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
			@Override
			public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
	              if (result.getStatus().isSuccess()) {
	            	  TurnBasedMatch m = result.getMatch();
	            	  tbMatches.put(m.getMatchId(), m);
	            	  send(R_TB_REMATCH, reqId, 1, 0, compileMatch(m));
	              } else {
	            	  send(R_TB_REMATCH, reqId, 2);
	              }
	         }
	    });
	}
	
	@Override
	protected void setScore(JSONObject data) {
		if(isLoggedInAndClientOK()) {
			String leaderboardId = data.optString("l");
			long score = data.optLong("s");
			Games.Leaderboards.submitScore(getAC(), leaderboardId, score);
		}
	}

	@Override
	protected void getScore(JSONObject data, final int reqId, boolean friends) {
		final String leaderboardId = data.optString("l");
		PendingResult<Leaderboards.LoadPlayerScoreResult> pr = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getAC(), leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, friends ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC);
		pr.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult result) {
	            if (result.getStatus().isSuccess()) {
	            	JSONObject dd = new JSONObject();
	            	try {
						dd.putOpt("s", result.getScore() != null ? result.getScore().getRawScore() : 0L);
						dd.putOpt("r", result.getScore() != null ? result.getScore().getRank() : 0L);
					} catch (JSONException e) {}
	            	send(R_GET_SCORE, reqId, 1, 0, dd);
	            } else {
	            	send(R_GET_SCORE, reqId, 2, 0, null);
	            }
			}
		});
	}

	@Override
	protected void showScores(JSONObject data) {
		if(isLoggedIn()) {
			String leaderboardId = data.optString("l");
			Intent i = Games.Leaderboards.getLeaderboardIntent(getAC(), leaderboardId, LeaderboardVariant.TIME_SPAN_DAILY);
			getActivity().startActivityForResult(i, RC_LEADERBOARD);
		}
	}
	
	/**
	 * Per-id cache of type, percent progress, hidden flag and total steps. loadAchievements fills
	 * it, and reportAchievement needs an entry to act.
	 */
	private HashMap<String, CustomAchievement> achievements = new HashMap<String, CustomAchievement>();
	@Override
	protected void loadAchievements(final int reqId) {
		PendingResult<Achievements.LoadAchievementsResult> pr = Games.Achievements.load(getAC(), false);
		pr.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

			@Override
			public void onResult(Achievements.LoadAchievementsResult res) {
				// Cleared before the status check, so after a failed load every report fails until
				// a later load succeeds.
				achievements.clear();
				if(res.getStatus().isSuccess()) {
					JSONObject result = new JSONObject();
					JSONArray list = new JSONArray();
					try { result.putOpt("l", list); } catch (JSONException e) {}
					AchievementBuffer buf = res.getAchievements();
					int cnt = buf.getCount();
					for(int x=0;x < cnt;x++) {
						Achievement a = buf.get(x);
						JSONObject ar = new JSONObject();
						try {
							int progress = 0, total = 0;
							// Standard achievements are 100 when unlocked and 0 otherwise, with
							// total left at 0. Incremental ones use floor(current / total * 100):
							// 3 of 8 steps gives floor(37.5) = 37.
							if(a.getType() == Achievement.TYPE_STANDARD) {
								progress = a.getState() == Achievement.STATE_UNLOCKED ? 100 : 0; 
							} else {
								float cSteps = a.getCurrentSteps();
								total = a.getTotalSteps();
								progress = (int) Math.floor(cSteps / total * 100f);
							}
							
							ar.putOpt("i", a.getAchievementId());
							ar.putOpt("p", progress);
							achievements.put(a.getAchievementId(), new CustomAchievement(a.getType(), progress, a.getState() == Achievement.STATE_HIDDEN, total));
						} catch (JSONException e) {}
						list.put(ar);
					}
					// Released after every entry has been copied into the JSON list and the cache.
					buf.release();
					send(R_LOAD_ACHIEVEMENTS, reqId, 1, 0, result);
				} else {
					send(R_LOAD_ACHIEVEMENTS, reqId, 2);
				}
			}
			
		});
	}
	
	@Override 
	protected void reportAchievement(JSONObject data, int reqId) {
		String aId = data.optString("a");
		CustomAchievement ac = achievements.get(aId);
		if(ac != null && getAC().isConnected()) {
			int progress = data.optInt("p");
			if(ac.type == Achievement.TYPE_STANDARD) {
				if(progress >= 100) {
					Games.Achievements.unlock(getAC(), aId);
					send(R_REPORT_ACHIEVEMENT, reqId, 1);
				} else {
					send(R_REPORT_ACHIEVEMENT, reqId, 2);
				}
			} else {
				if(ac.isHidden()) {
					Games.Achievements.reveal(getAC(), aId);
					// The cache is updated too, so later reports do not reveal it again.
					ac.reveal();
				}
				// A percentage over the cached progress sets the steps it stands for, e.g. 75 of
				// 8 steps sets 6; lower values send nothing.
				if(progress > ac.getProgress()) {
					Games.Achievements.setSteps(getAC(), aId, progress * ac.totalSteps / 100);
					ac.setProgress(progress);
				}
				send(R_REPORT_ACHIEVEMENT, reqId, 1);
			}
		} else {
			send(R_REPORT_ACHIEVEMENT, reqId, 2);
		}
	}

	@Override
	protected void getFriendsBestScore(final int reqId, final String leaderboardId) {
		PendingResult<Leaderboards.LoadScoresResult> pr = 
			Games.Leaderboards.loadTopScores(getAC(), leaderboardId,
					LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_SOCIAL, 2);
	    returnPlayBestScore(reqId, leaderboardId, pr, true);
	}

	/**
	 * Replies with the first loaded score not held by the current player. If none is found,
	 * isLocal allows exactly one retry with the public collection; the retry passes false so it
	 * cannot repeat. Example: social top two are [me] only, so the retry runs; public gives [me,
	 * X], so X's raw score is sent.
	 */
	private void returnPlayBestScore(final int reqId, final String leaderboardId,
			PendingResult<Leaderboards.LoadScoresResult> pr, final boolean isLocal) {
		pr.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

			@Override
			public void onResult(Leaderboards.LoadScoresResult result) {
				if(result.getStatus().isSuccess()) {
					LeaderboardScoreBuffer buf = result.getScores();
					Iterator<LeaderboardScore> it = buf.iterator();
					LeaderboardScore score = null;
					Player currentPlayer = getCurrentPlayer();
					while(it.hasNext()) {
						LeaderboardScore s = it.next();
						if(!s.getScoreHolder().getPlayerId().equals(currentPlayer.getPlayerId())) {
							score = s;
							break;
						}
					}
					if(score != null) {
						JSONObject dd = new JSONObject();
						try {
							dd.putOpt("s", score.getRawScore());
						} catch (JSONException e) {}
		            	send(R_GET_FRIENDS_BEST_SCORE, reqId, 1, 0, dd);
		            	// Released only after the raw score has been copied into the reply.
		            	buf.release();
					} else {
						buf.release();
						if(isLocal) {
							PendingResult<Leaderboards.LoadScoresResult> pr = 
								Games.Leaderboards.loadTopScores(getAC(), leaderboardId,
										LeaderboardVariant.TIME_SPAN_ALL_TIME,
										LeaderboardVariant.COLLECTION_PUBLIC, 2);
						    returnPlayBestScore(reqId, leaderboardId, pr, false);
						} else {
							send(R_GET_FRIENDS_BEST_SCORE, reqId, 2);
						}
					}
				} else {
					send(R_GET_FRIENDS_BEST_SCORE, reqId, 2);
				}
			}
			
		});
	}

	private static final int R_GET_ACHIEVEMENTS_IMAGES = 30;
	@Override
	protected void showAchievements(int reqId) {
		if(!isLoggedIn()) {
			send(R_SHOW_ACHIEVEMENTS, reqId, 2);
		} else {
			Intent i = Games.Achievements.getAchievementsIntent(getAC());
			getActivity().startActivityForResult(i, RC_ACHIEVEMENTS);
			send(R_SHOW_ACHIEVEMENTS, reqId, 1);
		}
	}

	protected void logoutUser() {
		getActivity().signOut();
	}
	
	private static final int RC_LEADERBOARD = 20000;
	private static final int RC_ACHIEVEMENTS = 30000;
	private static final int CANCEL_ACHIEVEMENTS_IMAGES = 32;
	private static final int PLAYER_OUT_WON = 1;
	private static final int PLAYER_OUT_LOST = 2;
	private static final int PLAYER_OUT_TIE = 3;

	@Override
	protected void getStorageData(String name, String userId, boolean forceReload) {
		getStorageData(name, userId, null);
	}
	
	/**
	 * Created on first use. Maps a snapshot name to its conflicted open result until
	 * setStorageData with resolve removes it. A new conflict for the same name replaces the old
	 * one.
	 */
	private HashMap<String, OpenSnapshotResult> conflicts;
	/**
	 * openResult, when given, is a result already opened by a write that hit a conflict, and it is
	 * used instead of opening again. open is called with create true, so a missing name is
	 * created. Replies use request id 0, and nothing is sent if the user check fails.
	 */
	private void getStorageData(final String name, final String userId, final OpenSnapshotResult openResult) {
		if(snapshotUserOK(userId)) {
			final JSONObject dResult = new JSONObject();
		    try {
				dResult.putOpt("n", name);
				dResult.putOpt("i", userId);
		    } catch (JSONException e) {} 
		    AsyncTask<Void, Void, SnapshotResult> task = new AsyncTask<Void, Void, SnapshotResult>() {
		    	@Override
		    	protected SnapshotResult doInBackground(Void... params) {
		    		OpenSnapshotResult result;
					if(openResult != null) {
						result = openResult;
					} else {
						// await blocks the calling thread, which is why this runs in
						// doInBackground.
						result = Games.Snapshots.open(getAC(), name, true).await();
					}
					SnapshotResult sResult;
		            switch (result.getStatus().getStatusCode()) {
		                case GamesStatusCodes.STATUS_OK:
		                	Snapshot sn = result.getSnapshot();
		                	// A last-modified time of 0 counts as never saved and succeeds with no
		                	// "s" field; empty contents are treated the same way below.
		                	if(sn.getMetadata().getLastModifiedTimestamp() == 0) {
		                		// hasn't been saved yet
		                		sResult = new SnapshotResult((String)null);
		                	} else {
		                		try {
									byte[] d = sn.getSnapshotContents().readFully();
									if(d.length > 0) {
										String sData = new String(d, Charset.forName("UTF-8"));
										sResult = new SnapshotResult(sData);
									} else {
										sResult = new SnapshotResult((String)null);
									}
								} catch (IOException e) {
									// A read failure becomes a non-ok, non-conflict result, so the
									// reply is status 2.
									sResult = new SnapshotResult(false);
								}
		                	}
		                	// Only read: closed so later opens of this name start afresh.
		                	Games.Snapshots.discardAndClose(getAC(), sn);
		                    break;
		                case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
		                    // Read both versions so the conflict can be reported.
		                	Snapshot sn1 = result.getSnapshot();
		                	Snapshot sn2 = result.getConflictingSnapshot();
		                	try {
			                	String d1 = new String(sn1.getSnapshotContents().readFully(), Charset.forName("UTF-8"));
			                	String d2 = new String(sn2.getSnapshotContents().readFully(), Charset.forName("UTF-8"));
			                	// Both snapshots are left open and the open result is kept, so a
			                	// later resolving write can use it.
			                	sResult = new SnapshotResult(d1, d2, result);
		                	} catch (Exception e) {
		                		sResult = new SnapshotResult(false);
		                	}
		                    break;
		                 default:
		                	 sResult = new SnapshotResult(false);
		            }
		            return sResult;
		    	}
		    	
		    	@Override
		    	protected void onPostExecute(SnapshotResult sResult) {
		    		// The user is checked again after the background work. If the signed-in player
		    		// changed, the result is dropped and nothing is sent.
		    		if(snapshotUserOK(userId)) {
		    			if(sResult.isOk) {
		    				if(sResult.data != null) {
		    					try {
		    						dResult.putOpt("s", sResult.data);
		    					} catch (JSONException e) {}
		    				} 
		    				// Success is status 1 with "n" and "i", plus "s" only when there was
		    				// data.
		    				send(R_GET_STORAGE_DATA, 0, 1, 0, dResult);
		    			} else if(sResult.hasConflict) {
		    				if(conflicts == null) {
		    					conflicts = new HashMap<String, OpenSnapshotResult>();
		    				}
		    				// Stored so that a later setStorageData with resolve for this name can
		    				// finish the conflict.
		    				conflicts.put(name, sResult.snResult);
		    				try {
		    					JSONArray list = new JSONArray();
		    					dResult.putOpt("l", list);
		    					// List order is local contents first, then the conflicting
		    					// contents when present.
		    					list.put(sResult.data);
		    					if(sResult.conflictData != null) {
		    						list.put(sResult.conflictData);
		    					}
		    				} catch (JSONException e) {}
		    				// Conflicts are sent under R_RESOLVE_STORAGE_CONFLICT with the local and
		    				// conflicting contents in "l", for the caller to pick one and resolve.
		    				send(R_RESOLVE_STORAGE_CONFLICT, 0, 0, 0, dResult);
		    			} else {
		    				send(R_GET_STORAGE_DATA, 0, 2, 0, dResult);
		    			}
		    		}
		    	}
		    };
		    task.execute();
		}
	}
	
	/**
	 * True only when signed in, connected, and the current player's id equals userId.
	 */
	private boolean snapshotUserOK(String userId) {
		return isLoggedIn() && getAC().isConnected() && getCurrentPlayer().getPlayerId().equals(userId);
	}
	
	private boolean isLoggedInAndClientOK() {
		return isLoggedIn() && getAC().isConnected();
	}
	
	@Override
	protected void setStorageData(final JSONObject data, final boolean resolve, final int reqId, final int dataIndex, final boolean fromRetry) {
		if(!snapshotUserOK(data.optString("u"))) {
			if(fromRetry || getAC().isConnected()) {	
				send(R_SET_STORAGE_DATA, reqId, 2);
			} else {
				// new Handler() binds to the calling thread's Looper, so this needs a Looper
				// thread.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						setStorageData(data, resolve, reqId, dataIndex, true);						
					}
				}, 500);
			}
		} else {
			final String userId = getCurrentPlayer().getPlayerId();
			final String name = data.optString("n");
			final byte[] sdB;
			try {
				// "s" is written as UTF-8 bytes. A missing "s" gives an empty string and so empty
				// contents.
				sdB = data.optString("s").getBytes("UTF-8");
			} catch (Exception e) {
				send(R_SET_STORAGE_DATA, reqId, 2);
				return;
			}
			
			OpenSnapshotResult sr = null;
			// Resolving needs a stored conflict for this name. The entry is removed before
			// resolving, whatever the outcome.
			if(resolve) {
				if(conflicts == null || conflicts.get(name) == null) {
					send(R_SET_STORAGE_DATA, reqId, 2);
					return;
				}
				sr = conflicts.remove(name);
				// A stored result whose status is not a conflict skips this branch and is passed
				// to the ordinary write below as its open result.
				if(sr.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					final OpenSnapshotResult sr1 = sr;
				    AsyncTask<Void, Void, SnapshotResult> task = new AsyncTask<Void, Void, SnapshotResult>() {
				    	@Override
				    	protected SnapshotResult doInBackground(Void... params) {
				    		Snapshot sn = sr1.getSnapshot();
							// The caller's data goes into the local snapshot first, so the
							// resolution keeps exactly what was sent.
							sn.getSnapshotContents().writeBytes(sdB);
							OpenSnapshotResult cRes;
				            // Resolve the conflict with the snapshot holding the new data.
				            String conflictId = sr1.getConflictId();
				            cRes = Games.Snapshots.resolveConflict(getAC(), conflictId, sn).await();
				            switch (cRes.getStatus().getStatusCode()) {
				            case GamesStatusCodes.STATUS_OK:
				                return new SnapshotResult((String) null);
				            case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
				                break; // need to loop here, to resolve all conflicts
				            default:
				            	return new SnapshotResult(false);
				            }
				            
				        	// If we got a conflict after we resolved, it may not be the same as the original.
			            	while(true) {
					            switch(cRes.getStatus().getStatusCode()) {
					                case GamesStatusCodes.STATUS_OK:
					                	return new SnapshotResult((String)null);
					                case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
					                	if(cRes.getConflictId().equals(conflictId)) {
						            		Snapshot ssr = cRes.getSnapshot();
						            		ssr.getSnapshotContents().writeBytes(sdB);
						        			
						        			cRes = Games.Snapshots.resolveConflict(getAC(), conflictId, ssr).await();
					                	} else {
					                		return new SnapshotResult(cRes);
					                	}
					                	break;
					                default:
					                	return new SnapshotResult(false);
					            }
			            	}
				    	}
				    	
				    	@Override
				    	protected void onPostExecute(SnapshotResult sResult) {
				        	if(!snapshotUserOK(userId)) {
				    			send(R_SET_STORAGE_DATA, reqId, 2);
				        	} else if(sResult.isOk) {
				    			send(R_SET_STORAGE_DATA, reqId, 1);
				    		} else if(sResult.hasConflict) {
				    			// The new conflict is handed to getStorageData, which reports it
				    			// under R_RESOLVE_STORAGE_CONFLICT; this write itself replies 2.
				    			getStorageData(name, userId, sResult.snResult);
				    			send(R_SET_STORAGE_DATA, reqId, 2);
				    		} else {
				    			send(R_SET_STORAGE_DATA, reqId, 2);
				    		}
				    	}
				    };
				    task.execute();
				    return;
				}
			}
			// Non-null only when resolve was requested but the stored result was not a conflict.
			final OpenSnapshotResult openResult = sr;
		    AsyncTask<Void, Void, SnapshotResult> task = new AsyncTask<Void, Void, SnapshotResult>() {
		    	@Override
		    	protected SnapshotResult doInBackground(Void... params) {
		    		SnapshotResult sResult;
		    		OpenSnapshotResult result;
					if(openResult != null) {
						result = openResult;
					} else {
						result = Games.Snapshots.open(getAC(), name, true).await();
					}
		            switch (result.getStatus().getStatusCode()) {
		                case GamesStatusCodes.STATUS_OK:
		                    	Snapshot sn = result.getSnapshot();
		        				sn.getSnapshotContents().writeBytes(sdB);
		        				Snapshots.CommitSnapshotResult cRes;
		        				// EMPTY_CHANGE commits the new contents and leaves the metadata
		        				// unchanged.
		        				cRes = Games.Snapshots.commitAndClose(getAC(), sn, SnapshotMetadataChange.EMPTY_CHANGE).await();
		        				sResult = cRes.getStatus().isSuccess() ? new SnapshotResult((String)null) : new SnapshotResult(false);
		                    break;
		                case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
		                	// The conflicted open result is kept so onPostExecute can pass it to
		                	// getStorageData for reporting.
		                	sResult = new SnapshotResult(result);
		                    break;
		                 default:
		                	 sResult = new SnapshotResult(false);
		            }
		            return sResult;
		    	}
		    	
		    	@Override
		    	protected void onPostExecute(SnapshotResult sResult) {
		    		if(!snapshotUserOK(userId)) {
		    			send(R_SET_STORAGE_DATA, reqId, 2);
		    		} else if(sResult.isOk) {
		    			send(R_SET_STORAGE_DATA, reqId, 1);
		    		} else if(sResult.hasConflict) {
		    			getStorageData(name, userId, sResult.snResult);
		    			send(R_SET_STORAGE_DATA, reqId, 2);
		    		} else {
		    			send(R_SET_STORAGE_DATA, reqId, 2);
		    		}
		    	}
		    };
		    task.execute();
		}
	}

	@Override
	protected void sendEvent(JSONObject data, int inc) {
		final String name = data.optString("n");
		Games.Events.increment(getAC(), name, inc);
    }
	
	/**
	 * 1 maps to a win and 2 to a loss; any other value, including PLAYER_OUT_TIE, maps to a tie.
	 */
	private int playerStatusToResult(int status) {
		switch(status) {
			case PLAYER_OUT_WON:
				return ParticipantResult.MATCH_RESULT_WIN;
			case PLAYER_OUT_LOST:
				return ParticipantResult.MATCH_RESULT_LOSS;
			default:
				return ParticipantResult.MATCH_RESULT_TIE;
		}
	}

	/**
	 * Starts one image load per player and sends the reply once all cnt callbacks have run. users
	 * and pp were appended in the same callbacks, so index x refers to the same player in both. A
	 * null drawable leaves that entry without a photo.
	 */
	private void getPlayerInfoStep2(final int reqId, final JSONObject res, final JSONArray users, final ArrayList<Player> pp, final int photoSize) {
		final int cnt = pp.size();
		final Incrementor inc = new Incrementor();
		final Context ctx = getActivity();
		for(int x=0;x < cnt;x++) {
			final int index = x;
			new ImageLoader(photoSize, pp.get(x), ctx, new ImageLoader.ImageResult() {
				@Override
				public void onResult(Drawable d) {
					if(d != null) {
						JSONObject u = users.optJSONObject(index);
						try {
							compileUserPhoto(d, u);
						} catch (JSONException e) {}
					}					
					inc.val++;
					if(inc.val == cnt) {
						send(R_GET_PLAYER_INFO, reqId, 1, 0, res);
					}
				}
			});
		}
	}

	/*
	 {
    i=>string, // match id
    p=>array(0=>array('i'=>string,'lu'=>int,'s'=>int)),
    cp=>array('i'=>string,'lu'=>int,'s'=>int), // current participant
    hd=>int, // has data
    cd=>time(),
    s=>int, // match status
    n=>int
}
	 */
	private JSONObject compileMatch(TurnBasedMatch m) {
		// Timestamps are cut to whole seconds as int: 5500 ms becomes 5. Every participant gets
		// the match's last-update time as "lu", and "n" is always 0. "cp" is the pending
		// participant when there is one. With none pending but data present it is built from null,
		// giving "i" null and status 6. With neither, it is the current player's own participant.
		JSONObject res = new JSONObject();
		try {
			res.put("i", m.getMatchId());
			JSONArray part = new JSONArray();
			boolean hasData;
			int lastTurnTime = (int) (m.getLastUpdatedTimestamp() / 1000);
			for(Participant p : m.getParticipants()) {
				part.put(compileParticip(p, lastTurnTime));
			}
			res.put("p", part);
			byte[] data = m.getData();
			hasData = data != null && data.length > 0;
			res.put("hd", !hasData ? 0 : 1);
			res.put("cd", (int) (m.getCreationTimestamp() / 1000));
			res.put("s", tbMatchStatusToStatus(m.getStatus()));
			res.put("n", 0);
			String partId = m.getPendingParticipantId();
			if(partId != null || hasData) {
				res.put("cp", compileParticip(partId != null ? m.getParticipant(partId) : null, lastTurnTime));
			} else {
				res.put("cp", compileParticip(m.getParticipant(m.getParticipantId(getCurrentPlayer().getPlayerId())), lastTurnTime));
			}
		} catch (JSONException e) {}
		return res;
	}

	/**
	 * Accepts a null participant and writes JSON null as "i" when there is no Player.
	 */
	private JSONObject compileParticip(Participant p, int lastTurnTime) {
		JSONObject res = new JSONObject();
		try {
			if(p != null && p.getPlayer() != null) {
				res.put("i", p.getPlayer().getPlayerId());
			} else {
				res.put("i", JSONObject.NULL);
			}
			res.put("lu", lastTurnTime);
			res.put("s", ptStatusToStatus(p));
		} catch (JSONException e) {}
		return res;
	}
	
	/**
	 * Joined maps to 1, invited or not-yet-invited to 2, left or finished to 3, declined to 4 and
	 * unresponsive to 6. Any other status gives 5 while no Player is attached, else 1. A null
	 * participant gives 6.
	 */
	private int ptStatusToStatus(Participant p) {
		if(p != null) {
			switch(p.getStatus()) {
			case Participant.STATUS_DECLINED:
				return PART_STATUS_DECLINED;
			case Participant.STATUS_INVITED:
			case Participant.STATUS_NOT_INVITED_YET:
				return PART_STATUS_INVITED;
			case Participant.STATUS_LEFT:
			case Participant.STATUS_FINISHED:
				return PART_STATUS_QUIT;
			case Participant.STATUS_JOINED:
				return 1;
			case Participant.STATUS_UNRESPONSIVE:
				return PART_STATUS_UNKNOWN;
			default:
				return p.getPlayer() == null ? PART_STATUS_MATCHING : 1;
			}
		} 
		return PART_STATUS_UNKNOWN;
	}

	/**
	 * Auto-matching maps to 1, active to 2, and canceled, expired or complete to 3. Any other
	 * status gives 4.
	 */
	private int tbMatchStatusToStatus(int status) {
		switch(status) {
		case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
			return 1;
		case TurnBasedMatch.MATCH_STATUS_ACTIVE:
			return MATCH_STATUS_OPEN;
		case TurnBasedMatch.MATCH_STATUS_CANCELED:
		case TurnBasedMatch.MATCH_STATUS_EXPIRED:
		case TurnBasedMatch.MATCH_STATUS_COMPLETE:
			return MATCH_STATUS_ENDED;
		default:
			return MATCH_STATUS_UNKNOWN;
		}
	}

	/**
	 * Appends the buffer's matches in buffer order.
	 */
	private void fillMatches(ArrayList<TurnBasedMatch> matches,
			TurnBasedMatchBuffer buff) {
		int cnt = buff.getCount();
		if(cnt > 0) {
			for(int x=0;x < cnt;x++) {
				matches.add(buff.get(x));
			}
		}
	}

	private Player getCurrentPlayer() {
		return Games.Players.getCurrentPlayer(getAC());
	}
	
	/**
	 * Every service call in this class goes through the activity's API client.
	 */
	private GoogleApiClient getAC() {
		return getActivity().getApiClient();
	}

	@Override
	public void onTurnBasedMatchReceived(TurnBasedMatch match) {
		tbMatches.put(match.getMatchId(), match);
		send(R_TB_TURN_EVENT, 0, 0, 0, compileMatch(match));
	}

	@Override
	public void onTurnBasedMatchRemoved(String matchId) {
		
	}

	/**
	 * Reflects only the last status given to onLoginStatus, not the client connection, which is
	 * why several callers also check isConnected.
	 */
	private boolean isLoggedIn() {
		return lastLoginStatus == 1;
	}
}
