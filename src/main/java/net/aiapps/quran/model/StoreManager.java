package net.aiapps.quran.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's place: reader, recitation, sora and position. The sora and position are kept in
 * the app's SharedPreferences, so they outlive the process.
 */
public class StoreManager {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("player", Context.MODE_PRIVATE);
	}

	/** The data's reader. */
	public static String getCurrentReader(Context context) {
		return Reciter.GetReciters(context).keys().nextElement();
	}

	/** The current reader's recitation. */
	public static String getCurrentRecitation(Context context) {
		return Reciter.GetReciters(context).get(getCurrentReader(context))
				.getRecitations().keys().nextElement();
	}

	public static int getCurrentSora(Context context) {
		return preferences(context).getInt("sora", 1);
	}

	// commit, not apply: the exit dialogs call System.exit right after saving.
	public static void setCurrentSora(int sora, Context context) {
		preferences(context).edit().putInt("sora", sora).commit();
	}

	public static int getCurrentPosition(Context context) {
		return preferences(context).getInt("position", 0);
	}

	public static void setCurrentPosition(int position, Context context) {
		preferences(context).edit().putInt("position", position).commit();
	}
}
