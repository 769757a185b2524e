/*
 * Creates one interstitial ad bound to the given activity at construction and hands that same
 * instance to every getInterstitial caller.
 */
package com.kt.animalsoundeffects;

import android.app.Activity;

/**
 * Holds the activity's interstitial ad.
 */
public class AdManager {

	private final com.google.android.gms.ads.InterstitialAd interstitial;

	public AdManager(Activity activity) {
		interstitial = new com.google.android.gms.ads.InterstitialAd(activity);
	}

	public com.google.android.gms.ads.InterstitialAd getInterstitial() {
		return interstitial;
	}
}
