// Stand-in for the ad SDK, which no registry here serves: lets the app's code run, serves no ads.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
	
	public void onAdShowedFullScreenContent() {
	}
	
	public void onAdDismissedFullScreenContent() {
	}
	
	public void onAdFailedToShowFullScreenContent(AdError _error) {
	}
}
