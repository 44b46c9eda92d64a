/*
 * Exercises each user-facing job of the player activity through the helpers of PlayerTestBase.
 * Each test calls start with a sora number and then checks the media player, the place saved in
 * StoreManager, toasts, dialogs, notifications or started intents. Some tests switch to offline
 * and place downloaded files, so the same checks cover both the streaming path and the file path.
 * Network, exit and thread behaviour are steered through Robolectric shadows, a local HTTP server,
 * a replaced SecurityManager and reflection.
 */
package com.dravivik.alijaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.aiapps.quran.model.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

/** One test for each job of the player. */
public class PlayerJobsTest extends PlayerTestBase {

	@Test
	public void startOnlineStreamsTheStoredSoraAtTheStoredPosition() {
		// The saved position is checked with at least 7000, since playback may already have moved
		// past it when the assertion runs.
		StoreManager.setCurrentPosition(7000, app);
		start(2);
		assertPlaying("البقرة", url(2));
		assertTrue(mp().getCurrentPosition() >= 7000);
		assertTrue(((ViewGroup) player.findViewById(R.id.songThumbnail)).getChildAt(0) instanceof AdView);
		assertTrue(analytics().contains("screen " + player.getString(R.string.app_name)));
	}

	@Test
	public void startOfflinePlaysTheFileOrExplainsWhyNot() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is saved here so it can be restored at the end of the test.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		offline();
		File file = download(3);
		start(3);
		assertPlaying("آل عمران", file.getPath());
		assertEquals("تشغيل السورة بوضع بدون انترنت", ShadowToast.getTextOfLatestToast());

		// Sora 4 has no downloaded file, so starting it offline shows a dialog naming النساء
		// instead of playing anything.
		start(4);
		assertTrue(message().contains("النساء"));
		Typeface font = ((TextView) dialog().findViewById(android.R.id.message)).getTypeface();
		assertTrue(((ShadowTypeface) Shadow.extract(font)).getFontDescription().getFamilyName().endsWith("ge-dinarone.ttf"));
		click(R.id.btnMore);
		assertEquals("هذه الخدمة متاحة فقط في حال الاتصال بالانترنت", ShadowToast.getTextOfLatestToast());
		// Created offline, so without a banner, and back online.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		controller.pause().resume();
	}

	@Test
	public void playPauseTogglesPlaybackAndImage() {
		start(1);
		assertEquals(R.drawable.btn_pause, image(R.id.btnPlay));
		click(R.id.btnPlay);
		assertFalse(mp().isPlaying());
		assertEquals(R.drawable.btn_play, image(R.id.btnPlay));
		click(R.id.btnPlay);
		assertTrue(mp().isPlaying());
		assertEquals(R.drawable.btn_pause, image(R.id.btnPlay));
	}

	@Test
	public void forwardAndBackwardSeekFiveSecondsWithinTheSora() {
		start(1);
		click(R.id.btnForward);
		assertEquals(5000, mp().getCurrentPosition());
		click(R.id.btnPlay);
		// From 57000 a 5000 ms jump would go past the end of the sora, so the position stops at
		// DURATION. From 3000, going back stops at 0, and from 20000 it lands on 15000.
		seek(57000);
		click(R.id.btnForward);
		assertEquals(DURATION, mp().getCurrentPosition());
		seek(3000);
		click(R.id.btnBackward);
		assertEquals(0, mp().getCurrentPosition());
		seek(20000);
		click(R.id.btnBackward);
		assertEquals(15000, mp().getCurrentPosition());
	}

	@Test
	public void nextStreamsTheNextSora() {
		start(1);
		click(R.id.btnNext);
		assertPlaying("البقرة", url(2));
		assertEquals(2, StoreManager.getCurrentSora(app));
	}

	@Test
	public void previousStreamsThePreviousSora() {
		start(3);
		click(R.id.btnPrevious);
		assertPlaying("البقرة", url(2));
		assertEquals(2, StoreManager.getCurrentSora(app));
	}

	@Test
	public void seekBarSeeksOnReleaseAndTheLabelsFollow() {
		start(1);
		SeekBar bar = player.findViewById(R.id.songProgressBar);
		player.onStartTrackingTouch(bar);
		bar.setProgress(50);
		player.onStopTrackingTouch(bar);
		settle();
		// A progress of 50 on a 60000 ms sora gives 50 * 60000 / 100 = 30000 ms.
		assertEquals(30000, mp().getCurrentPosition());
		// After 1100 ms more the position is 31100 ms. That shows as 0:31, and as 31100 * 100 /
		// 60000 = 51 percent on the bar.
		play(Duration.ofMillis(1100));
		assertEquals("0:31", label(R.id.songCurrentDurationLabel));
		assertEquals("1:00", label(R.id.songTotalDurationLabel));
		assertEquals(51, bar.getProgress());
	}

	@Test
	public void repeatAndShuffleExcludeEachOtherAndDecideWhatFollows() throws Exception {
		start(5);
		click(R.id.btnRepeat);
		assertEquals("تكرار تلقائي للسورة", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_repeat_focused, image(R.id.btnRepeat));
		play(Duration.ofMillis(DURATION + 100));
		settle();
		// With repeat on, reaching the end replays sora 5.
		assertPlaying("المائدة", url(5));

		click(R.id.btnShuffle);
		assertEquals(R.drawable.btn_shuffle_focused, image(R.id.btnShuffle));
		assertEquals(R.drawable.btn_repeat, image(R.id.btnRepeat));
		play(Duration.ofMillis(DURATION + 100));
		settle();
		// Shuffle may pick any sora, so only the range 1 to 114 is checked, together with the
		// player's own index.
		int sora = StoreManager.getCurrentSora(app);
		assertTrue(sora >= 1 && sora <= 114);
		assertEquals(sora, AndroidBuildingMusicPlayerActivity.currentSongIndex);

		click(R.id.btnShuffle);
		assertEquals(R.drawable.btn_shuffle, image(R.id.btnShuffle));
		player.onCompletion(mp());
		settle();
		// With both modes off, completion moves to the next number. The expected value wraps 114
		// to 1 through sora % 114 + 1.
		assertEquals(sora % 114 + 1, StoreManager.getCurrentSora(app));

		offline();
		// Offline, the next completion plays the file saved for that number. Once the file is
		// deleted, the completion after it shows the dialog instead.
		File file = download(sora % 114 + 1);
		player.onCompletion(mp());
		settle();
		assertSource(file.getPath());
		file.delete();
		player.onCompletion(mp());
		assertTrue(message().contains("لا يمكن الاستماع"));
	}

	@Test
	public void playlistChoicePlays() {
		start(1);
		click(R.id.btnPlaylist);
		ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(SoraListActivity.class.getName(), request.intent.getComponent().getClassName());
		SoraListActivity list = Robolectric.buildActivity(SoraListActivity.class, request.intent).setup().get();
		assertEquals(114, list.getListView().getCount());
		assertEquals("الفاتحة", list.getListView().getItemAtPosition(0));
		shadowOf(list.getListView()).performItemClick(4);
		assertTrue(list.isFinishing());
		assertEquals(100, shadowOf(list).getResultCode());
		// The player in use before the choice is kept, so the test can check it was released (END)
		// when sora 5 started.
		MediaPlayer first = mp();
		shadowOf(player).receiveResult(request.intent, 100, shadowOf(list).getResultIntent());
		settle();
		assertPlaying("المائدة", url(5));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void downloadActionsOfferTheThreeWays() {
		start(1);
		click(R.id.btnMore);
		assertEquals(3, shadowOf(dialog()).getItems().length);
		assertEquals(player.getString(R.string.dss), shadowOf(dialog()).getItems()[1]);
		AlertDialog actions = dialog();
		// Item 0 asks to download the current sora, and the negative button is the one that
		// confirms. The service intent then carries op 2, the stream URL, 001.mp3 and the reader,
		// recitation and sora names joined by spaces.
		shadowOf(actions).clickOnItem(0);
		assertEquals("هل تريد تحميل سورة الفاتحة?", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(AndroidBuildingMusicPlayerActivity.isdownload);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(2, service.getIntExtra("op", 0));
		assertEquals(url(1), service.getStringExtra("url"));
		assertEquals("001.mp3", service.getStringExtra("filename"));
		assertEquals("علي جابر حفص عن عاصم الفاتحة", service.getStringExtra("name"));

		// Item 1 opens soralistdo for a result. The Download menu's item 2 opens
		// DownloadSoraListActivity without one.
		shadowOf(actions).clickOnItem(1);
		assertEquals(soralistdo.class.getName(), shadowOf(player).getNextStartedActivityForResult().intent.getComponent().getClassName());
		menu(R.id.Download);
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(DownloadSoraListActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		offline();
		click(R.id.btnMore);
		assertEquals("تحميل السور متوفر فقط في حالة وجود الانترنت", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadServiceSavesTheSoraWhereThePlayerFindsIt() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the proxy is set.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/alijaber/hafs/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Plain HTTP requests are routed through this server as a proxy. The service's request for
		// the real server URL therefore reaches the handler above with its path unchanged.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			start(7);
			click(R.id.btnMore);
			shadowOf(dialog()).clickOnItem(0);
			press(AlertDialog.BUTTON_NEGATIVE);
			// create, handleIntent and destroy run the service's whole life. destroy is what
			// clears isdownload.
			Robolectric.buildIntentService(DownloadService.class, shadowOf(app).getNextStartedService())
					.create().handleIntent().destroy();
		} finally {
			System.clearProperty("http.proxyHost");
			server.stop(0);
		}
		// The handler echoes the request path as the body. So the file's content shows which URL
		// was fetched, and the file's presence shows that the .part file was renamed to 007.mp3.
		assertEquals("/alijaber/hafs/007.mp3", new String(Files.readAllBytes(soraFile(7).toPath())));
		// Only the download's notification is posted, so index 0 holds its final state with the
		// finished text.
		Notification done = notifications().get(0);
		assertEquals("علي جابر حفص عن عاصم الأعراف", done.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("تم التحميل", done.extras.getString(Notification.EXTRA_TEXT));
		assertFalse(AndroidBuildingMusicPlayerActivity.isdownload);
		start(7);
		assertPlaying("الأعراف", soraFile(7).getPath());
	}

	@Test
	public void shareOffersTheSharingText() {
		start(1);
		menu(R.id.share);
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(player.getString(R.string.sharing_string), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exitSavesThePlaceAndTheNextStartResumesThere() {
		start(9);
		play(Duration.ofSeconds(12));
		controller.userLeaving();
		AndroidBuildingMusicPlayerActivity.isdownload = true;
		// Setting isdownload first makes the exit menu warn about running downloads.
		menu(R.id.exite);
		assertEquals("يوجد عمليات تحميل جارية ان خروجك من التطبيق سيؤدي الى ايقافها", message());
		press(AlertDialog.BUTTON_POSITIVE);
		AndroidBuildingMusicPlayerActivity.isdownload = false;
		assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("هل تريد الخروج من التطبيق", message());
		// The current manager is kept so the finally block can put it back.
		SecurityManager manager = System.getSecurityManager();
		// System.exit would end the test JVM. This manager allows every permission but turns
		// checkExit into an exception, so the test can catch the exit and read its status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press(AlertDialog.BUTTON_NEGATIVE);
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(manager);
		}
		// Exiting saved at least the 12 s that had played, and the next start resumes from there
		// or later.
		int position = StoreManager.getCurrentPosition(app);
		assertTrue(position >= 12000);
		assertEquals(9, StoreManager.getCurrentSora(app));
		assertTrue(notifications().isEmpty());
		start(9);
		assertTrue(mp().getCurrentPosition() >= position);
	}

	@Test
	public void homeLeavesANotificationThatBringsThePlayerBack() {
		start(10);
		// Leaving the activity while it plays posts an ongoing notification titled with the reader
		// and showing the sora name.
		controller.pause().userLeaving();
		Notification notification = notifications().get(0);
		assertEquals("علي جابر", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("يونس", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's saved intent is replayed here, and the activity it opens finishes at
		// once.
		Activity dummy = Robolectric.buildActivity(NotificationDummyActivity.class, tap).setup().get();
		assertTrue(dummy.isFinishing());
		// Coming back to the front removes the notification.
		controller.stop().restart().start().resume();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void adsAndAnalyticsGoThroughTheirStandIns() throws Exception {
		// Threads that existed before start are recorded, so the player's new background loops can
		// be picked out later.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		start(1);
		assertTrue(analytics().contains("start AndroidBuildingMusicPlayerActivity"));
		AdView banner = (AdView) ((ViewGroup) player.findViewById(R.id.songThumbnail)).getChildAt(0);
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// Another resume and a refreshed ad start no further loop.
		controller.pause().resume();
		banner.loadAd(null);
		settle();
		// The toast loop of onAdLoaded and the banner loop of onResume sleep 200 s and 260 s: each
		// one's next tick is run at once.
		List<Runnable> loops = new ArrayList<Runnable>();
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// A candidate must be new and a daemon, and its Runnable, read by reflection from the
			// private target field, must be a class nested in the player's class.
			if (!earlier.contains(thread) && thread.isDaemon()) {
				Runnable loop = ReflectionHelpers.getField(thread, "target");
				if (loop != null && loop.getClass().getName().startsWith(player.getClass().getName())) {
					loops.add(loop);
					threads.add(thread);
				}
			}
		}
		assertEquals(2, loops.size());
		for (Runnable loop : loops) {
			// $1 names the first anonymous class declared inside each loop class. Its one
			// constructor takes the enclosing loop as its outer instance.
			Constructor<?> tick = Class.forName(loop.getClass().getName() + "$1", true,
					loop.getClass().getClassLoader()).getDeclaredConstructors()[0];
			tick.setAccessible(true);
			((Runnable) tick.newInstance(loop)).run();
		}
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow);
		assertTrue(toast.getText().toString().contains("visit us"));
		ViewGroup main = player.findViewById(R.id.main_container);
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
		// A player that has been released fails as a device's does.
		shadowOf(mp()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Destroying the player also logs the analytics stop line checked next.
		controller.pause().stop().destroy();
		assertTrue(analytics().contains("stop AndroidBuildingMusicPlayerActivity"));
		play(Duration.ofMillis(200));
		// Each loop thread gets 1000 ms to end once the player is gone.
		for (Thread thread : threads) {
			thread.join(1000);
			assertFalse(thread.isAlive());
		}
	}

	private String label(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/**
	 * All messages under the GoogleAnalytics log tag are joined, one per line, so tests can search
	 * them with contains.
	 */
	private static String analytics() {
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			all.append(item.msg).append('\n');
		}
		return all.toString();
	}
}
