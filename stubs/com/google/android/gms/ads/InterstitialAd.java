// Stand-in for the ad SDK's interstitial. No ad service is reached here, so no ad is ever loaded
// and none is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
