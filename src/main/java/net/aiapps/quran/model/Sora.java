package net.aiapps.quran.model;

import android.content.Context;

import com.dravivik.alijaber.R;

import java.util.Locale;

/**
 * One sora of a recitation. The last path segment of getUrl and of getBaseUrl is getFilename, the
 * name a download is saved under.
 */
public class Sora {

	private final int number;
	private final String folder;

	Sora(int number, String folder) {
		this.number = number;
		this.folder = folder;
	}

	public String getName(Context context) {
		return context.getResources().getStringArray(R.array.soras)[number - 1];
	}

	/** NNN.mp3, the three-digit sora number. */
	public String getFilename() {
		return String.format(Locale.US, "%03d.mp3", number);
	}

	/** The recitation's server folder and the file name. */
	public String getBaseUrl() {
		return folder + getFilename();
	}

	/** The URL that the player streams. */
	public String getUrl(Context context) {
		return getBaseUrl();
	}
}
