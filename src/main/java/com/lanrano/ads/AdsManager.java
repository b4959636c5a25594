package com.lanrano.ads;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.lanrano.helper.EnvInfo;

import java.lang.reflect.Constructor;

/**
 * The banner view: it holds the current provider's view and tries the configured providers in
 * order until one loads. Loading waits for consent; status reports come back on the main thread.
 */
public class AdsManager extends FrameLayout
{
	private static final int MSG_PROVIDER_STATUS = 1;
	
	private boolean consentNPA;
	private boolean hasConsentStatus;
	/**
	 * Set when a load is asked for before consent is known, and cleared when it arrives.
	 */
	private boolean requestedLoadingWhileConsent;
	private boolean showWithAlphaAnimation;
	
	/**
	 * Once set it is never cleared: show, loading and status reports are ignored from then on.
	 */
	private boolean released;
	private boolean isLoading;
	private boolean hasLoaded;
	
	/**
	 * Index into info of the provider being tried. It goes back to 0 after the last one fails.
	 */
	private int providerIndex;
	private AdsInfo[] info;
	private final boolean hasAds;
	private BaseBannerAd current;
	
	/**
	 * Null when hasAds is false. Providers, the only callers of onProviderStatus, are made only
	 * when hasAds is true.
	 */
	private AdsHandler handler;
	
	public AdsManager(Context ctx, AdsInfo[] info)
	{
		super(ctx);
		setVisibility(GONE);
		// With no info, or under a monkey test run, the manager stays inert.
		hasAds = info != null && info.length > 0 && !isMonkey();
		
		if (hasAds)
		{
			this.info = info;
			handler = new AdsHandler(this, Looper.getMainLooper());
		}
	}
	
	public static boolean isMonkey()
	{
		return EnvInfo.isUserAMonkey();
	}
	
	public void setShowWithAlphaAnimation(boolean anim)
	{
		showWithAlphaAnimation = anim;
	}
	
	public void setConsentNPA(boolean npa)
	{
		// The first call always only records consent. Later calls reload only a banner already
		// loaded. A load still in flight keeps the old choice.
		boolean hasChanged = consentNPA != npa;
		consentNPA = npa;
		
		// A show requested before consent was known loads here once.
		if (!hasConsentStatus)
		{
			hasConsentStatus = true;
			if (requestedLoadingWhileConsent)
			{
				requestedLoadingWhileConsent = false;
				loadAd();
			}
		}
		else if (hasChanged && hasLoaded)
		{
			// The shown banner was asked for with the old choice, so it is asked for again.
			hasLoaded = false;
			loadAd();
		}
	}
	
	/**
	 * Makes the banner visible and loads one if none is loaded.
	 */
	public void show()
	{
		if (!hasAds || released)
		{
			return;
		}
		if (getVisibility() != VISIBLE)
		{
			setVisibility(VISIBLE);
			if (showWithAlphaAnimation)
			{
				AlphaAnimation anim = new AlphaAnimation(0f, 1f);
				anim.setDuration(500);
				startAnimation(anim);
			}
		}
		// A no-op while loading or loaded, so repeated shows do not ask for more ads.
		loadAd();
	}
	
	public void hide()
	{
		// Hiding keeps the current banner and any load in progress.
		clearAnimation();
		setVisibility(GONE);
	}
	
	public void resume()
	{
		if (current != null)
		{
			current.resume();
		}
	}
	
	public void pause()
	{
		if (current != null)
		{
			current.pause();
		}
	}
	
	public void release()
	{
		if (hasAds && !released)
		{
			released = true;
			dropCurrent();
		}
	}
	
	private void loadAd()
	{
		if (released || isLoading || hasLoaded)
		{
			return;
		}
		if (!hasConsentStatus)
		{
			requestedLoadingWhileConsent = true;
			return;
		}
		isLoading = true;
		// The current provider is kept across loads, so a consent reload asks the same one again.
		if (current == null)
		{
			current = getProvider(info[providerIndex]);
		}
		if (current != null)
		{
			current.load(consentNPA);
		}
		else
		{
			// An unmade provider counts as a failure and is reported through the handler like any
			// other.
			onProviderStatus(false);
		}
	}
	
	/**
	 * Providers are made by class name so that missing SDKs are simply skipped (null).
	 */
	private BaseBannerAd getProvider(AdsInfo i)
	{
		String name = getProviderName(i);
		if (name != null)
		{
			try
			{
				// The class must sit in com.lanrano.ads with an (AdsInfo, AdsManager) constructor.
				// Any exception gives null.
				Class<? extends BaseBannerAd> cls = (Class<? extends BaseBannerAd>)Class.forName("com.lanrano.ads." + name);
				Constructor<? extends BaseBannerAd> ctr = cls.getConstructor(AdsInfo.class, AdsManager.class);
				BaseBannerAd ad = ctr.newInstance(i, this);
				addView(ad.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				return ad;
			}
			catch (Exception e)
			{
				
			}
		}
		return null;
	}
	
	protected String getProviderName(AdsInfo i)
	{
		String s = null;
		// Only type 1 has a banner class. Other types give null and count as a failed provider.
		switch (i.type)
		{
			case 1:
				s = "AdmobBanner";
				break;
		}
		
		return s;
	}
	
	private void dropCurrent()
	{
		if (current != null)
		{
			removeView(current.getView());
			current.release();
			current = null;
		}
	}
	
	void onProviderStatus(boolean status)
	{
		// Providers may report from any thread; the handler brings the call onto the main looper.
		handler.sendMessage(Message.obtain(null, MSG_PROVIDER_STATUS, status ? 1 : 0, 0));
	}
	
	private void onProviderStatusInternal(boolean status)
	{
		if (!released)
		{
			isLoading = false;
			// A success keeps loadAd a no-op until a consent change clears it.
			hasLoaded = status;
			if (!status)
			{
				// The failed provider is dropped and the next one tried; after the last one the
				// next show starts again from the first.
				dropCurrent();
				// E.g. with two entries: a failure at 0 tries 1. A failure at 1 resets to 0 and
				// waits for the next show.
				if (providerIndex < info.length - 1)
				{
					++providerIndex;
					loadAd();
				}
				else
				{
					providerIndex = 0;
				}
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
		}
	}
}
