/*
 * Stand-in for Google's analytics library, which is not served: the log level changes nothing.
 */
package com.google.android.gms.analytics;

public class Logger {

	public void setLogLevel(int level) {
	}
}
