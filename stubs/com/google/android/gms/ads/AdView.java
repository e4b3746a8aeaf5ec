// Stand-in for the ad SDK, which no registry here serves: a plain, empty banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	
	public AdView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}
	
	/**
	 * Empty, unlike the SDK, where this loads a banner ad.
	 */
	public void loadAd(AdRequest _request) {
	}
	
	public void pause() {
	}
	
	public void resume() {
	}
	
	public void destroy() {
	}
}
