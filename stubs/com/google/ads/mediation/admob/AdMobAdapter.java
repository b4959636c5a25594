package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's own network adapter (an ad service, not available here): it only names whose
 * extras a request carries (e.g. "npa"="1" for non-personalized ads).
 */
public class AdMobAdapter
{
}
