/*
 * Stand-in for Google's ad library, which is not served: the banner's events, doing nothing.
 */
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
