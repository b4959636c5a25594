/*
 * Forwards messages delivered on the given looper to an AdsManager that it holds only weakly, so a
 * pending message does not keep the manager alive, and messages that arrive after the manager is
 * collected are dropped.
 */
package com.lanrano.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class AdsHandler extends Handler
{	
    private final WeakReference<AdsManager> managerRef;

    public AdsHandler(AdsManager manager, Looper looper) 
    {
        super(looper);
        managerRef = new WeakReference<AdsManager>(manager);
    }

    @Override
    public void handleMessage(Message msg) 
    {
        AdsManager manager = managerRef.get();
        if (manager == null) {
            return;
        }
        manager.handleMessage(msg);
    }
}
