/*
 * Plain stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads, not
 * in the build). An empty type: the only use is an unused field in TimerLog.
 */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
