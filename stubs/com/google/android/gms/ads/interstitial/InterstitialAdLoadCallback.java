// Stand-in for the ad SDK, which no registry here serves: lets the app's code run, serves no ads.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
	
	public void onAdLoaded(InterstitialAd _ad) {
	}
	
	public void onAdFailedToLoad(LoadAdError _error) {
	}
}
