/*
 * Base class for native components. It keeps the component id, the ANative bridge and the config,
 * and tracks whether the activity is live between onResume and onPause. It routes every reply
 * through ANative.send tagged with the component id. Subclasses implement handleCommand and must
 * call super in overridden onResume and onPause so that isLive stays correct.
 */
package com.dorbebex.anative.components;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.dorbebex.anative.ANative;
import com.dorbebex.anative.NativeConfig;
import com.dorbebex.anative.aNativeActivity;

import org.json.JSONObject;

public abstract class BaseComp {

    protected static final int OK = 1;
    protected static final int ERROR = 2;

    private final int compId;
    private final ANative aNative;
    private final NativeConfig conf;
    /**
     * True between onResume and onPause; subclasses check it before showing UI.
     */
    private boolean isLive;

    public BaseComp(int compId, ANative aNative, NativeConfig conf) {
        this.compId = compId;
        this.aNative = aNative;
        this.conf = conf;
    }

    public NativeConfig getConfig() {
        return conf;
    }

    public void onNewIntent(Intent intent) {}
    public void onResume() {
        isLive = true;
    }
    public void onActivityResult(int request, int response, Intent data) {}
    public void onPause() {
        isLive = false;
    }
    public void onDestroy() {}
    public boolean isLandscape() {
        return aNative.isLandscape();
    }
    public void onNewOrientation(boolean isLandscape) {}

    public ANative getaNative() {
        return aNative;
    }

    public boolean isLive() {
        return isLive;
    }

    public aNativeActivity getActivity() {
        return aNative.getActivity();
    }

    public void send(int type, int reqId, int arg1, int arg2, JSONObject arg) {
        aNative.send(compId, type, reqId, arg1, arg2, arg);
    }

    /**
     * The shorter overloads fill missing integer arguments with 0 and the JSON argument with null.
     */
    public void send(int type, int reqId, JSONObject arg) {
        send(type, reqId, 0, 0, arg);
    }

    public void send(int type, int reqId) {
        send(type, reqId, 0, 0, null);
    }

    public void send(int type, int reqId, int arg1) {
        send(type, reqId, arg1, 0, null);
    }

    public abstract void handleCommand(int type, int reqId, int arg1, int arg2, JSONObject arg);

    @TargetApi(Build.VERSION_CODES.FROYO)
    protected String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    protected byte[] s64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
