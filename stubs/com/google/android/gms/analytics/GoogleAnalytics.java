/*
 * Stand-in for Google's analytics library, which is not served, and for its service, which is
 * not rebuilt: reports go to the log, tag GoogleAnalytics.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
