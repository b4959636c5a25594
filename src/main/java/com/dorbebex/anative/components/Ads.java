/*
 * Bridges ad commands from the host to three managers: a banner, an interstitial and a rewarded-ad
 * manager. Each manager is created on first use, and its events go back to the host through send.
 * The managers follow the activity's resume and pause, and on destroy they are released and
 * nulled; after that the released flag stops new ones from being built. A consent flow asks the
 * consent SDK for the user's status and shows a consent form while the status is undecided. It
 * stores the result so managers created later get the same non-personalized-ads setting, and it
 * waits for onResume if the form is ready while the component is not live.
 */
package com.dorbebex.anative.components;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.lanrano.ads.AdsManager;
import com.lanrano.ads.IntAdsManager;
import com.lanrano.ads.RewardAdsManager;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.dorbebex.anative.ANative;
import com.dorbebex.anative.NativeConfig;
import com.dorbebex.anative.aNativeActivity;

import java.net.URL;

import org.json.JSONObject;

public class Ads extends BaseComp implements IntAdsManager.IntAdsCallback {

    /**
     * Consent results sent to the host as arg2 of R_REQ_CONSENT and R_CHANGE_CONSENT replies.
     */
    public static final int CONSENT_UNKNOWN = 3;
    public static final int CONSENT_PERSONALIZED = 1;
    public static final int CONSENT_NON_PERSONALIZED = 2;

    /**
     * Command types read by handleCommand; they are a separate code space from the R_ reply types
     * below, so equal numbers do not clash.
     */
    private static final int SHOW_ADS = 1;
    private static final int HIDE_ADS = 2;
    private static final int LOAD_INTERSTITIAL = 3;
    private static final int SHOW_INTERSTITIAL = 4;
    private static final int LOAD_REWARD = 5;
    private static final int SHOW_REWARD = 6;
    private static final int REWARD_ADS_AVAILABLE = 7;
    private static final int REQ_CONSENT = 8;
    private static final int CHANGE_CONSENT = 9;

    /**
     * Reply types passed to send; ad load and show events use reqId 0 because they are not tied to
     * one command.
     */
    private static final int R_INT_AD_STATUS = 1;
    private static final int R_INT_AD_SHOW_STATUS = 2;
    private static final int R_REWARD_AD_STATUS = 3;
    private static final int R_REWARD_AD_SHOW_STATUS = 4;
    private static final int R_REWARD_ADS_AVAILABLE = 5;
    private static final int R_REQ_CONSENT = 6;
    private static final int R_CHANGE_CONSENT = 7;

    /**
     * Set in onDestroy; every command that would create a manager checks it, so none is built
     * after release.
     */
    private boolean released;
    private AdsManager manager;
    private IntAdsManager intManager;
    private RewardAdsManager rewardManager;

    // consent
    private interface ConsentFormCB {
        void onStatus(ConsentStatus status);
        void onError();
    }

    /**
     * True while a consent info update is pending; requestConsent drops calls until the listener
     * clears it.
     */
    private boolean inConsentReq;
    private ConsentForm consentForm;
    /**
     * Set when the form finished loading while the component was not live, so that onResume shows
     * it.
     */
    private boolean mustOpenForm;
    /**
     * Stays true from a REQ_CONSENT until a final status is reached; while it is set, onResume
     * calls requestConsent again, for example after a failed update.
     */
    private boolean mustReqConsent;
    private String privacyPolicyUrl;
    private String publisherId;

    /**
     * Last consent result, kept so that managers created after it get the same setting in the init
     * methods.
     */
    private boolean hasConsent;
    private boolean consentNPA;

    public Ads(int compId, ANative aNative, NativeConfig conf) {
        super(compId, aNative, conf);
    }

    @Override
    public void handleCommand(int type, int reqId, int arg1, int arg2, JSONObject arg) {
        // Load and availability commands check released. Show commands only check for a manager,
        // which is null once onDestroy has run.
        switch (type) {
            case SHOW_ADS:
                if (!released) {
                    initAds();
                    manager.show();
                }
                break;
            case HIDE_ADS:
                if (manager != null && !released) {
                    manager.hide();
                }
                break;
            case LOAD_INTERSTITIAL:
                if (!released) {
                    initIntAds();
                    intManager.loadAd();
                }
                break;
            case SHOW_INTERSTITIAL:
                if (intManager != null) {
                    intManager.showAd();
                }
                break;
            case LOAD_REWARD:
                if (!released) {
                    initRewardAds();
                    rewardManager.loadAd();
                }
                break;
            case SHOW_REWARD:
                if (rewardManager != null) {
                    rewardManager.showAd();
                }
                break;
            case REWARD_ADS_AVAILABLE:
                if (!released) {
                    initRewardAds();
                    // Replies with the caller's reqId: OK when the reward manager reports ads,
                    // ERROR otherwise.
                    send(R_REWARD_ADS_AVAILABLE, reqId, rewardManager.hasAds() ? BaseComp.OK : BaseComp.ERROR);
                }
                break;
            case REQ_CONSENT:
                reqConsent(arg);
                break;
            case CHANGE_CONSENT:
                changeConsent(reqId);
                break;
        }
    }

    @Override
    public void onResume() {
        // super.onResume sets isLive first, so a deferred form and later-created managers see the
        // component as live.
        super.onResume();
        if (manager != null) manager.resume();
        if (intManager != null) intManager.resume();
        if (rewardManager != null) rewardManager.resume();
        // A deferred form takes priority; the consent retry waits for a later resume.
        if (mustOpenForm && consentForm != null) {
            mustOpenForm = false;
            consentForm.show();
        } else if (mustReqConsent) {
            requestConsent();
        }
    }

    @Override
    public void onPause() {
        if (manager != null) manager.pause();
        if (intManager != null) intManager.pause();
        if (rewardManager != null) rewardManager.pause();
        // Managers are paused before super clears isLive.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Set before releasing, so any later command finds released true or a null manager.
        released = true;
        if (manager != null) {
            manager.release();
            manager = null;
        }
        if (intManager != null) {
            intManager.release();
            intManager = null;
        }
        if (rewardManager != null) {
            rewardManager.release();
            rewardManager = null;
        }
        super.onDestroy();
    }

    private void reqConsent(JSONObject arg) {
        // With no banner, interstitial or reward config there is nothing to apply consent to, so
        // the request fails at once with reqId 0.
        if (!hasAnyAds()) send(R_REQ_CONSENT, 0, BaseComp.ERROR);
        else {
            // Key p is the privacy policy URL used by the form, and i is the publisher id sent to
            // the consent SDK; changeConsent reuses the stored URL.
            privacyPolicyUrl = arg.optString("p");
            publisherId = arg.optString("i");
            mustReqConsent = true;
            requestConsent();
        }
    }

    private void changeConsent(final int reqId) {
        // Shows the form without checking the stored status. Replies carry the caller's reqId; if
        // the form cannot be shown, the reply is ERROR with CONSENT_UNKNOWN.
        showConsentForm(new ConsentFormCB() {
            @Override
            public void onStatus(ConsentStatus status) {
                // Any status other than PERSONALIZED, including UNKNOWN, is reported and applied
                // as non-personalized.
                if (status == ConsentStatus.PERSONALIZED) {
                    send(R_CHANGE_CONSENT, reqId, BaseComp.OK, CONSENT_PERSONALIZED, null);
                    setConsentNPA(false);
                } else {
                    send(R_CHANGE_CONSENT, reqId, BaseComp.OK, CONSENT_NON_PERSONALIZED, null);
                    setConsentNPA(true);
                }
            }

            @Override
            public void onError() {
                send(R_CHANGE_CONSENT, reqId, BaseComp.ERROR, CONSENT_UNKNOWN, null);
            }
        });
    }

    private void requestConsent() {
        // A call made while an update is pending is dropped; the pending listener's reply covers
        // it.
        if (!inConsentReq) {
            inConsentReq = true;
            final ConsentInformation consentInformation =
                    ConsentInformation.getInstance(getActivity());
            consentInformation.requestConsentInfoUpdate(
                    new String[] {publisherId},
                    new ConsentInfoUpdateListener() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            inConsentReq = false;
                            // Users in the EEA or of unknown location go through the consent
                            // decision; all others take the else branch.
                            if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                                if (consentStatus == ConsentStatus.PERSONALIZED) {
                                    mustReqConsent = false;
                                    send(R_REQ_CONSENT, 0, BaseComp.OK, CONSENT_PERSONALIZED, null);
                                    setConsentNPA(false);
                                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                    mustReqConsent = false;
                                    send(R_REQ_CONSENT, 0, BaseComp.OK, CONSENT_NON_PERSONALIZED, null);
                                    setConsentNPA(true);
                                } else {
                                    // Any other status means the user has not decided, so the form
                                    // asks them; mustReqConsent stays set until the form closes.
                                    showConsentForm(new ConsentFormCB() {
                                        @Override
                                        public void onStatus(ConsentStatus status) {
                                            mustReqConsent = false;
                                            if (status == ConsentStatus.PERSONALIZED) {
                                                send(R_REQ_CONSENT, 0, BaseComp.OK, CONSENT_PERSONALIZED, null);
                                                setConsentNPA(false);
                                            } else {
                                                send(R_REQ_CONSENT, 0, BaseComp.OK, CONSENT_NON_PERSONALIZED, null);
                                                setConsentNPA(true);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            // A form failure leaves mustReqConsent set, so the
                                            // next onResume asks again; arg1 is -1 here rather
                                            // than ERROR.
                                            send(R_REQ_CONSENT, 0, -1);
                                        }
                                    });
                                }
                            } else {
                                // Outside the EEA no form is shown: the host gets ERROR, and
                                // personalized ads are enabled.
                                mustReqConsent = false;
                                send(R_REQ_CONSENT, 0, BaseComp.ERROR);
                                setConsentNPA(false);
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String errorDescription) {
                            inConsentReq = false;
                            // mustReqConsent stays set, so onResume retries the update.
                            send(R_REQ_CONSENT, 0, -1);
                        }
                    });
        }
    }

    private void showConsentForm(final ConsentFormCB cb) {
        // Only one form can exist at a time: while one is loading or open, a second request fails
        // at once.
        if (consentForm != null) cb.onError();
        else try {
            // new URL throws on a null or malformed privacy policy URL, and the catch turns that
            // into cb.onError.
            consentForm = new ConsentForm.Builder(getActivity(), new URL(privacyPolicyUrl))
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // consentForm can be null here if the form was cleared by a close or error
                        // callback.
                        if (consentForm != null) {
                            // Showing needs a live activity; otherwise mustOpenForm defers it to
                            // onResume.
                            if (isLive()) consentForm.show();
                            else mustOpenForm = true;
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {}

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Cleared before the callback so that the callback, or a later request,
                        // can open a new form.
                        consentForm = null;
                        cb.onStatus(consentStatus);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        consentForm = null;
                        cb.onError();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
            consentForm.load();
        } catch (Exception e) {
            cb.onError();
        }
    }

    private void setConsentNPA(boolean npa) {
        // Recorded even when no manager exists yet, so the init methods apply it on creation.
        hasConsent = true;
        consentNPA = npa;
        if (manager != null) manager.setConsentNPA(npa);
        if (intManager != null) intManager.setConsentNPA(getActivity(), npa);
        if (rewardManager != null) rewardManager.setConsentNPA(getActivity(), npa);
    }

    private boolean hasAnyAds() {
        return getConfig().rewardAds != null || getConfig().intAds != null || getConfig().ads != null;
    }

    private void initAds() {
        if (manager == null) {
            aNativeActivity act = getActivity();
            manager = new AdsManager(act, getConfig().ads);
            manager.setShowWithAlphaAnimation(true);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // The banner is centred at the bottom of the root content view and sized to its
            // content.
            p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
            manager.setLayoutParams(p);
            act.getRootContentView().addView(manager);
            // If the component is live, onResume has already run, so the new manager is resumed
            // here to match.
            if (isLive()) manager.resume();
            if (hasConsent) manager.setConsentNPA(consentNPA);
        }
    }

    private void initIntAds() {
        if (intManager == null) {
            // This component receives the interstitial callbacks defined at the end of the class.
            intManager = new IntAdsManager(getActivity(), getConfig().intAds, this);
            if (isLive()) intManager.resume();
            if (hasConsent) intManager.setConsentNPA(getActivity(), consentNPA);
        }
    }

    private void initRewardAds() {
        if (rewardManager == null) {
            rewardManager = new RewardAdsManager(getActivity(), getConfig().rewardAds, new IntAdsManager.IntAdsCallback() {
                @Override
                public void onIntAdLoaded() {
                    send(R_REWARD_AD_STATUS, 0, BaseComp.OK);
                }

                @Override
                public void onIntAdFailed() {
                    send(R_REWARD_AD_STATUS, 0, BaseComp.ERROR);
                }

                @Override
                public void onIntAdOpened() {
                    send(R_REWARD_AD_SHOW_STATUS, 0, BaseComp.OK);
                }

                @Override
                public void onIntAdClosed(int userState) {
                    // A close is sent with arg1 ERROR on the same show-status channel where
                    // opening sent OK; arg2 is OK only when userState is 1, otherwise ERROR.
                    send(R_REWARD_AD_SHOW_STATUS, 0, BaseComp.ERROR,
                        userState == 1 ? BaseComp.OK : BaseComp.ERROR,
                        null
                    );
                }
            });
            if (isLive()) rewardManager.resume();
            if (hasConsent) rewardManager.setConsentNPA(getActivity(), consentNPA);
        }
    }

    @Override
    public void onIntAdLoaded() {
        send(R_INT_AD_STATUS, 0, BaseComp.OK);
    }

    @Override
    public void onIntAdFailed() {
        send(R_INT_AD_STATUS, 0, BaseComp.ERROR);
    }

    @Override
    public void onIntAdClosed(int userState) {
        // userState is ignored for interstitials; a close is reported as ERROR on the show-status
        // channel.
        send(R_INT_AD_SHOW_STATUS, 0, BaseComp.ERROR);
    }

    @Override
    public void onIntAdOpened() {
        send(R_INT_AD_SHOW_STATUS, 0, BaseComp.OK);
    }
}
