package com.dravivik.alijaber;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the player the way Android does, with Robolectric as the host, and prints its screen:
 * mvn -q test-compile exec:java
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Show.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Show {

		@Test
		public void show() throws Exception {
			// The audio device's stand-in: every source plays, 3 minutes long.
			ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
			AndroidBuildingMusicPlayerActivity player = Robolectric
					.buildActivity(AndroidBuildingMusicPlayerActivity.class).setup().get();
			// PalyMusic's doInBackground runs on its own thread; onPostExecute on the main looper.
			for (int i = 0; i < 50 && ((TextView) player.findViewById(R.id.songTitle)).length() == 0; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
			print(player.findViewById(R.id.main_container), "");
		}

		private static void print(View view, String indent) {
			String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			String text = view instanceof TextView && !(view instanceof ImageButton)
					? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
