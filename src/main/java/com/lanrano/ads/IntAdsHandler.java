/*
 * Delivers IntAdsManager status messages on the looper it was built with, holding the manager only
 * weakly so queued messages never keep it reachable; once the manager is collected, messages are
 * dropped.
 */
package com.lanrano.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class IntAdsHandler extends Handler
{
    private final WeakReference<IntAdsManager> managerRef;

    public IntAdsHandler(IntAdsManager manager, Looper looper) 
    {
        super(looper);
        managerRef = new WeakReference<IntAdsManager>(manager);
    }

    @Override
    public void handleMessage(Message msg) 
    {
        IntAdsManager manager = managerRef.get();
        if (manager == null) {
            return;
        }
        
        manager.handleMessage(msg);
    }
}
