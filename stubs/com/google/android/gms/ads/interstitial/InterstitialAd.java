// Stand-in for the ad SDK, which no registry here serves: every load hands over an empty ad on
// the main thread, and showing it runs its full-screen callback (shown, then dismissed).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
	
	private FullScreenContentCallback callback;
	
	public static void load(Context _context, String _unit, AdRequest _request, final InterstitialAdLoadCallback _callback) {
		// Never fails and ignores unit and request, unlike the SDK.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_callback.onAdLoaded(new InterstitialAd());
			}
		});
	}
	
	public void setFullScreenContentCallback(FullScreenContentCallback _callback) {
		callback = _callback;
	}
	
	public void show(Activity _activity) {
		if (callback != null) {
			// Calls dismissed at once, where the SDK waits for the user to close a full-screen ad.
			callback.onAdShowedFullScreenContent();
			callback.onAdDismissedFullScreenContent();
		}
	}
}
