package com.dravivik.alijaber;

/** The player's time labels and seek bar arithmetic. */
public class Utilities {

	/** m:ss, or h:mm:ss from one hour on. */
	public String milliSecondsToTimer(long milliseconds) {
		long hours = milliseconds / 3600000;
		long minutes = milliseconds % 3600000 / 60000;
		long seconds = milliseconds % 60000 / 1000;
		String timer = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
		if (hours > 0) {
			timer = hours + ":" + (minutes < 10 ? "0" : "") + timer;
		}
		return timer;
	}

	/** The seek bar's progress, 0 to 100; 0 while the duration is unknown (0). */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** The position in milliseconds that a progress of 0 to 100 stands for. */
	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
