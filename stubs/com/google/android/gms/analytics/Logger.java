/*
 * Stand-in for Google's analytics library, which is not served: the log level is kept, unused.
 */
package com.google.android.gms.analytics;

public class Logger {

	int level;

	public void setLogLevel(int level) {
		this.level = level;
	}
}
