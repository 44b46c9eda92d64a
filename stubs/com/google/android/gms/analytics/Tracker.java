/*
 * Stand-in for Google's analytics library, which is not served: reports go to the log, tag
 * GoogleAnalytics.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

	final String propertyId;

	Tracker(String propertyId) {
		this.propertyId = propertyId;
	}

	public void setScreenName(String screenName) {
		Log.i(GoogleAnalytics.TAG, propertyId + " screen " + screenName);
	}
}
