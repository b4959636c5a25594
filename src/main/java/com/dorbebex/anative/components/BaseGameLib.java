/*
 * Routes game service commands to abstract methods that a concrete game library implements: login,
 * scores, achievements, storage and events. BaseGameLibImpl gets each command first and handles
 * the availability queries. Both classes' switches see every command type, so command codes must
 * not overlap between them, and the same holds for the R_ reply codes. Helpers build user info
 * JSON with keys i and n and an optional base64 PNG photo under p.
 */
package com.dorbebex.anative.components;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorbebex.anative.ANative;
import com.dorbebex.anative.NativeConfig;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseGameLib extends BaseGameLibImpl {

    protected static final int LOGIN_NO = 3;

    /**
     * Photo size passed in arg1 of INIT_LOGIN. ImageLoader maps SMALL to the icon image and NORMAL
     * to the hi-res image; any other value yields no photo.
     */
    protected static final int PHOTO_SIZE_NONE = 0;
    protected static final int PHOTO_SIZE_SMALL = 1;
    protected static final int PHOTO_SIZE_NORMAL = 2;

    /**
     * Command codes; 24 and 29 are used by BaseGameLibImpl.
     */
    private static final int INIT_LOGIN = 1;
    private static final int AUTH_USER = 2;
    private static final int SET_SCORE = 16;
    private static final int GET_SCORE = 17;
    private static final int SHOW_SCORES = 18;
    private static final int LOAD_ACHIEVEMENTS = 19;
    private static final int REPORT_ACHIEVEMENT = 20;
    private static final int GET_FRIENDS_BEST_SCORE = 21;
    private static final int SHOW_ACHIEVEMENTS = 22;
    private static final int SET_STORAGE_DATA = 27;
    private static final int GET_STORAGE_DATA = 26;
    private static final int GET_SCORES = 25;
    private static final int SHOW_USER_PROFILE = 28;
    private static final int SEND_EVENT = 30;
    private static final int SET_PRESENCE = 31;

    /**
     * Reply codes; 23 and 28 are used by BaseGameLibImpl.
     */
    protected static final int R_LOGIN = 1;
    protected static final int R_LOAD_ACHIEVEMENTS = 20;
    protected static final int R_GET_SCORE = 19;
    protected static final int R_REPORT_ACHIEVEMENT = 22;
    protected static final int R_GET_FRIENDS_BEST_SCORE = 21;
    protected static final int R_GET_STORAGE_DATA = 25;
    protected static final int R_SET_STORAGE_DATA = 27;
    protected static final int R_RESOLVE_STORAGE_CONFLICT = 26;
    protected static final int R_GET_SCORES = 24;
    protected static final int R_SHOW_ACHIEVEMENTS = 29;

    public BaseGameLib(int compId, ANative aNative, NativeConfig conf) {
        super(compId, aNative, conf);
    }

    @Override
    public void handleCommand(int type, int reqId, int arg1, int arg2, JSONObject arg) {
        // The superclass handles IS_AVAILABLE and IS_STORAGE_AVAILABLE. Each switch ignores the
        // types it does not list, so every type reaches both.
        super.handleCommand(type, reqId, arg1, arg2, arg);
        switch (type) {
            case INIT_LOGIN:
                initLogin(arg1);
                break;
            case SET_SCORE:
                setScore(arg);
                break;
            case SHOW_SCORES:
                showScores(arg);
                break;
            case LOAD_ACHIEVEMENTS:
                loadAchievements(reqId);
                break;
            case REPORT_ACHIEVEMENT:
                reportAchievement(arg, reqId);
                break;
            case GET_FRIENDS_BEST_SCORE:
                // This case and the others that read arg need a non-null JSON object.
                getFriendsBestScore(reqId, arg.optString("l"));
                break;
            case SET_STORAGE_DATA:
                // arg1 == 1 resolves the conflict stored for this name. arg2 is passed as the data
                // length. Calls from here are never retries.
                setStorageData(arg, arg1 == 1, reqId, arg2, false);
                break;
            case GET_STORAGE_DATA:
                // n is the storage name and i the user id; arg2 == 1 forces a reload.
                getStorageData(arg.optString("n"), arg.optString("i"), arg2 == 1);
                break;
            case GET_SCORE:
                // arg1 == 1 asks for the friends score.
                getScore(arg, reqId, arg1 == 1);
                break;
            case SHOW_ACHIEVEMENTS:
                showAchievements(reqId);
                break;
            case AUTH_USER:
                authUser();
                break;
            case SEND_EVENT:
                sendEvent(arg, arg1);
                break;
        }
    }

    protected JSONObject compileUserInfo(String uid, String name, Drawable photo) {
        return compileUserInfo(uid, name, getBytesFromDrawable(photo));
    }

    /**
     * A JSONException is swallowed, so the caller gets whatever keys were put before it.
     */
    protected JSONObject compileUserInfo(String uid, String name, byte[] photo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", uid);
            jsonObject.put("n", name);
            compileUserPhoto(photo, jsonObject);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    protected void compileUserPhoto(byte[] photo, JSONObject arg)
            throws JSONException {
        // A null or empty photo leaves out key p entirely.
        if (photo != null && photo.length != 0) {
            arg.put("p", b64(photo));
        }
    }

    protected void compileUserPhoto(Drawable photo, JSONObject arg)
            throws JSONException {
        compileUserPhoto(getBytesFromDrawable(photo), arg);
    }

    private byte[] getBytesFromDrawable(Drawable photo) {
        byte[] photoBytes = null;
        if (photo != null) {
            try {
                // Only BitmapDrawable works here; any other drawable throws ClassCastException,
                // which is caught below, and the photo is left out. PNG is lossless, so quality
                // 100 has no effect.
                Bitmap bitmap = ((BitmapDrawable) photo).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                photoBytes = stream.toByteArray();
                stream.close();
            } catch (Exception e) {
            }
        }
        return photoBytes;
    }

    protected abstract void initLogin(int photoSize);

    protected abstract void setScore(JSONObject arg);

    protected abstract void showScores(JSONObject arg);

    protected abstract void loadAchievements(int reqId);

    protected abstract void reportAchievement(JSONObject arg, int reqId);

    protected abstract void getFriendsBestScore(int reqId, String leaderboardId);

    protected abstract void setStorageData(JSONObject arg, boolean resolve,
            int reqId, int length, boolean isRetry);

    protected abstract void getStorageData(String name, String userId,
            boolean forceReload);

    protected abstract void getScore(JSONObject arg, int reqId, boolean friends);

    protected abstract void sendEvent(JSONObject arg, int inc);

    protected abstract void authUser();

    protected abstract void showAchievements(int reqId);
}
