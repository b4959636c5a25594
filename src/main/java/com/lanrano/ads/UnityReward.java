/*
 * Adapts Unity Ads to the reward-ad base class. load registers this object once with UnityHelper
 * as the reward listener. The ready callback records the placement id, and show plays that id. The
 * start and finish callbacks report open and closed status, passing whether the ad completed.
 */
package com.lanrano.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.lanrano.helper.EnvInfo;

class UnityReward extends BaseIntAd implements IUnityAdsListener {
  private boolean inited;
  /**
   * Last placement id reported ready; it stays null until the first ready callback, so load
   * reports not loaded until then.
   */
  private String readyId;

  public UnityReward(AdsInfo info, RewardAdsManager manager) {
    super(info, manager);
  }

  @Override
  public void setNPA(final Activity act, boolean npa) {
    super.setNPA(act, npa);
    MetaData gdprMetaData = new MetaData(act);
    // Consent is the inverse of npa: npa true stores gdpr.consent false.
    gdprMetaData.set("gdpr.consent", !npa);
    gdprMetaData.commit();
    UnityLifecycle lc = UnityLifecycle.getInstance();
    // UnityLifecycle is notified only when its instance already exists.
    if (lc != null)
      lc.npaSet(act);
  }

  @Override
  public boolean isAvailable(Activity act) {
    return getOSVersion() >= EnvInfo.OS_GINGERBREAD;
  }

  @Override
  public void load(Activity act) {
    // addListener replays the last ready placement at once, so readyId is known here.
    if (!inited) {
      inited = true;
      UnityHelper.addListener(UnityHelper.TYPE_REWARD, this);
    }
    setLoadStatus(readyId != null);
  }

  @Override
  public void show(Activity act) {
    UnityAds.show(act, readyId);
  }

  @Override
  public void onUnityAdsReady(String s) {
    readyId = s;
  }

  @Override
  public void onUnityAdsStart(String s) {
    setOpenStatus(true);
  }

  @Override
  public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
    // 1 when the ad was watched to the end, 0 otherwise
    setOpenStatus(false, finishState == UnityAds.FinishState.COMPLETED ? 1 : 0);
  }

  @Override
  public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
  }
}
