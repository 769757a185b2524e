// Stand-in for the Unity Ads SDK. No ad service is reached here, so no placement is ever ready and
// none is shown.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

	public static boolean isReady(String placementId) {
		return false;
	}

	public static void show(Activity activity, String placementId) {
	}
}
