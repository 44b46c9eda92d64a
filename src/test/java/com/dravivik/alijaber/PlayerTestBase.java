/*
 * Sets up each Robolectric test of the player activity. Every media source reports a 60-second
 * length, AsyncTasks run on a paused executor so the test decides when they run, and the
 * activity's static song index and download flag are reset before each test. A test calls start to
 * launch the activity on a sora, then drives it with helpers that click, seek, press dialog
 * buttons or pick menu items. Each helper ends in settle, so queued work finishes before
 * assertions read the title, data source, dialog message or button image.
 */
package com.dravivik.alijaber;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

import net.aiapps.quran.model.StoreManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Starts the player as Android does, with Robolectric's MediaPlayer as the audio device. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {

	static final int DURATION = 60000;
	final PausedExecutorService background = new PausedExecutorService();
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<AndroidBuildingMusicPlayerActivity> controller;
	AndroidBuildingMusicPlayerActivity player;

	@Before
	public void setUpPlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Reset the activity's static state so one test's song index or download flag does not
		// carry into the next.
		AndroidBuildingMusicPlayerActivity.currentSongIndex = 0;
		AndroidBuildingMusicPlayerActivity.isdownload = false;
	}

	void start(int sora) {
		// Set before setup() runs the activity's create, start and resume, so launch already sees
		// this sora.
		StoreManager.setCurrentSora(sora, app);
		controller = Robolectric.buildActivity(AndroidBuildingMusicPlayerActivity.class).setup();
		player = controller.get();
		settle();
	}

	/** Runs the AsyncTasks and what they post, until nothing is left. */
	void settle() {
		// Idling the main looper can queue background work, and background work posts results back
		// to main. The loop stops only when runAll reports zero tasks run: a queued task makes
		// runAll return 1, the next idle delivers its onPostExecute, and then runAll returns 0.
		do {
			shadowOf(getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	void play(Duration time) {
		// Advances the fake clock, so main-looper tasks due within that time run as if playback
		// went on that long.
		shadowOf(getMainLooper()).idleFor(time);
	}

	void seek(int position) {
		mp().seekTo(position);
		settle();
	}

	void press(int button) {
		dialog().getButton(button).performClick();
		settle();
	}

	/**
	 * With no active network info, connectivity checks see the device as offline.
	 */
	void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	void click(int id) {
		player.findViewById(id).performClick();
		settle();
	}

	void menu(int id) {
		// A fresh menu, filled by the activity's own onCreateOptionsMenu, lets findItem return the
		// real item for the id.
		RoboMenu menu = new RoboMenu(player);
		player.onCreateOptionsMenu(menu);
		player.onOptionsItemSelected(menu.findItem(id));
		settle();
	}

	static File soraFile(int sora) {
		return new File(Environment.getExternalStorageDirectory(),
				String.format(Locale.US, "Quranex/alijaber/%03d.mp3", sora));
	}

	static File download(int sora) throws IOException {
		// Parent folders come first, since createNewFile fails without them; the empty file makes
		// the sora look downloaded.
		soraFile(sora).getParentFile().mkdirs();
		soraFile(sora).createNewFile();
		return soraFile(sora);
	}

	static String url(int sora) {
		return String.format(Locale.US, "http://recitations.invalid/alijaber/hafs/%03d.mp3", sora);
	}

	MediaPlayer mp() {
		// Reads the activity's private mp field by reflection.
		return ReflectionHelpers.getField(player, "mp");
	}

	void assertPlaying(String name, String source) {
		assertEquals("سورة " + name, ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
		assertSource(source);
	}

	void assertSource(String source) {
		// toDataSource turns the string into the same kind of key the shadow stored, so the two
		// compare as equal sources.
		assertEquals(DataSource.toDataSource(source), shadowOf(mp()).getDataSource());
		assertEquals(true, mp().isPlaying());
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	int image(int id) {
		// Returns the resource id the button's drawable was created from, to check which icon it
		// shows.
		return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
