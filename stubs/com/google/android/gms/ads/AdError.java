// Stand-in for the ad SDK, which no registry here serves: lets the app's code run, serves no ads.
package com.google.android.gms.ads;

public class AdError {
}
