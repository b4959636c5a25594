/*
 * Runs a waterfall of ad providers described by the AdsInfo array and creates each provider class
 * by name when it is first needed. Loading waits for the first consent call, then tries the
 * provider at providerIndex and moves to the next one on failure. Providers report back through
 * onProviderStatus and onProviderOpenStatus, which post messages to a main-looper handler, so the
 * callback runs on the main thread in posting order. After release, no further callbacks are made.
 */
package com.lanrano.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.lang.reflect.Constructor;

public class IntAdsManager
{
	private static final int MSG_PROVIDER_STATUS = 1;
	private static final int MSG_OPEN_STATUS = 2;
	
	private boolean consentNPA;
	private boolean hasConsentStatus;
	private boolean requestedLoadingWhileConsent;
	
	private Activity act;
	
	private IntAdsCallback callback;
	private SparseArray<BaseIntAd> providers;
	
	private boolean released;
	private boolean isLoading;
	private boolean hasLoaded;
	
	private int providerIndex;
	private AdsInfo[] info;
	private final boolean hasAds;
	
	private IntAdsHandler handler;
	
	public IntAdsManager(Context ctx, AdsInfo[] info, IntAdsCallback callback)
	{
		act = (Activity)ctx;
		// With no info, or when AdsManager.isMonkey() is true, no handler or callback is created,
		// and loading, showing and release do nothing.
		hasAds = info != null && info.length > 0 && !AdsManager.isMonkey();
		
		if (hasAds)
		{
			this.callback = callback;
			this.info = info;
			handler = new IntAdsHandler(this, Looper.getMainLooper());
		}
	}
	
	public void setConsentNPA(Activity act, boolean npa)
	{
		boolean hasChanged = consentNPA != npa;
		consentNPA = npa;
		
		// NPA is pushed to the providers on the first call and whenever the value changes; a
		// repeat of the same value is skipped.
		if ((hasChanged || !hasConsentStatus) && hasAds)
		{
			for (AdsInfo i : info)
			{
				if (!i.isEmpty)
				{
					BaseIntAd ad = getProviderById(i);
					if (ad != null && ad.isAvailable(act))
					{
						ad.setNPA(act, npa);
					}
				}
			}
		}

		if (!hasConsentStatus)
		{
			hasConsentStatus = true;
			// A loadAd call that arrived before consent was parked; it runs now with afterConsent
			// true. For example, loadAd() followed by setConsentNPA(act, false) starts the load.
			if (requestedLoadingWhileConsent)
			{
				requestedLoadingWhileConsent = false;
				loadAd(true);
			}
		}
	}
	
	public IntAdsCallback getCallback()
	{
		return callback;
	}
	
	private BaseIntAd getProviderById(AdsInfo i)
	{
		BaseIntAd result = null;
		
		if (i != null)
		{
			if (providers == null)
			{
				providers = new SparseArray<BaseIntAd>(info.length);
			}
			
			// Providers are cached by type, so two entries of the same type share one instance.
			result = providers.get(i.type);
			if (result == null)
			{
				String name = getProviderName(i);
				if (name != null)
				{
					// providers are created by class name so that missing SDKs are simply skipped
					try
					{
						// If the class cannot be found or built, result stays null and loadAd
						// treats this provider as a failed load.
						Class<? extends BaseIntAd> cls = (Class<? extends BaseIntAd>)Class.forName("com.lanrano.ads." + name);
						Constructor<? extends BaseIntAd> ctr = cls.getConstructor(AdsInfo.class, getClass());
						result = ctr.newInstance(i, IntAdsManager.this);
						providers.put(i.type, result);
					}
					catch (Exception e)
					{
						
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Types not listed here yield null and therefore no provider.
	 */
	protected String getProviderName(AdsInfo i)
	{
		String s = null;
		switch (i.type)
		{
			case 1:
				s = "AdmobInt";
				break;
				
			case 7:
				s = "ChartboostInt";
				break;
			
			case 9:
				s = "AppLovinInt";
				break;
				
			case 10:
				s = "FacebookInt";
				break;
			
			case 3:
				s = "AmazonInt";
				break;
				
			case 2:
				s = "MMediaInt";
				break;
			
			case 4:
				s = "InMobiInt";
				break;
				
			case 5:
				s = "SmaatoInt";
				break;
				
			case 6:
				s = "UnityInt";
				break;
			
			case 8:
				s = "ColorTVInt";
				break;
		}
		
		return s;
	}
	
	public void resume()
	{
		BaseIntAd ad = getCurrentAd();
		if (ad != null)
		{
			ad.resume();
		}
	}
	
	public void pause()
	{
		BaseIntAd ad = getCurrentAd();
		if (ad != null)
		{
			ad.pause();
		}	
	}
	
	public void release()
	{
		if (hasAds)
		{
			BaseIntAd ad = getCurrentAd();	
			if (ad != null)
			{
				ad.release();
			}
			
			released = true;
			act = null;
			providers = null;
			callback = null;
		}
	}
	
	public boolean hasAds()
	{
		return hasAds;
	}

	protected BaseIntAd getCurrentAd()
	{
		// Only the provider at providerIndex is current, so resume, pause and release affect just
		// that one.
		return hasAds && !released ? getProviderById(info[providerIndex]) : null;
	}
	
	public boolean hasLoaded()
	{
		return hasLoaded;
	}
	
	public void loadAd()
	{
		loadAd(false);
	}
	
	/**
	 * Waits for consent, then tries the provider at providerIndex; a provider that is not
	 * available counts as a failed load, so the next one is tried.
	 */
	public void loadAd(boolean afterConsent)
	{
		if (!hasAds || released || isLoading)
		{
			return;
		}
		if (!hasConsentStatus && !afterConsent)
		{
			requestedLoadingWhileConsent = true;
			return;
		}
		// An ad that is already loaded is reported again as a success instead of being loaded
		// twice.
		if (hasLoaded)
		{
			onProviderStatus(true);
			return;
		}
		isLoading = true;
		BaseIntAd ad = getCurrentAd();
		if (ad != null && ad.isAvailable(act))
		{
			ad.load(act);
		}
		else
		{
			onProviderStatus(false);
		}
	}
	
	/**
	 * Shows the loaded ad; false when none is loaded.
	 */
	public boolean showAd()
	{
		BaseIntAd ad = getCurrentAd();
		if (hasLoaded && ad != null)
		{
			// Clearing hasLoaded before showing means the next loadAd fetches a new ad.
			hasLoaded = false;
			ad.show(act);
			return true;
		}
		return false;
	}
	
	public void onProviderStatus(boolean status)
	{
		handler.sendMessage(Message.obtain(null, MSG_PROVIDER_STATUS, 
				status ? 1 : 0, 0));
	}
	
	public void onProviderOpenStatus(boolean status, int userState)
	{
		handler.sendMessage(Message.obtain(null, MSG_OPEN_STATUS, 
				status ? 1 : 0, userState));
	}
	
	private void onProviderStatusInternal(boolean status)
	{
		if (!released)
		{
			// isLoading is cleared first so that the retry through loadAd below passes its guard.
			isLoading = false;
			
			if (status)
			{
				hasLoaded = true;
				callback.onIntAdLoaded();
			}
			else
			{
				boolean failCalled = false;
				// If an ad was loaded, the failure is reported immediately and is not reported
				// again at the end of the chain.
				if (hasLoaded)
				{
					hasLoaded = false;
					failCalled = true;
					callback.onIntAdFailed();
				}
				
				// Example with three providers: failures at index 0 and 1 advance to 2; a failure
				// at 2 resets the index to 0 and reports onIntAdFailed once.
				if (providerIndex < info.length - 1)
				{
					++providerIndex;
					loadAd();
				}
				else
				{
					providerIndex = 0;
					if (!failCalled)
					{
						callback.onIntAdFailed();
					}
				}
			}
		}
	}
	
	private void onProviderOpenStatusInternal(boolean status, int userState)
	{
		if (!released)
		{	
			if (status)
			{
				callback.onIntAdOpened();
			}
			else
			{
				callback.onIntAdClosed(userState);
			}
		}
	}

	public void handleMessage(Message msg) 
	{
        switch (msg.what)
        {
            case MSG_PROVIDER_STATUS:
                onProviderStatusInternal(msg.arg1 == 1);
                break;
                
            case MSG_OPEN_STATUS:
                onProviderOpenStatusInternal(msg.arg1 == 1, msg.arg2);
                break;
        }
    }
	
	public interface IntAdsCallback
	{
		public void onIntAdLoaded();
		public void onIntAdFailed();
		public void onIntAdOpened();
		public void onIntAdClosed(int userState);
	}
}
