/*
 * Pins the boundary rules that the player and its helpers keep. Sora numbers wrap between 114 and
 * 1 whether streamed or read from files, and out-of-range or tiny stored values fall back to a
 * default. Offline is judged by the connection state, the time and progress arithmetic is checked,
 * and downloads that fail or end early leave nothing in the reader's folder. Like PlayerJobsTest,
 * it builds on the helpers of PlayerTestBase and reads its results through StoreManager, activity
 * results and the notification manager.
 */
package com.dravivik.alijaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import net.aiapps.quran.model.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules and error paths that the player's jobs rest on. */
public class PlayerRulesTest extends PlayerTestBase {

	@Test
	public void onlineNextWrapsTo1AndPreviousTo114() {
		start(114);
		// Next from 114 gives 114 % 114 + 1 = 1, and previous from 1 goes back to 114.
		click(R.id.btnNext);
		assertPlaying("الفاتحة", url(1));
		assertEquals(1, StoreManager.getCurrentSora(app));
		click(R.id.btnPrevious);
		assertPlaying("الناس", url(114));
		assertEquals(114, StoreManager.getCurrentSora(app));
	}

	@Test
	public void offlineNextWrapsTo1AndPreviousTo114() throws Exception {
		// Only sora 1 has a file. The second start(114) runs offline and finds no file, so it
		// shows the dialog naming الناس.
		File first = download(1);
		start(114);
		offline();
		start(114);
		assertTrue(message().contains("الناس"));
		// Wired inline in onCreate, as 114 has no file; the index is still the first player's.
		click(R.id.btnNext);
		assertPlaying("الفاتحة", first.getPath());
		// Wired by initView since the file played.
		click(R.id.btnPrevious);
		assertEquals(114, StoreManager.getCurrentSora(app));
		assertTrue(message().contains("الناس"));
		click(R.id.btnNext);
		assertEquals(1, StoreManager.getCurrentSora(app));
		assertPlaying("الفاتحة", first.getPath());
		// Previous wired inline, from sora 1.
		first.delete();
		start(1);
		click(R.id.btnPrevious);
		assertPlaying("الناس", url(114));
	}

	@Test
	public void aMissingSoraIsResolvedToTheNextAndAShortPositionIsNotResumed() {
		// Stored sora 0 is not a sora, so start falls forward to sora 1. The 5 ms position is too
		// short to resume, so playback begins at 0.
		StoreManager.setCurrentPosition(5, app);
		start(0);
		assertPlaying("الفاتحة", url(1));
		assertEquals(1, StoreManager.getCurrentSora(app));
		assertEquals(0, mp().getCurrentPosition());
	}

	@Test
	public void anActiveNetworkThatIsNotConnectedIsOffline() {
		// A network is reported, but in the DISCONNECTED state. The player shows the offline
		// dialog and leaves the title empty.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		start(1);
		assertTrue(message().contains("الفاتحة"));
		assertEquals("", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
	}

	@Test
	public void shuffleReachesTheLastSoras() {
		start(1);
		click(R.id.btnShuffle);
		int sora = 1;
		// The 2000 cap bounds the loop. The test fails only if no completion in 2000 lands on 113
		// or 114.
		for (int i = 0; i < 2000 && sora < 113; i++) {
			player.onCompletion(mp());
			settle();
			sora = StoreManager.getCurrentSora(app);
			assertTrue(sora >= 1);
		}
		assertTrue(sora >= 113);
	}

	@Test
	public void timeLabelsShowHoursAndProgressIsAPercentage() {
		// A length of 3723000 ms is 1 h 2 min 3 s, shown as 1:02:03. After 61050 ms the label
		// reads 1:01, and the bar shows 61050 * 100 / 3723000 = 1.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3723000, 0));
		start(2);
		play(Duration.ofMillis(61050));
		assertEquals("1:01", ((TextView) player.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
		assertEquals("1:02:03", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
		assertEquals(1, ((android.widget.SeekBar) player.findViewById(R.id.songProgressBar)).getProgress());
		// A zero duration returns 0 rather than dividing by zero.
		assertEquals(0, new Utilities().getProgressPercentage(0, 0));
	}

	@Test
	public void soraListsDownloadAndReturnTheirChoice() throws Exception {
		soralistdo pick = Robolectric.buildActivity(soralistdo.class).setup().get();
		// Row 2 is sora 3, آل عمران. soralistdo both queues its download and returns it as
		// songIndex 3.
		shadowOf(pick.getListView()).performItemClick(2);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(url(3), service.getStringExtra("url"));
		assertEquals("علي جابر حفص عن عاصم آل عمران", service.getStringExtra("name"));
		assertEquals(3, shadowOf(pick).getResultIntent().getIntExtra("songIndex", 0));
		assertTrue(pick.isFinishing());

		DownloadSoraListActivity many = Robolectric.buildActivity(DownloadSoraListActivity.class).setup().get();
		shadowOf(many.getListView()).performItemClick(0);
		// Rows 0 and 113 queue 001.mp3 and 114.mp3 in that order, and the list stays open for more
		// choices.
		shadowOf(many.getListView()).performItemClick(113);
		assertEquals("001.mp3", shadowOf(app).getNextStartedService().getStringExtra("filename"));
		assertEquals("114.mp3", shadowOf(app).getNextStartedService().getStringExtra("filename"));
		assertFalse(many.isFinishing());

		// Offline the player plays the stored sora, which the list stored.
		offline();
		File file = download(7);
		start(1);
		click(R.id.btnPlaylist);
		Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
		SoraListActivity list = Robolectric.buildActivity(SoraListActivity.class, request).setup().get();
		// Row 6 stores sora 7, so the offline player plays the file saved for it.
		shadowOf(list.getListView()).performItemClick(6);
		shadowOf(player).receiveResult(request, 100, shadowOf(list).getResultIntent());
		settle();
		assertPlaying("الأعراف", file.getPath());
	}

	@Test
	public void aDownloadedSoraIsOfferedForDeletion() throws Exception {
		File file = download(1);
		start(1);
		click(R.id.btnMore);
		shadowOf(dialog()).clickOnItem(0);
		// Because the file already exists, confirming a download asks to delete it. No service
		// starts and isdownload stays false.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("هذه السورة محملة هل تريد حذفها؟", message());
		assertFalse(AndroidBuildingMusicPlayerActivity.isdownload);
		assertEquals(null, shadowOf(app).getNextStartedService());
		// The negative button confirms the deletion.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(file.exists());
	}

	@Test
	public void aFailedOrCutDownloadLeavesNoFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// /missing answers 404 with no body, which the service turns into an IOException before
		// anything is written.
		server.createContext("/missing", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		// /cut promises 1000 bytes, sends 10 and then stops the server. Whether the read fails or
		// the stream just ends at 10 bytes, the length check or the catch leads to failure.
		server.createContext("/cut", exchange -> {
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write(new byte[10]);
			exchange.getResponseBody().flush();
			exchange.getHttpContext().getServer().stop(0);
		});
		server.start();
		// creader is set so the service's folder resolves to Quranex/alijaber, the folder
		// soraFile(1) points into.
		AndroidBuildingMusicPlayerActivity.creader = "alijaber";
		String base = "http://localhost:" + server.getAddress().getPort();
		for (String path : new String[] { "/missing", "/cut" }) {
			Intent intent = new Intent(app, DownloadService.class).putExtra("op", 2)
					.putExtra("url", base + path).putExtra("filename", "001.mp3").putExtra("name", path);
			Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
			assertFalse(path, soraFile(1).exists());
			// An empty folder shows the .part file was deleted too. The folder exists because
			// mkdirs runs before the request.
			assertEquals(path, 0, soraFile(1).getParentFile().list().length);
			// The service uses the URL's hashCode as the notification id, so the failed notice is
			// looked up the same way.
			Notification failed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getNotification((base + path).hashCode());
			assertEquals("فشل التحميل", failed.extras.getString(Notification.EXTRA_TEXT));
		}
		server.stop(0);
	}
}
