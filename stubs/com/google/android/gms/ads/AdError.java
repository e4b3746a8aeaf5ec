// Stand-in for the ad SDK, which no registry here serves: lets the app's code run, serves no ads.
package com.google.android.gms.ads;

public class AdError {
	
	private final int code;
	private final String message;
	
	public AdError(int _code, String _message) {
		code = _code;
		message = _message;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
}
