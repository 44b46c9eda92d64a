package com.dravivik.alijaber;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/** The application: it holds the analytics trackers. */
public class QuranApplication extends Application {

	/* Your analytics property id. Replace with your actual property id. */
	private static final String PROPERTY_ID = "UA-00000000-0";

	public enum TrackerName {
		GLOBAL_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/** The tracker for that name, made on the first call and kept. */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
