/*
 * Base for game library components. It answers the two availability commands through abstract
 * hooks that get the request id, and it ignores activity results. BaseGameLib calls this
 * handleCommand before running its own switch.
 */
package com.dorbebex.anative.components;

import android.content.Intent;

import com.dorbebex.anative.ANative;
import com.dorbebex.anative.NativeConfig;

import org.json.JSONObject;

abstract class BaseGameLibImpl extends BaseComp {

    private static final int IS_AVAILABLE = 24;
    private static final int IS_STORAGE_AVAILABLE = 29;

    protected static final int R_IS_AVAILABLE = 23;
    protected static final int R_IS_STORAGE_AVAILABLE = 28;

    public BaseGameLibImpl(int compId, ANative aNative, NativeConfig conf) {
        super(compId, aNative, conf);
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
    }

    @Override
    public void handleCommand(int type, int reqId, int arg1, int arg2, JSONObject arg) {
        switch (type) {
            case IS_AVAILABLE:
                onIsAvailable(reqId);
                break;
            case IS_STORAGE_AVAILABLE:
                onIsStorageAvailable(reqId);
                break;
        }
    }

    protected abstract void onIsAvailable(int reqId);
    protected abstract void onIsStorageAvailable(int reqId);
}
