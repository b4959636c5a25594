/*
 * Forwards each message to a callback held only through a weak reference, so the handler does not
 * keep the callback's owner alive. The constructors choose a Looper and an index that is passed
 * back with every message to tell several handlers apart.
 */
package com.lanrano.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * General use Handler that doesn't leak on the activity.
 */
public class HN extends Handler {
	public interface HNCallback {
		public void onHNMessage(Message msg, int handlerIndex);
	}
	
	private WeakReference<HNCallback> cb;
	private int handlerIndex;

	public HN(HNCallback c){
		init(0, c);
	}
	public HN(HNCallback c, int handlerIndex){
		init(handlerIndex, c);
	}
	public HN(Looper looper, HNCallback c){
		super(looper);
		init(0, c);
		
	}
	public HN(Looper looper, HNCallback c, int handlerIndex){
		super(looper);
		init(handlerIndex, c);
	}
	
	private void init(int hi, HNCallback c){
		handlerIndex = hi;
		cb = new WeakReference<HNCallback>(c);
	}
	
	@Override
    public void handleMessage(Message msg) {
 		// Once the callback has been garbage-collected, get() yields null and the message is
 		// dropped.
 		HNCallback c = cb.get();
 		if(c != null)
			c.onHNMessage(msg, handlerIndex);
	}
}
