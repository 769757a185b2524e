// Stand-in for the ad SDK's interstitial under its shrunk name. No ad service is reached here, so
// no ad is ever loaded and none is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class j {

	public j(Context context) {
	}

	/** Whether an ad is loaded: never, here. */
	public boolean b() {
		return false;
	}

	/** Shows the loaded ad: there is none. */
	public void i() {
	}
}
