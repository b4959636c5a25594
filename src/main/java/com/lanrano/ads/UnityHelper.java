/*
 * Initializes Unity Ads once and fans its single listener out to the registered listeners by ad
 * type, which is derived from the placement name. It remembers the last ready placement for each
 * type and whether an error occurred, so a listener added later is told of both at once.
 */
package com.lanrano.ads;

import android.app.Activity;
import android.util.SparseArray;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class UnityHelper
{
	private static boolean hasError;
	private static boolean inited;
	private static ArrayList<ListenerHolder> listeners = new ArrayList<ListenerHolder>();
	/**
	 * Holds the last ready placement for each type; entries are replaced and never removed.
	 */
	private static SparseArray<String> lastState = new SparseArray<String>();
	
	public static final int TYPE_NONE = 0;
	public static final int TYPE_INTERSTITIAL = 1;
	public static final int TYPE_REWARD = 2;
	
	public static void init(Activity act, String id, boolean testMode)
	{
		if (!inited)
		{
			inited = true;
			
			UnityAds.initialize(act, id, new IUnityAdsListener()
			{
				@Override
				public void onUnityAdsReady(String s)
				{
					int type = getType(s);
					if (type != TYPE_NONE)
					{
						lastState.put(type, s);
						// A ready event clears the error flag, so listeners added later are no
						// longer told of an error.
						hasError = false;
						for (ListenerHolder h : listeners)
						{
							if (h.type == type)
							{
								h.listener.onUnityAdsReady(s);
							}
						}
					}
				}
				
				@Override
				public void onUnityAdsStart(String s)
				{
					int type = getType(s);
					if (type != TYPE_NONE)
					{
						for (ListenerHolder h : listeners)
						{
							if (h.type == type)
							{
								h.listener.onUnityAdsStart(s);
							}
						}
					}
				}
				
				@Override
				public void onUnityAdsFinish(String s, UnityAds.FinishState finishState)
				{
					int type = getType(s);
					if (type != TYPE_NONE)
					{
						for (ListenerHolder h : listeners)
						{
							if (h.type == type)
							{
								h.listener.onUnityAdsFinish(s, finishState);
							}
						}
					}
				}
				
				@Override
				public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s)
				{
					// Errors carry no type and go to every listener.
					hasError = true;
					for (ListenerHolder h : listeners)
					{
						h.listener.onUnityAdsError(unityAdsError, s);
					}
				}
			}, testMode);
		}
	}
	
	private static int getType(String s)
	{
		int type = TYPE_NONE;
		
		// Unknown placement names give TYPE_NONE, and their events are not forwarded; for example,
		// "rewardedVideo" gives TYPE_REWARD.
		switch (s)
		{
			case "video":
			case "defaultZone":
			case "defaultVideoAndPictureZone":
			{
				type = TYPE_INTERSTITIAL;
			}
			break;
			
			case "rewardedVideo":
			case "rewardedVideoZone":
			case "incentivizedZone":
			{
				type = TYPE_REWARD;
			}
			break;
		}
		
		return type;
	}
	
	public static void addListener(int type, IUnityAdsListener l)
	{
		if (hasError)
		{
			// The replayed error has null arguments, so listeners must accept nulls.
			l.onUnityAdsError(null, null);
		}

		String readyId = lastState.get(type);
		if (readyId != null)
		{
			l.onUnityAdsReady(readyId);
		}

		// Listeners are never removed from this list.
		listeners.add(new ListenerHolder(type, l));
	}
}
