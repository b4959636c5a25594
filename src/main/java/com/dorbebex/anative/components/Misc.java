/*
 * Takes numbered commands from the native side, calls Android services and the optional FB
 * provider, and answers through send. Each answer carries a reply code, the caller's request code,
 * two integers and optional JSON. handleCommand switches on the command number. Platform, version
 * and display queries answer at once. Alert, on-demand asset loading and most FB calls answer
 * later from listener callbacks that keep the original request code. Scheduling and stopping
 * notifications rebuild the same alarm PendingIntent, so a cancel finds what was scheduled. Every
 * use of the FB provider first checks that the config returned one, and the activity lifecycle
 * events are forwarded to it.
 */
package com.dorbebex.anative.components;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Display;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanrano.expansion.ExpansionManager;
import com.lanrano.helper.ScreenInfo;
import com.dorbebex.anative.ANative;
import com.dorbebex.anative.NativeConfig;
import com.dorbebex.anative.NotificationReceiver;
import com.dorbebex.anativehelper.providers.FBBaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Misc extends BaseComp {
    /**
     * Command numbers, received in the what argument of handleCommand.
     */
    private static final int MISC_UPGRADED = 1;
    private static final int MISC_ALERT = 2;
    private static final int MISC_GET_PLATFORM_VARIATION = 3;
    private static final int MISC_PLATFORM_HARDWARE = 4;
    private static final int MISC_TOAST = 5;
    private static final int MISC_GET_PACKAGE_VERSION = 6;
    private static final int MISC_OPEN_URL = 7;
    private static final int MISC_SCHEDULE_NOTIFICATION = 8;
    private static final int MISC_STOP_NOTIFICATION = 9;
    private static final int MISC_LOAD_ASSET_DATA = 10;
    private static final int MISC_LOAD_ON_DEMAND_ASSET = 11;
    private static final int MISC_UNLOAD_ON_DEMAND_ASSET = 12;
    private static final int MISC_FB_COMMAND = 13;
    private static final int MISC_RATE_AVAILABLE = 14;
    private static final int MISC_NATIVE_RATE = 15;
    private static final int MISC_VIBRATE = 16;
    private static final int MISC_CONNECTED_DISPLAY_INFO = 17;

    /**
     * Reply codes passed as the first argument of send. They are numbered apart from the commands,
     * so the alert command 2 is answered with reply 3.
     */
    private static final int R_MISC_UPGRADED = 1;
    private static final int R_MISC_ACTIVITY = 2;
    private static final int R_MISC_ALERT = 3;
    private static final int R_MISC_GET_PLATFORM_VARIATION = 4;
    private static final int R_MISC_PLATFORM_HARDWARE = 5;
    private static final int R_MISC_GET_PACKAGE_VERSION = 6;
    private static final int R_MISC_LOAD_ASSET_DATA = 7;
    private static final int R_MISC_LOAD_ON_DEMAND_ASSET = 8;
    private static final int R_MISC_FB_COMMAND = 9;
    private static final int R_MISC_RATE_AVAILABLE = 10;
    private static final int R_MISC_CONNECTED_DISPLAY_INFO = 11;

    /**
     * Sub-commands carried in arg1 of the FB command. The same numbers go back as arg1 of each
     * sendFB reply. FB_LOGIN_ASK and FB_REQUEST_DATA are only ever sent, never received.
     */
    private static final int FB_REQUEST = 1;
    private static final int FB_SHARE = 4;
    private static final int FB_INIT_LOGIN = 2;
    private static final int FB_LOGIN = 3;
    private static final int FB_LOGIN_ASK = 5;
    private static final int FB_REQUEST_DATA = 6;
    private static final int FB_REQUEST_DELETE = 7;
    private static final int FB_REPORT_ACHIEVEMENT = 8;
    private static final int FB_SET_SCORE = 9;

    /**
     * Id under which the notification is shown; stopNotification removes the notification with
     * this id.
     */
    public static final int NOTIFICATION_ID = 12;

    private VideoView vv;
    private int vvMargin;
    private int vvMinWH;

    @Override
    public void handleCommand(int what, int reqCode, int arg1, int arg2, JSONObject data) {
        switch(what) {
            case MISC_GET_PLATFORM_VARIATION:
                // Answered at once with the fixed arguments 1 and 1 and no data.
                send(R_MISC_GET_PLATFORM_VARIATION, reqCode, 1, 1, null);
                break;

            case MISC_PLATFORM_HARDWARE:
                platformHardware(reqCode);
                break;

            case MISC_ALERT:
                alert(reqCode, data);
                break;

            case MISC_TOAST:
                // Shows the text under key t for the short duration; no reply is sent.
                Toast.makeText(getActivity(), data.optString("t"), Toast.LENGTH_SHORT).show();
                break;

            case MISC_GET_PACKAGE_VERSION:
                getPackageVersion(reqCode);
                break;

            case MISC_SCHEDULE_NOTIFICATION:
                // arg1 is the first delay and arg2 the repeat interval, both in seconds.
                scheduleNotification(data, arg1, arg2);
                break;

            case MISC_STOP_NOTIFICATION:
                stopNotification();
                break;

            case MISC_LOAD_ON_DEMAND_ASSET: {
                // arg1 of 1 passes true as the patch flag to the expansion manager; any other
                // value passes false.
                loadOnDemandAsset(data, reqCode, arg1 == 1);
            } break;

            case MISC_UNLOAD_ON_DEMAND_ASSET: {
                unloadOnDemandAsset(data, arg1 == 1);
            } break;

            case MISC_FB_COMMAND:
                fbCommand(reqCode, arg1, arg2, data);
                break;

            case MISC_RATE_AVAILABLE:
                send(R_MISC_RATE_AVAILABLE, reqCode, 1, 2, null);
                break;

            case MISC_VIBRATE:
                // arg1 is the duration in milliseconds and arg2 the strength in percent, as used
                // by vibrate.
                vibrate(arg1, arg2, data);
                break;

            case MISC_CONNECTED_DISPLAY_INFO:
                getConnectedDisplayInfo(reqCode);
                break;
        }
    }

    /**
     * Replies with arg1 1 on a TV and 2 otherwise, and arg2 1 on a tablet and 2 otherwise. The
     * flags w (watch) and f (FB provider configured) go in data, each present only when true, so a
     * phone without a provider gets 2, 2 and an empty object.
     */
    private void platformHardware(int reqCode) {
        JSONObject d = new JSONObject();
        try {
            if(ScreenInfo.isWatch())
                d.putOpt("w", 1);
            if(null != getConfig().getFBProvider())
                d.putOpt("f", 1);
        } catch (JSONException e) { }
        send(R_MISC_PLATFORM_HARDWARE, reqCode, ScreenInfo.isTV() ? 1 : 2, ScreenInfo.isTablet() ? 1 : 2, d);
    }

    /**
     * Shows a dialog with title t, message m, a positive button o and a negative button c. The
     * reply comes from whichever listener fires, under the original request code: 1 for the
     * positive button, and 2 for the negative button or for cancelling the dialog.
     */
    private void alert(final int reqCode, JSONObject data) {
        String t = data.optString("t");
        String m = data.optString("m");
        String o = data.optString("o");
        String c = data.optString("c");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(t);
        builder.setMessage(m);
        if(null != o)
            builder.setPositiveButton(o, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    send(R_MISC_ALERT, reqCode, 1);
            }
        });
        if(null != c)
            builder.setNegativeButton(c, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    send(R_MISC_ALERT, reqCode, 2);
                }
            });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                send(R_MISC_ALERT, reqCode, 2);
            }
        });
        // show returns at once; the request code stays captured in the listeners until the user
        // acts.
        builder.show();
    }

    /**
     * Replies with the app's versionName under v. If the lookup throws, the reply still goes out,
     * with an empty object.
     */
    private void getPackageVersion(int reqCode) {
        JSONObject d = new JSONObject();
        try {
            d.putOpt("v", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch(Exception e) { }
        send(R_MISC_GET_PACKAGE_VERSION, reqCode, d);
    }

    /**
     * Stores the texts p, t and d and the configured icon as extras for NotificationReceiver, then
     * sets a repeating alarm. RTC is wall-clock time that does not wake the device, so an alarm
     * that falls due during sleep is delivered when the device next wakes.
     */
    private void scheduleNotification(JSONObject data, int delayInSeconds, int intervalInSeconds) {
        // Removes the notification already on screen as well as the old alarm before the new one
        // is set.
        stopNotification();

        String p = data.optString("p");
        String t = data.optString("t");
        String d = data.optString("d");

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = getAlarmIntent();
        if(null != p)
            intent.putExtra("p", p);
        intent.putExtra("t", t);
        intent.putExtra("d", d);

        int nIcon = getConfig().getNotificationIcon();
        // 0 means no icon is configured, and the extra is then left out.
        if(0 != nIcon)
            intent.putExtra("i", nIcon);

        // Request code 1 and the bare receiver intent match the PendingIntent that
        // stopNotification rebuilds. FLAG_UPDATE_CURRENT replaces the extras of an existing one
        // with the new texts.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Seconds are multiplied into long milliseconds, so long delays do not overflow; for
        // example a delay of 60 fires 60,000 ms from now.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delayInSeconds * 1000L, intervalInSeconds * 1000L, alarmIntent);
    }

    /**
     * PendingIntent lookup compares intents by component and action but not by extras. So this
     * bare intent finds the alarm whatever extras were added when it was scheduled.
     */
    private Intent getAlarmIntent() {
        return new Intent(getActivity(), NotificationReceiver.class);
    }

    /**
     * Works even with nothing scheduled: getBroadcast with FLAG_UPDATE_CURRENT creates a matching
     * PendingIntent if none exists, and cancelling an alarm that is not set changes nothing.
     */
    private void stopNotification() {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(getActivity(), 1, getAlarmIntent(), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Replies more than once under the same request code. Progress replies carry arg1 1 and the
     * percent in arg2. The final reply carries arg1 0 with path p and error e in data, and putOpt
     * leaves out whichever of them is null. The data argument is not read.
     */
    private void loadOnDemandAsset(JSONObject data, final int reqCode, final boolean isPatch) {
        getaNative().getExpansionManager().loadFile(isPatch, new ExpansionManager.ExpansionManagerCallback() {
            @Override
            public void onFinished(String filePath, String error) {
                JSONObject d = new JSONObject();
                try {
                    d.putOpt("p", filePath);
                    d.putOpt("e", error);
                } catch(Exception e) { }
                send(R_MISC_LOAD_ON_DEMAND_ASSET, reqCode, 0, 0, d);
            }

            @Override
            public void onProgress(int percent) {
                send(R_MISC_LOAD_ON_DEMAND_ASSET, reqCode, 1, percent, null);
            }
        });
    }

    /**
     * Only the patch flag is passed on, and no reply is sent.
     */
    private void unloadOnDemandAsset(JSONObject data, final boolean isPatch) {
        getaNative().getExpansionManager().unloadFile(isPatch);
    }

    @Override
    public void onResume() {
        // The base class handles resume first, then the provider is told.
        super.onResume();
        FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb)
            fb.onResume();
    }

    /**
     * arg1 holds the sub-command and arg2 its argument. For FB_LOGIN, 1 logs in and any other
     * value logs out; for FB_SET_SCORE, arg2 is the score. Unknown sub-commands get no reply.
     */
    private void fbCommand(int reqCode, int command, int arg2, JSONObject data) {
        switch(command) {
            case FB_REQUEST:
                fbRequest(reqCode, data);
                break;

            case FB_INIT_LOGIN:
                fbInitLogin();
                break;

            case FB_LOGIN:
                fbLogin(arg2 == 1, data);
                break;

            case FB_SHARE:
                fbShare(reqCode, data);
                break;

            case FB_REQUEST_DELETE:
                fbRequestDelete(data);
                break;

            case FB_REPORT_ACHIEVEMENT:
                fbReportAchievement(data.optString("a"));
                break;

            case FB_SET_SCORE:
                fbSetScore(arg2);
                break;
        }
    }

    /**
     * Every FB reply shares R_MISC_FB_COMMAND, with the sub-command in arg1 and the result in
     * arg2.
     */
    private void sendFB(int reqCode, int command, int arg, JSONObject d) {
        send(R_MISC_FB_COMMAND, reqCode, command, arg, d);
    }

    /**
     * Without a provider, replies 2 at once. Otherwise array l becomes a string list, or stays
     * null when it is missing or empty, and absent text fields pass null and absent numbers pass
     * 0. The callback replies 1 with r, plus the recipients as l when there are any, if a request
     * id came back; otherwise it replies 2, with e when an error string exists.
     */
    private void fbRequest(final int reqCode, JSONObject data) {
        final FBBaseProvider fb = getConfig().getFBProvider();
        if(null == fb)
            sendFB(reqCode, FB_REQUEST, 2, null);
        else {
            JSONArray jL = data.optJSONArray("l");
            ArrayList<String> l = null;
            if(null != jL && jL.length() > 0) {
                int cnt = jL.length();
                l = new ArrayList<String>(cnt);
                for(int x = 0; x < cnt; x++)
                    l.add(jL.optString(x));
            }
            fb.request(
                data.optString("t", null),
                data.optInt("y", 0),
                data.optString("m", null),
                data.optString("o", null),
                data.optInt("f", 0),
                l,
                data.optString("d", null),
                new FBBaseProvider.RequestCB() {
                    @Override
                    public void onRequestResult(String reqID, List<String> tos, String error) {
                        try {
                            JSONObject d = new JSONObject();
                            if(null != reqID) {
                                d.putOpt("r", reqID);
                                if(null != tos && tos.size() > 0) {
                                    JSONArray l = new JSONArray();
                                    for(String to: tos)
                                        l.put(to);
                                    d.putOpt("l", l);
                                }
                            }
                            else if(null != error)
                                d.putOpt("e", error);
                            // When both reqID and error are null, an empty object is still sent
                            // with result 2.
                            sendFB(reqCode, FB_REQUEST, null == reqID ? 2 : 1, d);
                        } catch(Exception e) { }
                    }
                }
            );
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The base class sees the intent first; the provider gets it only when one is configured.
        super.onNewIntent(intent);
        FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb)
            fb.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the provider, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb)
            fb.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * All replies from this callback use request code 0 rather than a caller's code. Success sends
     * 1 with a, u, t and p, plus n and h when present. Failure sends 2, with e only when an error
     * string is given. The callback also sends FB_LOGIN_ASK and FB_REQUEST_DATA notices. Without a
     * provider nothing is registered and nothing is sent.
     */
    private void fbInitLogin() {
        final FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb) {
            fb.initLogin(new FBBaseProvider.LoginCB() {
                @Override
                public void onLoginOK(String appID, String userID, JSONArray permissions, String token, String lastLoginName, String lastLoginPhotoURL) {
                    try {
                        JSONObject d = new JSONObject();
                        d.putOpt("a", appID);
                        d.putOpt("u", userID);
                        d.putOpt("t", token);
                        if(null != lastLoginName)
                            d.put("n", lastLoginName);
                        if(null != lastLoginPhotoURL)
                            d.put("h", lastLoginPhotoURL);
                        d.putOpt("p", permissions);
                        sendFB(0, FB_INIT_LOGIN, 1, d);
                    } catch (Exception e) { }
                }
                @Override
                public void onLoginFail(String error) {
                    if(null == error)
                        sendFB(0, FB_INIT_LOGIN, 2, null);
                    else {
                        try {
                            JSONObject d = new JSONObject();
                            d.putOpt("e", error);
                            sendFB(0, FB_INIT_LOGIN, 2, d);
                        } catch(Exception e) { }
                    }
                }
                @Override
                public void onLoginAsk() {
                    sendFB(0, FB_LOGIN_ASK, 0, null);
                }
                @Override
                public void onRequestsData(JSONArray list) {
                    JSONObject d = new JSONObject();
                    try {
                        d.putOpt("l", list);
                    } catch(Exception e) { }
                    sendFB(0, FB_REQUEST_DATA, 0, d);
                }
            });
        }
    }

    /**
     * isIn comes from arg2 == 1. For login, only the presence of keys f and p in data matters, not
     * their values.
     */
    private void fbLogin(boolean isIn, JSONObject data) {
        final FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb) {
            if(isIn)
                fb.login(data.has("f"), data.has("p"));
            else
                fb.logout();
        }
    }

    /**
     * Replies 1 or 2 under the request code when the provider reports the share status. Without a
     * provider, no reply is sent.
     */
    private void fbShare(final int reqCode, JSONObject data) {
        final FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb) {
            fb.share(new FBBaseProvider.ShareCB() {
                @Override
                public void onShareStatus(boolean isOk) {
                    sendFB(reqCode, FB_SHARE, isOk ? 1 : 2, null);
                }
            }, data);
        }
    }

    /**
     * Deletes each id in list l one call at a time; nothing is sent back.
     */
    private void fbRequestDelete(JSONObject data) {
        FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb) {
            JSONArray l = data.optJSONArray("l");
            for(int x = 0, cnt = l.length(); x < cnt; x++)
                fb.deleteRequest(l.optString(x));
        }
    }

    /**
     * Passes achievement id a to the provider; no reply is sent.
     */
    private void fbReportAchievement(String a) {
        FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb && null != a)
            fb.reportAchievement(a);
    }

    /**
     * The score arrives as arg2 of the FB command; no reply is sent.
     */
    private void fbSetScore(int score) {
        FBBaseProvider fb = getConfig().getFBProvider();
        if(null != fb)
            fb.setScore(score);
    }

    /**
     * On API 26 or later with amplitude control, vibrates for m milliseconds at a strength of a
     * percent, scaled to the 1 to 255 amplitude range; it does nothing unless both are positive.
     * For example, a of 50 gives round(0.5 x 255) = 128, and a of 100 gives 255, the top value
     * createOneShot accepts. In every other case it falls back to duration v from data at the
     * default strength.
     */
    private void vibrate(final int m, final int a, JSONObject data) {
        Vibrator v = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // The order of the checks matters: hasAmplitudeControl exists only from API 26, so the
        // version test must run before it.
        if(v.hasVibrator() && Build.VERSION.SDK_INT >= 26 && v.hasAmplitudeControl()) {
            if(a > 0 && m > 0) {
                int amp = Math.round(a / 100f * 255f);
                v.vibrate(VibrationEffect.createOneShot(m, amp));
            }
        }
        else {
            int vo = data.optInt("v");
            if(vo > 0)
                v.vibrate(vo);
        }
    }

    /**
     * Display.Mode needs API 23, so older systems get a reply with arg1 2 and no data. Otherwise
     * the reply has arg1 1 and the default display's physical width w and height h in pixels. It
     * also carries the refresh rate r as a string such as "60.0", and the device, manufacturer and
     * model names.
     */
    private void getConnectedDisplayInfo(int reqCode) {
        if(Build.VERSION.SDK_INT >= 23) {
            Display.Mode mode = getActivity().getWindowManager().getDefaultDisplay().getMode();
            JSONObject d = new JSONObject();
            try {
                d.put("w", mode.getPhysicalWidth());
                d.put("h", mode.getPhysicalHeight());
                d.put("r", "" + mode.getRefreshRate());
                d.put("d", android.os.Build.DEVICE);
                d.put("m", android.os.Build.MANUFACTURER);
                d.put("mo", android.os.Build.MODEL);
            } catch(Exception e) { }
            send(R_MISC_CONNECTED_DISPLAY_INFO, reqCode, 1, 0, d);
        }
        else
            send(R_MISC_CONNECTED_DISPLAY_INFO, reqCode, 2);
    }

    /**
     * Passes the id, the owner and the config to BaseComp; nothing else is set up.
     */
    public Misc(int id, ANative aNative, NativeConfig conf) {
        super(id, aNative, conf);
    }
}
