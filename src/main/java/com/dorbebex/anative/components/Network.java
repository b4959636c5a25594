/*
 * Lets the native side advertise one network service and browse one service type at a time through
 * Android network service discovery. Replies and found or lost services go back through send. The
 * registration lives in serviceInfo and serviceListener, and the discovery in serviceType and
 * dListener. A non-null serviceInfo or serviceType marks an active request and turns away a second
 * start. onPause unregisters and stops both but keeps serviceInfo and serviceType, which onResume
 * uses to register and discover again with fresh listeners. Found and lost reports pass through a
 * one-at-a-time resolve queue before they are sent.
 */
package com.dorbebex.anative.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.lanrano.helper.EnvInfo;
import com.dorbebex.anative.ANative;
import com.dorbebex.anative.NativeConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Network extends BaseComp {
    /**
     * Command numbers; the reply codes below are numbered separately.
     */
    private static final int IS_AVAILABLE = 1;
    private static final int START_SERVICE = 2;
    private static final int STOP_SERVICE = 3;
    private static final int START_DISCOVERY = 4;
    private static final int STOP_DISCOVERY = 5;

    private static final int R_IS_AVAILABLE = 1;
    private static final int R_START_SERVICE = 2;
    private static final int R_START_DISCOVERY = 3;
    private static final int R_ON_DISCOVERY_SERVICE_DATA = 4;

    private String serviceType;
    private NsdManager.RegistrationListener serviceListener;
    private NsdServiceInfo serviceInfo;
    private NsdManager.DiscoveryListener dListener;
    // NsdManager resolves one service at a time: found and lost services wait here for the one
    // being resolved.
    private final ArrayList<Runnable> waitingResolves = new ArrayList<Runnable>();
    private boolean isResolving;

    @Override
    public void handleCommand(int what, int reqCode, int arg1, int arg2, JSONObject data) {
        switch(what) {
            case IS_AVAILABLE:
                send(R_IS_AVAILABLE, reqCode, EnvInfo.getOSVersion() >= EnvInfo.OS_JB ? 1 : 2);
                break;

            case START_SERVICE:
                startService(reqCode, data);
                break;
            case STOP_SERVICE:
                stopService();
                break;
            case START_DISCOVERY:
                startDiscovery(reqCode, data);
                break;
            case STOP_DISCOVERY:
                stopDiscovery();
                break;
        }
    }

    @TargetApi(16)
    @Override
    public void onResume() {
        super.onResume();
        // A registration kept from an earlier startService is repeated with a listener that sends
        // nothing, so restoring it produces no second R_START_SERVICE reply.
        if(null != serviceInfo) {
            serviceListener = new NsdManager.RegistrationListener() {
                @Override
                public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
                    // The system has dropped the listener; the next resume tries again.
                    serviceListener = null;
                }
                @Override
                public void onServiceRegistered(NsdServiceInfo info) { }
                @Override
                public void onServiceUnregistered(NsdServiceInfo info) { }
                @Override
                public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) { }
            };
            getNsdManager().registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, serviceListener);
        }
        // Discovery restarts with the saved type. A reply with arg1 10 and no data goes out first,
        // before any found or lost reports from the new listener.
        if(null != serviceType) {
            dListener = new NsdManager.DiscoveryListener() {
                @Override
                public void onDiscoveryStarted(String type) { }
                @Override
                public void onDiscoveryStopped(String type) { }
                @TargetApi(16)
                @Override
                public void onServiceFound(NsdServiceInfo info) {
                    onSendDiscoveryData(true, info);
                }
                @TargetApi(16)
                @Override
                public void onServiceLost(NsdServiceInfo info) {
                    onSendDiscoveryData(false, info);
                }
                @TargetApi(16)
                @Override
                public void onStartDiscoveryFailed(String type, int errorCode) {
                    // Unlike the failure handler in startDiscovery, this keeps serviceType, so the
                    // next resume tries again.
                    dListener = null;
                }
                @Override
                public void onStopDiscoveryFailed(String type, int errorCode) { }
            };
            send(R_ON_DISCOVERY_SERVICE_DATA, 0, 10, 0, null);
            getNsdManager().discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, dListener);
        }
    }

    @TargetApi(16)
    @Override
    public void onPause() {
        if(null != serviceListener) {
            getNsdManager().unregisterService(serviceListener);
            serviceListener = null;
        }
        if(null != dListener) {
            getNsdManager().stopServiceDiscovery(dListener);
            dListener = null;
        }
        super.onPause();
    }

    @TargetApi(16)
    private void startDiscovery(final int reqCode, final JSONObject data) {
        if(null != serviceType)
            send(R_START_DISCOVERY, reqCode, 2, 1, null);
        else {
            // Set before discoverServices is called, so a second start made while this one is
            // starting is already turned away.
            serviceType = data.optString("t");
            dListener = new NsdManager.DiscoveryListener() {
                @Override
                public void onDiscoveryStarted(String type) {
                    send(R_START_DISCOVERY, reqCode, 1);
                }
                @Override
                public void onDiscoveryStopped(String type) { }
                @TargetApi(16)
                @Override
                public void onServiceFound(NsdServiceInfo info) {
                    onSendDiscoveryData(true, info);
                }
                @TargetApi(16)
                @Override
                public void onServiceLost(NsdServiceInfo info) {
                    onSendDiscoveryData(false, info);
                }
                @TargetApi(16)
                @Override
                public void onStartDiscoveryFailed(String type, int errorCode) {
                    // The system has dropped the listener: nothing is left to stop or restart.
                    serviceType = null;
                    dListener = null;
                    send(R_START_DISCOVERY, reqCode, 2, 1, null);
                }
                @Override
                public void onStopDiscoveryFailed(String type, int errorCode) { }
            };
            getNsdManager().discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, dListener);
        }
    }

    @TargetApi(16)
    private void onSendDiscoveryData(final boolean onOff, final NsdServiceInfo service) {
        if(isResolving) {
            waitingResolves.add(new Runnable() {
                public void run() { onSendDiscoveryData(onOff, service); }
            });
            return;
        }
        // Takes the single resolve slot until one of the listener callbacks calls resolveNext.
        isResolving = true;
        final JSONObject data = new JSONObject();
        getNsdManager().resolveService(service, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                // A lost service may no longer answer: it is still reported, by name alone.
                if(!onOff) {
                    try { data.putOpt("n", info.getServiceName()); } catch (JSONException e) { }
                    send(R_ON_DISCOVERY_SERVICE_DATA, 0, 2, info.getPort(), data);
                }
                resolveNext();
            }
            @TargetApi(16)
            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                try {
                    data.putOpt("n", info.getServiceName());
                    data.putOpt("a", info.getHost().getHostAddress());
                } catch (JSONException e) { }
                send(R_ON_DISCOVERY_SERVICE_DATA, 0, onOff ? 1 : 2, info.getPort(), data);
                resolveNext();
            }
        });
    }

    /**
     * Frees the slot first, because the replayed call checks isResolving and would otherwise queue
     * itself again. It then replays the oldest waiting report, so reports keep their arrival
     * order.
     */
    private void resolveNext() {
        isResolving = false;
        if(!waitingResolves.isEmpty()) waitingResolves.remove(0).run();
    }

    @TargetApi(16)
    private void stopDiscovery() {
        if(null != dListener) {
            try {
                getNsdManager().stopServiceDiscovery(dListener);
            } catch(Exception e) { }
            dListener = null;
            serviceType = null;
        }
    }

    @TargetApi(16)
    private void startService(final int reqCode, JSONObject data) {
        if(null != serviceInfo)
            send(R_START_SERVICE, reqCode, 2, 1, null);
        else {
            serviceInfo = new NsdServiceInfo();
            serviceInfo.setServiceType(data.optString("t"));
            serviceInfo.setServiceName(data.optString("n"));
            serviceInfo.setPort(data.optInt("p"));

            serviceListener = new NsdManager.RegistrationListener() {
                @Override
                public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
                    // The system has dropped the listener: the service is gone and may be started
                    // again.
                    serviceInfo = null;
                    serviceListener = null;
                    send(R_START_SERVICE, reqCode, 2, 2, null);
                }
                @Override
                public void onServiceRegistered(NsdServiceInfo info) {
                    send(R_START_SERVICE, reqCode, 1);
                }
                @Override
                public void onServiceUnregistered(NsdServiceInfo info) { }
                @Override
                public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) { }
            };
            getNsdManager().registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, serviceListener);
        }
    }

    @TargetApi(16)
    private void stopService() {
        if(null != serviceListener) {
            getNsdManager().unregisterService(serviceListener);
            serviceListener = null;
            serviceInfo = null;
        }
    }

    /**
     * Looked up from the activity on each call rather than stored.
     */
    private NsdManager getNsdManager() {
        return (NsdManager) getActivity().getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Passes the id, the owner and the config to BaseComp; no NSD work starts until a command
     * arrives.
     */
    public Network(int id, ANative aNative, NativeConfig conf) {
        super(id, aNative, conf);
    }
}
