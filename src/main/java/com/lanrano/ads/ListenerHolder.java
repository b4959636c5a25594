/*
 * Pairs a Unity Ads listener with the ad type that UnityHelper uses to filter events.
 */
package com.lanrano.ads;

import com.unity3d.ads.IUnityAdsListener;

class ListenerHolder
{
	final public int type;
	final public IUnityAdsListener listener;
	
	public ListenerHolder(int type, IUnityAdsListener listener)
	{
		this.type = type;
		this.listener = listener;
	}
}
