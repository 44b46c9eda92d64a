/*
 * Plays recitations of the suras of a chosen reciter and recitation through one MediaPlayer,
 * streaming a sora's URL or, when present, the file of the same name under Quranex/<reader> on
 * external storage. StoreManager holds the reader, the recitation, the current sora key and the
 * resume position, and the static fields currentSongIndex, cusora, creader, nxte and isdownload
 * carry the same choice between callbacks. Online, onCreate only starts PalyMusic, whose
 * main-thread callback runs initView to build the player and bind the buttons, then playSong;
 * offline, onCreate binds its own listeners and plays only a sora already on disk. onCompletion,
 * the next and previous buttons and the sora list set currentSongIndex or the stored key, then
 * play through playSong, playSongsp or the two tasks, while a Handler refreshes the timers every
 * 100 ms. Loops started from onResume show a periodic toast and add banners, and the exit dialogs
 * save the position and sora before ending the process.
 */
package com.dravivik.alijaber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.aiapps.quran.model.Recitation;
import net.aiapps.quran.model.Reciter;
import net.aiapps.quran.model.Sora;
import net.aiapps.quran.model.StoreManager;

/**
 * The activity is its own seek bar, touch, completion and buffering listener, and the setup code
 * passes this for each of them.
 */
public class AndroidBuildingMusicPlayerActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener {

	
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private ImageButton btnPlaylist;
	private ImageButton btnRepeat;
	private ImageButton btnShuffle;
	private ImageButton btnmore;
	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private ProgressBar bar;

	/**
	 * Display name of the sora last handed to the player, written by playSong and playSongsp. The
	 * next and previous buttons find the current list position by comparing it with each sora's
	 * name, and the download confirmation and the notification show it.
	 */
	private static String cusora;

	// Media Player
	private MediaPlayer mp;
	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();

	private SongsManager songManager;
	private Utilities utils;
	/**
	 * Step for the forward and backward buttons, in milliseconds. The seek is clamped to the
	 * track, so a forward step from 58000 in a 60000 ms track lands on 60000.
	 */
	private int seekForwardTime = 5000; // 5000 milliseconds
	private int seekBackwardTime = 5000; // 5000 milliseconds
	private boolean isShuffle = false;
	private boolean isRepeat = false;
	private boolean isLoad = false;
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

	/**
	 * Key of the sora being played, shared by the buttons, onCompletion and the exit dialogs.
	 * Being static, it outlives a recreated activity within the same process, and playSong reloads
	 * it from StoreManager each time it runs.
	 */
	public static int currentSongIndex = 0;
	/**
	 * Set to the stored sora when offline in onResume and onActivityResult, and to the list
	 * position of the playing sora by the next button in initView. onCompletion's shuffle branch
	 * reads it: above 114 it sends playback to sora 1 and increments it.
	 */
	public static int nxte = 0;
	/**
	 * Reader key from StoreManager, refreshed before most lookups; it names the folder under
	 * Quranex in which local files are sought and in which the download dialog checks for an
	 * existing copy.
	 */
	public static String creader;
	/**
	 * Turns true when any download action is chosen and back to false when the chosen sora is
	 * already on disk; the exit dialogs pick their message by it.
	 */
	public static boolean isdownload = false;
	private ProgressDialog pDialog;
	private AdView adView;
	/**
	 * The toast loop started by onAdLoaded and the banner loop started by onResume, one of each per
	 * activity. Each runs while its field holds it; onDestroy clears both.
	 */
	private volatile Thread toastLoop;
	private volatile Thread bannerLoop;

	/* Your ad unit id. Replace with your actual ad unit id. */
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Copies the values of a SparseArray into a list in ascending key order, so the list position
	 * is not the key: keys 1, 2 and 5 give positions 0, 1 and 2. A null array gives null and an
	 * empty one an empty list.
	 */
	public static <C> List<C> asList(SparseArray<C> sparseArray) {
		if (sparseArray == null)
			return null;
		List<C> arrayList = new ArrayList<C>(sparseArray.size());
		for (int i = 0; i < sparseArray.size(); i++)
			arrayList.add(sparseArray.valueAt(i));
		return arrayList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		// The network state picks the whole setup path. Online, the views, player and listeners
		// come later from PalyMusic via initView; offline, everything in the else branch is bound
		// here and the stored sora plays only if it was downloaded.
		if (CheckNetwork.isInternetAvailable(this)) {
			// The task's main-thread callback runs only after onCreate returns, so the tracker and
			// banner setup below complete before initView looks up the views.
			new PalyMusic().execute();

			// The tracker comes from the application class; only the screen name is set here, and
			// the start and stop reports come from onStart and onStop.
			Tracker t = ((QuranApplication) getApplication())
					.getTracker(QuranApplication.TrackerName.GLOBAL_TRACKER);

			// Disable debug logging
			GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);

			// Set screen name.
			t.setScreenName(getString(R.string.app_name));
			// Create an ad.
			adView = new AdView(this);
			// Size and unit id have to be set on the AdView before loadAd is called.
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AD_UNIT_ID);

			// Add the AdView to the view hierarchy.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.songThumbnail);
			// This first banner goes into the songThumbnail layout, pinned to its top-left by the
			// rules below; the banner loop in onResume later adds others at the bottom of
			// main_container.
			rl.addView(adView);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adView.setLayoutParams(lp);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder()

			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		} else {
			// Offline setup binds the same views initView binds, but none of the click handlers
			// here check the network, and PalyMusic later replaces them all through initView.
			bar = (ProgressBar) findViewById(R.id.progressBar1);
			// All player buttons
			btnPlay = (ImageButton) findViewById(R.id.btnPlay);
			btnForward = (ImageButton) findViewById(R.id.btnForward);
			btnBackward = (ImageButton) findViewById(R.id.btnBackward);
			btnNext = (ImageButton) findViewById(R.id.btnNext);
			btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
			btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
			btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
			btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
			songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
			songTitleLabel = (TextView) findViewById(R.id.songTitle);
			songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
			songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
			btnmore = (ImageButton) findViewById(R.id.btnMore);

			// Mediaplayer
			mp = new MediaPlayer();
			songManager = new SongsManager();
			utils = new Utilities();

			// Listeners
			songProgressBar.setOnSeekBarChangeListener(this); // Important
			// Completion drives the automatic move to another sora; it has to be set on this
			// particular MediaPlayer, and initView sets it again on each player it creates.
			mp.setOnCompletionListener(this); // Important

			// Getting all songs list
			String cr = StoreManager.getCurrentReader(this);
			// creader has to be current before any local path is built from it.
			creader = cr;
			String rtn = StoreManager.getCurrentRecitation(this);

			// The reader key selects a Reciter and the recitation key one of its Recitations,
			// whose sora map is keyed by the same numbers as currentSongIndex.
			Reciter r = Reciter.GetReciters(this).get(cr);
			Recitation rt = r.getRecitations().get(rtn);
			// Captured once for the previous button's name search, so it reflects the reader and
			// recitation stored at this moment.
			final List<Sora> soras = asList(rt.getSoras());

			/**
			 * Play button click event plays a song and changes button to pause
			 * image pauses a song and changes button to play image
			 * */
			btnPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// check for already playing

					if (mp.isPlaying()) {
						if (mp != null) {
							mp.pause();
							// Changing button image to play button
							btnPlay.setImageResource(R.drawable.btn_play);
						}
					} else {
						// Resume song
						if (mp != null) {
							mp.start();
							// Changing button image to pause button
							btnPlay.setImageResource(R.drawable.btn_pause);
						}
					}

				}
			});

			/**
			 * Forward button click event Forwards song specified seconds
			 * */
			btnForward.setOnClickListener(new View.OnClickListener() {

				// Jumps seekForwardTime ahead but never past getDuration: at 20000 of a 60000 ms
				// track it goes to 25000, at 57000 it goes to 60000.
				@Override
				public void onClick(View arg0) {
					// get current song position
					int currentPosition = mp.getCurrentPosition();
					// check if seekForward time is lesser than song duration
					if (currentPosition + seekForwardTime <= mp.getDuration()) {
						// forward song
						mp.seekTo(currentPosition + seekForwardTime);
					} else {
						// forward to end position
						mp.seekTo(mp.getDuration());
					}
				}
			});

			/**
			 * Backward button click event Backward song to specified seconds
			 * */
			btnBackward.setOnClickListener(new View.OnClickListener() {

				// Steps back seekBackwardTime but never below 0: at 12000 it goes to 7000, at 3000
				// it goes to 0.
				@Override
				public void onClick(View arg0) {
					// get current song position
					int currentPosition = mp.getCurrentPosition();
					// check if seekBackward time is greater than 0 sec
					if (currentPosition - seekBackwardTime >= 0) {
						// backward song
						mp.seekTo(currentPosition - seekBackwardTime);
					} else {
						// backward to starting position
						mp.seekTo(0);
					}
				}
			});

			/**
			 * Next button click event Plays next song by taking currentSongIndex
			 * + 1
			 * */
			btnNext.setOnClickListener(new View.OnClickListener() {

				// Offline next: stores the following key, resolves it to a sora present in this
				// recitation, and plays it only when its file is already on disk. When
				// currentSongIndex is 114 or more, the else branch starts over at sora 1.
				@Override
				public void onClick(View arg0) {
					// check if next song is there or not
					if (currentSongIndex < 114) {

						// The key is stored before the file check, so it stays stored even when
						// the dialog reports a missing file, and playSong below reads it from
						// StoreManager rather than from currentSongIndex.
						int cre = currentSongIndex + 1;
						StoreManager.setCurrentSora(cre,
								AndroidBuildingMusicPlayerActivity.this);

						String cur = StoreManager
								.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
						creader = cur;
						String rtn = StoreManager
								.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

						Reciter r = Reciter.GetReciters(
								AndroidBuildingMusicPlayerActivity.this).get(
								cur);
						Recitation rt = r.getRecitations().get(rtn);
						// A key missing from the recitation is replaced by the next present one,
						// wrapping after 114: from 40 with 40 and 41 absent the loop settles on
						// 42, and that key is stored in place of the one first written.
						Sora sora = rt.getSoras().get(cre);
						if (sora == null) {
							SparseArray<Sora> soras = rt.getSoras();
							while ((sora = soras.get(cre, null)) == null) {
								cre = cre % 114 + 1;
							}

							StoreManager.setCurrentSora(cre,
									AndroidBuildingMusicPlayerActivity.this);
							sora = rt.getSoras().get(cre);
						}

						// getUrl gives the streaming address; only its last path segment is kept,
						// as the name of the local copy.
						String url = sora
								.getUrl(AndroidBuildingMusicPlayerActivity.this
										.getBaseContext());
						// split drops trailing empty strings, so a URL ending in a slash yields
						// the segment before it; for a/b/c.mp3 the filename is c.mp3.
						String[] temp = url.split("/");
						String filename = temp[temp.length - 1];
						// Local copies live at <external storage>/Quranex/<reader>/<filename>, the
						// same path playSong and the download dialog build.
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Quranex/"
								+ creader
								+ "/" + filename);
						// With no local copy an error dialog names the sora and nothing plays.
						if (!file.exists()) {
							AlertDialog alertbox = new AlertDialog.Builder(
									AndroidBuildingMusicPlayerActivity.this)
									.setTitle("خطأ اثناء تشغيل التلاوة")
									.setMessage(
											"لا يمكن الاستماع الى سورة  "
													+ sora.getName(AndroidBuildingMusicPlayerActivity.this
															.getBaseContext())
													+ "الرجاء التاكد من اتصالك بالانترنت")
									.setPositiveButton(
											"موافق",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {

													arg0.cancel();
												}

											}).show();
							// The typeface is applied after show(), because the dialog's message
							// view exists only once the dialog has been created, which show()
							// does; looking it up earlier would find nothing to style.
							Typeface typeface = Typeface
									.createFromAsset(
											AndroidBuildingMusicPlayerActivity.this
													.getBaseContext()
													.getAssets(),
											"ge-dinarone.ttf");
							TextView tt = (TextView) alertbox
									.findViewById(android.R.id.message);
							tt.setTypeface(typeface);
						} else
						// play next song
						{

							// playSong ignores its argument and reads the key just stored, so the
							// file found above is the one it plays.
							playSong(0);
							Toast.makeText(
									getApplicationContext(),
									"تشغيل السورة بوضع بدون انترنت",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// play first song
						currentSongIndex = 1;
						// The same resolve-and-check steps for sora 1, but playback goes through
						// PalyMusic, which first rebuilds the player and every listener via
						// initView.
						int currentSora = AndroidBuildingMusicPlayerActivity.currentSongIndex;
						StoreManager.setCurrentSora(
								AndroidBuildingMusicPlayerActivity.currentSongIndex,
								AndroidBuildingMusicPlayerActivity.this);
						String cur = StoreManager
								.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
						creader = cur;
						String rtn = StoreManager
								.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

						Reciter r = Reciter.GetReciters(
								AndroidBuildingMusicPlayerActivity.this).get(
								cur);
						Recitation rt = r.getRecitations().get(rtn);
						Sora sora = rt.getSoras().get(currentSora);
						if (sora == null) {
							SparseArray<Sora> soras = rt.getSoras();
							while ((sora = soras.get(currentSora, null)) == null) {
								currentSora = currentSora % 114 + 1;
							}

							StoreManager.setCurrentSora(currentSora,
									AndroidBuildingMusicPlayerActivity.this);
							sora = rt.getSoras().get(currentSora);
						}

						
						String url = sora
								.getUrl(AndroidBuildingMusicPlayerActivity.this
										.getBaseContext());
						String[] temp = url.split("/");
						String filename = temp[temp.length - 1];
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Quranex/"
								+ creader
								+ "/" + filename);
						if (!file.exists()) {
							AlertDialog alertbox = new AlertDialog.Builder(
									AndroidBuildingMusicPlayerActivity.this)
									.setTitle("خطأ اثناء تشغيل التلاوة")
									.setMessage(
											"لا يمكن الاستماع الى سورة  "
													+ sora.getName(AndroidBuildingMusicPlayerActivity.this
															.getBaseContext())
													+ "الرجاء التاكد من اتصالك بالانترنت")
									.setPositiveButton(
											"موافق",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {

													arg0.cancel();
												}

											}).show();
							Typeface typeface = Typeface
									.createFromAsset(
											AndroidBuildingMusicPlayerActivity.this
													.getBaseContext()
													.getAssets(),
											"ge-dinarone.ttf");
							TextView tt = (TextView) alertbox
									.findViewById(android.R.id.message);
							tt.setTypeface(typeface);
						} else {

							new PalyMusic().execute();
							Toast.makeText(
									getApplicationContext(),
									"تشغيل السورة بوضع بدون انترنت",
									Toast.LENGTH_SHORT).show();
						}
					}

				}
			});

			/**
			 * Back button click event Plays previous song by currentSongIndex -
			 * 1
			 * */
			btnPrevious.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// find the index of the sora now playing
					int cuu = 1;
					// Finds the list position of the sora whose name equals cusora, counting from
					// 1; with no match currentSongIndex keeps its value. The position equals the
					// sora key only when the recitation holds every key from 1 upward.
					for (Sora sor : soras) {

						if (sor.getName(
								AndroidBuildingMusicPlayerActivity.this
										.getBaseContext())
								.equals(cusora)) {
							currentSongIndex = cuu;

						}
						cuu++;

					}
					// currentSongIndex here is the position found by the name search. From 1 it
					// wraps to 114, which is stored first because playSong plays the stored sora.
					if (currentSongIndex > 1) {
						currentSongIndex = currentSongIndex - 1;
						// playSongsp plays the index it is given and streams it from getUrl
						// without looking for a local file.
						playSongsp(currentSongIndex);
					} else {
						// play last song
						currentSongIndex = 114;
						StoreManager.setCurrentSora(currentSongIndex,
								AndroidBuildingMusicPlayerActivity.this);
						playSong(currentSongIndex);
					}

				}
			});

			/**
			 * Button Click event for More button; only available online
			 * */
			btnmore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Offline this button shows only a long toast; the download menu itself is
					// bound in initView.
					Toast.makeText(
							getApplicationContext(),
							"هذه الخدمة متاحة فقط في حال الاتصال بالانترنت",
							Toast.LENGTH_LONG).show();

				}
			});

			/**
			 * Button Click event for Repeat button Enables repeat flag to true
			 * */
			btnRepeat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Repeat and shuffle exclude each other: turning one on clears the other flag
					// and resets its icon, while turning one off leaves the other as it was.
					if (isRepeat) {
						isRepeat = false;
						Toast.makeText(getApplicationContext(),
								"Repeat is OFF", Toast.LENGTH_SHORT)
								.show();
						btnRepeat.setImageResource(R.drawable.btn_repeat);
					} else {
						// make repeat to true
						isRepeat = true;
						Toast.makeText(getApplicationContext(),
								"Repeat is ON", Toast.LENGTH_SHORT)
								.show();
						// make shuffle to false
						isShuffle = false;
						btnRepeat
								.setImageResource(R.drawable.btn_repeat_focused);
						btnShuffle.setImageResource(R.drawable.btn_shuffle);
					}

				}
			});

			/**
			 * Button Click event for Shuffle button Enables shuffle flag to true
			 * */
			btnShuffle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Mirror of the repeat toggle; onCompletion checks isRepeat before isShuffle,
					// though these buttons never leave both on together.
					if (isShuffle) {
						isShuffle = false;
						Toast.makeText(getApplicationContext(),
								"Shuffle is OFF", Toast.LENGTH_SHORT)
								.show();
						btnShuffle.setImageResource(R.drawable.btn_shuffle);
					} else {
						// make shuffle to true
						isShuffle = true;
						Toast.makeText(getApplicationContext(),
								"Shuffle is ON", Toast.LENGTH_SHORT).show();
						// make repeat to false
						isRepeat = false;
						btnShuffle
								.setImageResource(R.drawable.btn_shuffle_focused);
						btnRepeat.setImageResource(R.drawable.btn_repeat);
					}
				}
			});

			/**
			 * Button Click event for Play list click event Launches list
			 * activity which displays list of songs
			 * */
			btnPlaylist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(getApplicationContext(),
							SoraListActivity.class);
					// Opens the sora list with request code 100; onActivityResult plays the choice
					// only when the list comes back with result code 100.
					startActivityForResult(i, 100);

				}
			});

			// Play the current sora if it was downloaded
			int currentSora = StoreManager
					.getCurrentSora(AndroidBuildingMusicPlayerActivity.this);
			String cur = StoreManager
					.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
			creader = cur;
			String recitation = StoreManager
					.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

			Reciter reciter = Reciter.GetReciters(
					AndroidBuildingMusicPlayerActivity.this).get(cur);
			Recitation rt2 = reciter.getRecitations().get(recitation);
			// Startup playback offline: the stored sora, moved to the next present key if missing,
			// plays only when its downloaded file exists, through PalyMusic, so the network-aware
			// listeners of initView replace those bound above.
			Sora sora = rt2.getSoras().get(currentSora);
			if (sora == null) {
				SparseArray<Sora> allSoras = rt2.getSoras();
				while ((sora = allSoras.get(currentSora, null)) == null) {
					currentSora = currentSora % 114 + 1;
				}

				StoreManager
						.setCurrentSora(
								currentSora,
								AndroidBuildingMusicPlayerActivity.this);
				sora = rt2.getSoras().get(currentSora);
			}
			 String url = sora
					.getUrl(AndroidBuildingMusicPlayerActivity.this
							.getBaseContext());
			String[] temp = url.split("/");
			String filename = temp[temp.length - 1];
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Quranex/" + creader + "/" + filename);
			if (!file.exists()) {
				AlertDialog alertbox = new AlertDialog.Builder(
						AndroidBuildingMusicPlayerActivity.this)
						.setTitle("خطأ اثناء تشغيل التلاوة")
						.setMessage(
								"لا يمكن الاستماع الى سورة  "
										+ sora.getName(AndroidBuildingMusicPlayerActivity.this
												.getBaseContext())
										+ "الرجاء التاكد من اتصالك بالانترنت")
						.setPositiveButton("موافق",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										arg0.cancel();
									}

								}).show();
				Typeface typeface = Typeface.createFromAsset(
						AndroidBuildingMusicPlayerActivity.this
								.getBaseContext().getAssets(),
						"ge-dinarone.ttf");
				TextView tt = (TextView) alertbox
						.findViewById(android.R.id.message);
				tt.setTypeface(typeface);
			} else {

				new PalyMusic().execute();
				Toast.makeText(getApplicationContext(),
						"تشغيل السورة بوضع بدون انترنت", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Receiving song index from playlist view and play the song
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, not requestCode. The sora list and the soralistdo list are
		// both started with request 100, and only a result code of 100 from either leads to
		// playback.
		if (resultCode == 100) {
      if (CheckNetwork.isInternetAvailable(this)) {
			// Online, the choice arrives as the int extra songIndex and is stored, then PalyMusic
			// plays it; initView releases this MediaPlayer and builds a new one on the way.
			mp.reset();
			currentSongIndex = data.getExtras().getInt("songIndex");

			StoreManager.setCurrentSora(currentSongIndex,
					AndroidBuildingMusicPlayerActivity.this);
			// play selected song
			new PalyMusic().execute();
      } else {
          // Offline, the choice is read from StoreManager, where the list stored it before
          // returning, and played if its file exists.
          songCurrentDurationLabel.setVisibility(View.INVISIBLE);
          songTotalDurationLabel.setVisibility(View.INVISIBLE);
          int currentSora = StoreManager
                  .getCurrentSora(AndroidBuildingMusicPlayerActivity.this);
          nxte = currentSora;

          String cur = StoreManager
                  .getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
          creader = cur;
          String rtn = StoreManager
                  .getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

          Reciter r = Reciter.GetReciters(
                  AndroidBuildingMusicPlayerActivity.this).get(cur);
          Recitation rt = r.getRecitations().get(rtn);
          Sora sora = rt.getSoras().get(currentSora);
          if (sora == null) {
              SparseArray<Sora> soras = rt.getSoras();
              while ((sora = soras.get(currentSora, null)) == null) {
                  currentSora = currentSora % 114 + 1;
              }

              StoreManager
                      .setCurrentSora(
                              currentSora,
                              AndroidBuildingMusicPlayerActivity.this);
              sora = rt.getSoras().get(currentSora);
          }
          String url = sora
                  .getUrl(AndroidBuildingMusicPlayerActivity.this
                          .getBaseContext());
          String[] temp = url.split("/");
          String filename = temp[temp.length - 1];
          File file = new File(Environment.getExternalStorageDirectory()
                  + "/Quranex/" + creader + "/" + filename);

          // Without the file nothing plays and the duration labels stay hidden; with it, PalyMusic
          // rebuilds the player and playSong makes the labels visible again.
          if (!file.exists()) {
              AlertDialog alertbox = new AlertDialog.Builder(
                      AndroidBuildingMusicPlayerActivity.this)
                      .setTitle("خطأ في التشغيل")
                      .setMessage(
                              "لا يمكن الاستماع الى سورة"
                                      + sora.getName(AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext())
                                      + "الرجاء التحقق من الانترنت او تحميل السورة لسماعها بدون الانترنت")
                      .setPositiveButton("موافق",
                              new DialogInterface.OnClickListener() {

                                  @Override
                                  public void onClick(DialogInterface arg0,
                                                      int arg1) {

                                      arg0.cancel();
                                  }

                              }).show();
              Typeface typeface = Typeface.createFromAsset(
                      AndroidBuildingMusicPlayerActivity.this
                              .getBaseContext().getAssets(),
                      "ge-dinarone.ttf");
              TextView tt = (TextView) alertbox
                      .findViewById(android.R.id.message);
              tt.setTypeface(typeface);

          } else {
              songCurrentDurationLabel.setVisibility(View.INVISIBLE);
              songTotalDurationLabel.setVisibility(View.INVISIBLE);
              mp.reset();
              new PalyMusic().execute();


          }




      }
		}

	}

	/**
	 * Function to play the current sora stored in StoreManager, from the
	 * downloaded file if present, resuming at the stored position
	 * 
	 * @param songIndex
	 *            - not used
	 * */
	public void playSong(int songIndex) {
		// Play song
		try {

			// playSong always plays the stored sora, never its argument, so callers store the key
			// first. The stored position, in milliseconds, is where playback resumes.
			int currentSora = StoreManager.getCurrentSora(this);
			int curdur = StoreManager.getCurrentPosition(this);

			// currentSongIndex is brought in line with the stored key, and the next and previous
			// buttons and onCompletion then step from it.
			currentSongIndex = currentSora;
			String cur = StoreManager.getCurrentReader(this);
			creader = cur;
			String rtn = StoreManager.getCurrentRecitation(this);

			Reciter r = Reciter.GetReciters(this).get(cur);

			Recitation rt = r.getRecitations().get(rtn);
			Sora sora = rt.getSoras().get(currentSora);
			// A missing key is skipped by scanning upward and wrapping from 114 to 1. The key
			// found is then stored so later reads of the current sora agree with what plays.
			// Starting at 112 with 112 and 113 absent, the scan visits 113, then 114. The loop
			// ends only on a key that is present, so the recitation must hold at least one sora.
			if (sora == null) {
				SparseArray<Sora> soras = rt.getSoras();
				while ((sora = soras.get(currentSora, null)) == null) {
					currentSora = currentSora % 114 + 1;
				}

				StoreManager.setCurrentSora(currentSora, this);
				sora = rt.getSoras().get(currentSora);
			}
			songCurrentDurationLabel.setVisibility(View.VISIBLE);
			songTotalDurationLabel.setVisibility(View.VISIBLE);
			String currentUrl = sora.getUrl(this);

			// The bar's max is 99 while loading and becomes 100 once the player starts, the scale
			// in which mUpdateTimeTask and onBufferingUpdate work.
			songProgressBar.setMax(99);
			songProgressBar.setOnTouchListener(this);
			bar.setVisibility(ProgressBar.VISIBLE);

			// reset returns the player to its idle state, the only state in which setDataSource is
			// accepted.
			mp.reset();

			String[] temp = currentUrl.split("/");
			String filename = temp[temp.length - 1];

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Quranex/" + creader + "/" + filename);

			songProgressBar.setMax(99);
			songProgressBar.setOnTouchListener(this);
			bar.setVisibility(ProgressBar.VISIBLE);

			mp.reset();

			// A downloaded copy wins over the network: the URL is used only when no file with the
			// URL's last segment exists in the reader's folder.
			if (!file.exists()) {
				mp.setDataSource(currentUrl);
			} else {
				mp.setDataSource(file.getPath());

			}

			bar.setVisibility(ProgressBar.VISIBLE);
			// The stream type has to be set before prepare to take effect.
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnBufferingUpdateListener(this);

			// Displaying Song title
			cusora = sora.getName(this);
			songTitleLabel.setText("سورة " + sora.getName(this));
			// prepare is synchronous and runs on the main thread, so the screen waits here until
			// the file is opened or the stream is ready; failures arrive as the IOException
			// handled below.
			mp.prepare();
			// Only a saved position above 5 ms is sought; a 0, which onCompletion writes before
			// moving on, starts the track from the top.
			if (curdur > 5) {
				mp.seekTo(curdur);
			}

			bar.setVisibility(ProgressBar.GONE);
			// start follows prepare and the seek, so playback begins at the resumed position.
			mp.start();

			// Changing Button Image to pause image
			btnPlay.setImageResource(R.drawable.btn_pause);

			// set Progress bar values
			songProgressBar.setProgress(0);
			songProgressBar.setMax(100);

			// Updating progress bar
			updateProgressBar();
		} catch (IllegalArgumentException e) {
			// Print error in the console
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A source that cannot be opened, such as a stream without a network, hides the
			// spinner and tells the user.
			bar.setVisibility(ProgressBar.GONE);
			Toast.makeText(getApplicationContext(),
					"لا يمكن الاستماع الى السورة الرجاء التاكد من اتصالك بالانترنت",
					Toast.LENGTH_LONG).show();
		}

	}

	public void playSongsp(int songIndex) {
		// Play song
		try {

			// Unlike playSong, this plays the given key, ignores the stored position and any local
			// file, and always streams getUrl; it writes StoreManager only when the wrap had to
			// move the key.
			int currentSora = songIndex;
			String cur = StoreManager
					.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
			creader = cur;
			String rtn = StoreManager
					.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

			Reciter r = Reciter.GetReciters(
					AndroidBuildingMusicPlayerActivity.this).get(cur);

			Recitation rt = r.getRecitations().get(rtn);
			Sora sora = rt.getSoras().get(currentSora);
			if (sora == null) {
				SparseArray<Sora> soras = rt.getSoras();
				while ((sora = soras.get(currentSora, null)) == null) {
					currentSora = currentSora % 114 + 1;
				}

				StoreManager
						.setCurrentSora(
								currentSora,
								AndroidBuildingMusicPlayerActivity.this);
				sora = rt.getSoras().get(currentSora);
			}
			String currentUrl = sora
					.getUrl(AndroidBuildingMusicPlayerActivity.this);
			songCurrentDurationLabel.setVisibility(View.VISIBLE);
			songTotalDurationLabel.setVisibility(View.VISIBLE);
			songProgressBar.setMax(99);
			songProgressBar.setOnTouchListener(this);
			bar.setVisibility(ProgressBar.VISIBLE);
			mp.reset();

			mp.setDataSource(currentUrl);

			bar.setVisibility(ProgressBar.VISIBLE);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnBufferingUpdateListener(this);

			// Displaying Song title
			cusora = sora.getName(this);
			songTitleLabel.setText("سورة " + sora.getName(this));
			// Synchronous as in playSong: the call returns only when the stream is ready or has
			// failed.
			mp.prepare();

			bar.setVisibility(ProgressBar.GONE);
			mp.start();

			// Changing Button Image to pause image
			btnPlay.setImageResource(R.drawable.btn_pause);

			// set Progress bar values
			songProgressBar.setProgress(0);
			songProgressBar.setMax(100);

			// Updating progress bar
			updateProgressBar();
		} catch (IllegalArgumentException e) {
			// Print error in the console
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A source that cannot be opened, such as a stream without a network, hides the
			// spinner and tells the user.
			bar.setVisibility(ProgressBar.GONE);
			Toast.makeText(getApplicationContext(),
					"لا يمكن الاستماع الى السورة الرجاء التاكد من اتصالك بالانترنت",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		// The pending run is removed first, as onStopTrackingTouch does, to keep a single 100 ms
		// chain.
		mHandler.removeCallbacks(mUpdateTimeTask);
		// The first refresh runs 100 ms after this call, on the main-thread Handler created with
		// the activity.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Updates the timer labels and the progress bar every 100 milliseconds
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Runs on the main thread and reschedules itself, so it keeps going until removeCallbacks
		// in the seek bar callbacks, updateProgressBar or onDestroy. It reads the mp field on each
		// run, so it follows a player replaced by initView.
		public void run() {
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();

			// Displaying Total Duration time
			songTotalDurationLabel.setText(""
					+ utils.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			songCurrentDurationLabel.setText(""
					+ utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = utils.getProgressPercentage(currentDuration,
					totalDuration);
			songProgressBar.setProgress(progress);

			// Running this again after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Left empty: seeking happens only in onStopTrackingTouch, once the drag ends, so intermediate
	 * positions cause no seeks.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// The released thumb's progress is turned into milliseconds by utils.progressToTimer
		// against the current duration, and the timer task is then restarted from the new
		// position.
		int totalDuration = mp.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(),
				totalDuration);

		// forward or backward to certain seconds
		mp.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * On Song Playing completed if repeat is ON play same song again if shuffle
	 * is ON play random song
	 * */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		 // Completion reads the network again: online it moves on according to the repeat and
		 // shuffle flags, offline it can only replay the stored sora if its file exists.
		 if (CheckNetwork.isInternetAvailable(this)) {
			 
			songCurrentDurationLabel.setVisibility(View.INVISIBLE);
	            songTotalDurationLabel.setVisibility(View.INVISIBLE);
			 
		// check for repeat is ON or OFF
		if (isRepeat) {
			// repeat is on play same song again

			mp.reset();
			// The saved position is zeroed before each move so that a later playSong, which seeks
			// to it, starts from the top. PalyMusicsp plays currentSongIndex, left unchanged here,
			// so repeat replays the same sora.
			StoreManager.setCurrentPosition(0, this);
			 new PalyMusicsp().execute();
		} else if (isShuffle) {
			// shuffle is on - play a random song
			Random rand = new Random();
			// 1 to 114.
			currentSongIndex = rand.nextInt(114) + 1;
			// Shuffle stores and plays the random key while nxte is 114 or less; above that it
			// plays sora 1 instead and raises nxte by one.
			if (nxte <= 114) {
				mp.reset();
				StoreManager.setCurrentPosition(0, this);
				StoreManager.setCurrentSora(currentSongIndex, this);
				 new PalyMusicsp().execute();
			} else {
				StoreManager.setCurrentPosition(0, this);
				currentSongIndex = 1;
				nxte += 1;
				StoreManager.setCurrentSora(currentSongIndex, this);
				mp.reset();
				 new PalyMusicsp().execute();
			}

		} else {
			// no repeat or shuffle ON - play next song
			if (currentSongIndex < 114) {
				// Plain advance: 7 goes to 8, and the else branch wraps 114 to 1. The key is
				// stored as well, for playSong and the exit dialogs.
				StoreManager.setCurrentPosition(0, this);
				currentSongIndex = currentSongIndex + 1;
				StoreManager.setCurrentSora(currentSongIndex, this);
				mp.reset();
				 new PalyMusicsp().execute();
			} else {
				// play first song
				StoreManager.setCurrentPosition(0, this);
				currentSongIndex = 1;
				StoreManager.setCurrentSora(currentSongIndex, this);

				mp.reset();
				 new PalyMusicsp().execute();

			}
		}
		 } else {
			    // Offline completion does not advance: the stored sora, moved to the next present
			    // key if missing, restarts from 0 through PalyMusic if its file exists, or a
			    // dialog reports that it cannot play.
			    int currentSora = StoreManager.getCurrentSora(this);
			    String cur = StoreManager.getCurrentReader(this);
			    creader = cur;
			    String rtn = StoreManager.getCurrentRecitation(this);

			    Reciter r = Reciter.GetReciters(this).get(cur);
			    Recitation rt = r.getRecitations().get(rtn);
			    Sora sora = rt.getSoras().get(currentSora);
			    if (sora == null) {
			      SparseArray<Sora> soras = rt.getSoras();
			      while ((sora = soras.get(currentSora, null)) == null) {
			        currentSora = currentSora % 114 + 1;
			      }
			      StoreManager.setCurrentSora(currentSora, this);
			      sora = rt.getSoras().get(currentSora);
			    }
			    String url = sora.getUrl(getBaseContext());
			    String[] temp = url.split("/");
			    String filename = temp[temp.length - 1];
			    File file = new File(Environment.getExternalStorageDirectory()
			        + "/Quranex/" + creader + "/" + filename);
			    if (!file.exists()) {

			      AlertDialog alertbox = new AlertDialog.Builder(this)
			          .setTitle("خطأ اثناء تشغيل التلاوة")
			          .setMessage(
			              "لا يمكن الاستماع الى سورة  " + sora.getName(getBaseContext())
			                  + "الرجاء التاكد من اتصالك بالانترنت")
			          .setPositiveButton("موافق", new DialogInterface.OnClickListener() {

			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {

			              arg0.cancel();
			            }

			          }).show();
			      Typeface typeface = Typeface.createFromAsset(getBaseContext().getAssets(),
			          "ge-dinarone.ttf");
			      TextView tt = (TextView) alertbox.findViewById(android.R.id.message);
			      tt.setTypeface(typeface);

			    } else {
			      StoreManager.setCurrentPosition(0, this);
			      mp.reset();
			      new PalyMusic().execute();
			      Toast.makeText(getApplicationContext(), "تشغيل السورة بوضع بدون انترنت",
			          Toast.LENGTH_SHORT).show();
			    }

			  }
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before super.onDestroy. mp is released last and cannot be used
		// after release, so the progress task is removed first.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();

		// The interrupt cuts a loop's sleep short, and it stops as its field no longer holds it.
		Thread toast = toastLoop, banner = bannerLoop;
		toastLoop = null;
		bannerLoop = null;
		if (toast != null) {
			toast.interrupt();
		}
		if (banner != null) {
			banner.interrupt();
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		mp.release();
	}


	

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// Secondary progress shows how much has buffered. The spinner hides when all is buffered
		// or the buffer is ahead of the playing position, and shows when playback has caught up:
		// at progress 40, a buffer of 60 hides it and 35 shows it.
		songProgressBar.setSecondaryProgress(percent);
		if (percent == 100) {
			bar.setVisibility(ProgressBar.INVISIBLE);
		} else if (percent > (songProgressBar.getProgress())) {
			bar.setVisibility(ProgressBar.INVISIBLE);
		} else {
			bar.setVisibility(ProgressBar.VISIBLE);
		}

	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		// Starts playback only if it has not begun already, and hides the spinner.
		if (!mp.isPlaying()) {
			mp.start();
			bar.setVisibility(ProgressBar.INVISIBLE);
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false lets the seek bar handle the touch itself, so dragging still reaches
		// onStartTrackingTouch and onStopTrackingTouch.
		return false;
	}

	@Override
	protected void onStart() {
		// Hook this activity to Google Analytics (start)
		super.onStart();
		// Reports the start to Google Analytics; onStop reports the stop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with reportActivityStart in onStart, so Google Analytics sees when the screen
		// stops being visible.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


	/**
	 * Static helper behind every online or offline choice in the activity; it needs only a
	 * Context.
	 */
	public static class CheckNetwork {
		private static final String TAG = CheckNetwork.class.getSimpleName();

		public static boolean isInternetAvailable(Context context) {
			NetworkInfo info = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();

			// Returns true only when there is an active network and it is connected.
			if (info == null) {
				Log.d(TAG, "no internet connection");
				return false;
			} else {
				if (info.isConnected()) {
					Log.d(TAG, " internet connection available...");
					return true;
				} else {
					Log.d(TAG, " internet connection");
					return false;
				}

			}
		}
	}

 

	/**
	 * Runs playSongsp(currentSongIndex) on a later main-thread turn. The index is read in
	 * onPostExecute, not when execute is called, so callers set currentSongIndex first.
	 */
	class PalyMusicsp extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
		 

			// No background work: the task only defers the call to onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		 
				
				playSongsp(currentSongIndex);
			
			

		}
	}

	/**
	 * onPostExecute runs initView on the main thread, which owns mp and the views, and then plays
	 * the stored sora through playSong. Callers therefore store the sora in StoreManager before
	 * execute.
	 */
	class PalyMusic extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			initView();
			playSong(0);

		}
	}

	/**
	 * Releases mp and creates a new MediaPlayer in it, and binds every button again, replacing any
	 * listeners set earlier in onCreate. These versions check the network on each click. soras is
	 * captured once here and stays tied to the reader and recitation current at this call.
	 */
	public void initView() {

	
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		// All player buttons
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
		btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
		btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		btnmore = (ImageButton) findViewById(R.id.btnMore);

		// Mediaplayer
		if (mp != null) {
			// The previous player is released before a new one takes the field; the buffering
			// listener is added later by playSong or playSongsp.
			mp.release();
		}
		mp = new MediaPlayer();
		songManager = new SongsManager();
		utils = new Utilities();

		// Listeners
		songProgressBar.setOnSeekBarChangeListener(this); // Important
		mp.setOnCompletionListener(this); // Important

		// Getting all songs list
		String cr = StoreManager
				.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
		String rtn = StoreManager
				.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

		Reciter r = Reciter.GetReciters(
				AndroidBuildingMusicPlayerActivity.this).get(cr);
		Recitation rt = r.getRecitations().get(rtn);
		final List<Sora> soras = asList(rt.getSoras());

		/**
		 * Play button click event plays a song and changes button to pause
		 * image pauses a song and changes button to play image
		 * */
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// check for already playing

				if (mp.isPlaying()) {
					if (mp != null) {
						mp.pause();
						// Changing button image to play button
						btnPlay.setImageResource(R.drawable.btn_play);
					}
				} else {
					// Resume song
					if (mp != null) {
						mp.start();
						// Changing button image to pause button
						btnPlay.setImageResource(R.drawable.btn_pause);
					}
				}

			}
		});

		/**
		 * Forward button click event Forwards song specified seconds
		 * */
		btnForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// get current song position
				int currentPosition = mp.getCurrentPosition();
				// check if seekForward time is lesser than song duration
				if (currentPosition + seekForwardTime <= mp.getDuration()) {
					// forward song
					mp.seekTo(currentPosition + seekForwardTime);
				} else {
					// forward to end position
					mp.seekTo(mp.getDuration());
				}
			}
		});

		/**
		 * Backward button click event Backward song to specified seconds
		 * */
		btnBackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// get current song position
				int currentPosition = mp.getCurrentPosition();
				// check if seekBackward time is greater than 0 sec
				if (currentPosition - seekBackwardTime >= 0) {
					// backward song
					mp.seekTo(currentPosition - seekBackwardTime);
				} else {
					// backward to starting position
					mp.seekTo(0);
					// Unlike the offline version in onCreate, a step back to 0 here also restarts
					// the timer refresh.
					updateProgressBar();
				}
			}
		});

		/**
		 * Next button click event Plays next song by taking currentSongIndex +
		 * 1
		 * */
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Records the list position of the playing sora in nxte before the network
				// decision; as with the previous button, the position equals the key only for a
				// recitation without gaps.
				int cuu = 1;
				for (Sora sor : soras) {

					if (sor.getName(
							AndroidBuildingMusicPlayerActivity.this
									.getBaseContext())
							.equals(cusora)) {
						AndroidBuildingMusicPlayerActivity.nxte = cuu;
					}
					cuu++;
				}
        // Online next steps currentSongIndex by one, 114 wrapping to 1, stores it and streams it
        // through PalyMusicsp. setResult marks RESULT_OK for whatever started this activity.
        if (CheckNetwork.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this) )
        {


				// check if next song is there or not
				if (currentSongIndex < 114) {
					currentSongIndex += 1;
					// play next song
					StoreManager.setCurrentSora(currentSongIndex,
							AndroidBuildingMusicPlayerActivity.this);
					setResult(Activity.RESULT_OK);
					new PalyMusicsp().execute();
				} else {
					// play first song
					currentSongIndex = 1;
					StoreManager.setCurrentSora(currentSongIndex,
							AndroidBuildingMusicPlayerActivity.this);
					setResult(Activity.RESULT_OK);

					new PalyMusicsp().execute();

				}
        }
        else
        {
          // Offline next repeats the steps of the onCreate version: store the following key,
          // resolve it to a present sora, and play only a downloaded file.
          if (currentSongIndex < 114) {

            int cre = currentSongIndex + 1;
            StoreManager.setCurrentSora(cre,
                    AndroidBuildingMusicPlayerActivity.this);

            String cur = StoreManager
                    .getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
            creader = cur;
            String rtn = StoreManager
                    .getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

            Reciter r = Reciter.GetReciters(
                    AndroidBuildingMusicPlayerActivity.this).get(cur);
            Recitation rt = r.getRecitations().get(rtn);
            Sora sora = rt.getSoras().get(cre);
            if (sora == null) {
              SparseArray<Sora> soras = rt.getSoras();
              while ((sora = soras.get(cre, null)) == null) {
                cre = cre % 114 + 1;
              }

              StoreManager.setCurrentSora(cre,
                      AndroidBuildingMusicPlayerActivity.this);
              sora = rt.getSoras().get(cre);
            }

            String url = sora
                    .getUrl(AndroidBuildingMusicPlayerActivity.this
                            .getBaseContext());
            String[] temp = url.split("/");
            String filename = temp[temp.length - 1];
            File file = new File(Environment
                    .getExternalStorageDirectory()
                    + "/Quranex/"
                    + creader
                    + "/" + filename);
            if (!file.exists()) {
              AlertDialog alertbox = new AlertDialog.Builder(
                      AndroidBuildingMusicPlayerActivity.this)
                      .setTitle("خطأ اثناء تشغيل التلاوة")
                      .setMessage(
                              "لا يمكن الاستماع الى سورة  "
                                      + sora.getName(AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext())
                                      + "الرجاء التاكد من اتصالك بالانترنت")
                      .setPositiveButton(
                              "موافق",
                              new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface arg0,
                                        int arg1) {

                                  arg0.cancel();
                                }

                              }).show();
              Typeface typeface = Typeface
                      .createFromAsset(
                              AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext()
                                      .getAssets(),
                              "ge-dinarone.ttf");
              TextView tt = (TextView) alertbox
                      .findViewById(android.R.id.message);
              tt.setTypeface(typeface);
            } else
            // play next song
            {

              playSong(0);
              Toast.makeText(
                      getApplicationContext(),
                      "تشغيل السورة بوضع بدون انترنت",
                      Toast.LENGTH_SHORT).show();
            }
          } else {
            // play first song
            currentSongIndex = 1;
            int currentSora = AndroidBuildingMusicPlayerActivity.currentSongIndex;
            StoreManager.setCurrentSora(
                    AndroidBuildingMusicPlayerActivity.currentSongIndex,
                    AndroidBuildingMusicPlayerActivity.this);
            String cur = StoreManager
                    .getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
            creader = cur;
            String rtn = StoreManager
                    .getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

            Reciter r = Reciter.GetReciters(
                    AndroidBuildingMusicPlayerActivity.this).get(cur);
            Recitation rt = r.getRecitations().get(rtn);
            Sora sora = rt.getSoras().get(currentSora);
            if (sora == null) {
              SparseArray<Sora> soras = rt.getSoras();
              while ((sora = soras.get(currentSora, null)) == null) {
                currentSora = currentSora % 114 + 1;
              }

              StoreManager.setCurrentSora(currentSora,
                      AndroidBuildingMusicPlayerActivity.this);
              sora = rt.getSoras().get(currentSora);
            }
            String url = sora
                    .getUrl(AndroidBuildingMusicPlayerActivity.this
                            .getBaseContext());
            String[] temp = url.split("/");
            String filename = temp[temp.length - 1];
            File file = new File(Environment
                    .getExternalStorageDirectory()
                    + "/Quranex/"
                    + creader
                    + "/" + filename);
            if (!file.exists()) {
              AlertDialog alertbox = new AlertDialog.Builder(
                      AndroidBuildingMusicPlayerActivity.this)
                      .setTitle("خطأ اثناء تشغيل التلاوة")
                      .setMessage(
                              "لا يمكن الاستماع الى سورة  "
                                      + sora.getName(AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext())
                                      + "الرجاء التاكد من اتصالك بالانترنت")
                      .setPositiveButton(
                              "موافق",
                              new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface arg0,
                                        int arg1) {

                                  arg0.cancel();
                                }

                              }).show();
              Typeface typeface = Typeface
                      .createFromAsset(
                              AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext()
                                      .getAssets(),
                              "ge-dinarone.ttf");
              TextView tt = (TextView) alertbox
                      .findViewById(android.R.id.message);
              tt.setTypeface(typeface);
            } else {

              // Wrapping to sora 1 offline goes through PalyMusic, which calls initView again and
              // so rebinds every button.
              new PalyMusic().execute();
              Toast.makeText(
                      getApplicationContext(),
                      "تشغيل السورة بوضع بدون انترنت",
                      Toast.LENGTH_SHORT).show();
            }
          }
        }
			}
		});

		/**
		 * Back button click event Plays previous song by currentSongIndex - 1
		 * */
		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// find the index of the sora now playing
				int cuu = 1;
				for (Sora sor : soras) {

					if (sor.getName(
							AndroidBuildingMusicPlayerActivity.this
									.getBaseContext())
							.equals(cusora)) {
						currentSongIndex = cuu;
					}
					cuu++;
				}
        // Online, previous steps back by one from any position above 1. At 1 it jumps to 114.
        if (CheckNetwork.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this)) {
				if (currentSongIndex > 1) {
					currentSongIndex = currentSongIndex - 1;

					StoreManager.setCurrentSora(currentSongIndex,
							AndroidBuildingMusicPlayerActivity.this);
					setResult(Activity.RESULT_OK);
					new PalyMusicsp().execute();
				} else {
					// play last song
					currentSongIndex = 114;
					StoreManager.setCurrentSora(currentSongIndex,
							AndroidBuildingMusicPlayerActivity.this);
					setResult(Activity.RESULT_OK);
					new PalyMusicsp().execute();
				}
        }
        else{
          // Offline previous stores currentSongIndex minus 1 and plays it with playSong if
          // downloaded; from 1 it goes to 114 and plays through PalyMusic.
          if (currentSongIndex > 1) {
            int cre = currentSongIndex - 1;
            StoreManager.setCurrentSora(cre,
                    AndroidBuildingMusicPlayerActivity.this);
            String cur = StoreManager
                    .getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
            creader = cur;
            String rtn = StoreManager
                    .getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

            Reciter r = Reciter.GetReciters(
                    AndroidBuildingMusicPlayerActivity.this).get(cur);
            Recitation rt = r.getRecitations().get(rtn);
            Sora sora = rt.getSoras().get(cre);
            if (sora == null) {
              SparseArray<Sora> soras = rt.getSoras();
              while ((sora = soras.get(cre, null)) == null) {
                cre = cre % 114 + 1;
              }

              StoreManager.setCurrentSora(cre,
                      AndroidBuildingMusicPlayerActivity.this);
              sora = rt.getSoras().get(cre);
            }

            String url = sora
                    .getUrl(AndroidBuildingMusicPlayerActivity.this
                            .getBaseContext());
            String[] temp = url.split("/");
            String filename = temp[temp.length - 1];
            File file = new File(Environment
                    .getExternalStorageDirectory()
                    + "/Quranex/"
                    + creader
                    + "/" + filename);
            if (!file.exists()) {
              AlertDialog alertbox = new AlertDialog.Builder(
                      AndroidBuildingMusicPlayerActivity.this)
                      .setTitle("خطأ اثناء تشغيل التلاوة")
                      .setMessage(
                              "لا يمكن الاستماع الى سورة  "
                                      + sora.getName(AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext())
                                      + "الرجاء التاكد من اتصالك بالانترنت")
                      .setPositiveButton(
                              "موافق",
                              new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface arg0,
                                        int arg1) {

                                  arg0.cancel();
                                }

                              }).show();
              Typeface typeface = Typeface
                      .createFromAsset(
                              AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext()
                                      .getAssets(),
                              "ge-dinarone.ttf");
              TextView tt = (TextView) alertbox
                      .findViewById(android.R.id.message);
              tt.setTypeface(typeface);
            } else
            // play previous song
            {

              playSong(0);
              Toast.makeText(
                      getApplicationContext(),
                      "تشغيل السورة بوضع بدون انترنت",
                      Toast.LENGTH_SHORT).show();
            }
          } else {
            currentSongIndex = 114;
            int currentSora = AndroidBuildingMusicPlayerActivity.currentSongIndex;
            StoreManager.setCurrentSora(
                    AndroidBuildingMusicPlayerActivity.currentSongIndex,
                    AndroidBuildingMusicPlayerActivity.this);
            String cur = StoreManager
                    .getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
            creader = cur;
            String rtn = StoreManager
                    .getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

            Reciter r = Reciter.GetReciters(
                    AndroidBuildingMusicPlayerActivity.this).get(cur);
            Recitation rt = r.getRecitations().get(rtn);
            Sora sora = rt.getSoras().get(currentSora);
            if (sora == null) {
              SparseArray<Sora> soras = rt.getSoras();
              while ((sora = soras.get(currentSora, null)) == null) {
                currentSora = currentSora % 114 + 1;
              }

              StoreManager.setCurrentSora(currentSora,
                      AndroidBuildingMusicPlayerActivity.this);
              sora = rt.getSoras().get(currentSora);
            }
            String url = sora
                    .getUrl(AndroidBuildingMusicPlayerActivity.this
                            .getBaseContext());
            String[] temp = url.split("/");
            String filename = temp[temp.length - 1];
            File file = new File(Environment
                    .getExternalStorageDirectory()
                    + "/Quranex/"
                    + creader
                    + "/" + filename);
            if (!file.exists()) {
              AlertDialog alertbox = new AlertDialog.Builder(
                      AndroidBuildingMusicPlayerActivity.this)
                      .setTitle("خطأ اثناء تشغيل التلاوة")
                      .setMessage(
                              "لا يمكن الاستماع الى سورة  "
                                      + sora.getName(AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext())
                                      + "الرجاء التاكد من اتصالك بالانترنت")
                      .setPositiveButton(
                              "موافق",
                              new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface arg0,
                                        int arg1) {

                                  arg0.cancel();
                                }

                              }).show();
              Typeface typeface = Typeface
                      .createFromAsset(
                              AndroidBuildingMusicPlayerActivity.this
                                      .getBaseContext()
                                      .getAssets(),
                              "ge-dinarone.ttf");
              TextView tt = (TextView) alertbox
                      .findViewById(android.R.id.message);
              tt.setTypeface(typeface);
            } else {

              new PalyMusic().execute();
              Toast.makeText(
                      getApplicationContext(),
                      "تشغيل السورة بوضع بدون انترنت",
                      Toast.LENGTH_SHORT).show();
            }
          }
        }



			}
		});

		/**
		 * Button Click event for More button; offers the download actions
		 * */
		btnmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
        // The download menu needs a connection; offline only a short toast appears.
        if (CheckNetwork.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this))
        {




				final AlertDialog.Builder ab = new AlertDialog.Builder(
						AndroidBuildingMusicPlayerActivity.this);
				ab.setTitle("اختر العملية التي تريد القيام بها");
				// The three item labels come from string resources; what each position does is
				// fixed by the switch below: 0 the current sora, 1 the soralistdo list, 2
				// DownloadSoraListActivity.
				ab.setItems(new String[] { getString(R.string.ds),
						getString(R.string.dss), getString(R.string.dm) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								switch (arg1) {
								case 0:
									// The positive button only closes this confirmation; the
									// negative one starts the download.
									new AlertDialog.Builder(
											AndroidBuildingMusicPlayerActivity.this)
											.setTitle("تاكيد التحميل")
											.setMessage(
													"هل تريد تحميل سورة "
															+ cusora + "?")
											.setPositiveButton(
													"الغاء",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															arg0.cancel();

														}

													})
											.setNegativeButton(
													"موافق",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// isdownload turns true as soon as the user
															// confirms, before the file check below may set it
															// back to false.
															isdownload = true;
															int currentSora = StoreManager
																	.getCurrentSora(AndroidBuildingMusicPlayerActivity.this);

															String cur = StoreManager
																	.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
															String rtn = StoreManager
																	.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

															Reciter r = Reciter
																	.GetReciters(
																			AndroidBuildingMusicPlayerActivity.this)
																	.get(cur);
															Recitation rt = r
																	.getRecitations()
																	.get(rtn);
															// The stored key is used as it is here, without the
															// wrap to a present key that playback applies.
															Sora sora = rt
																	.getSoras()
																	.get(currentSora);
															// getBaseUrl, not getUrl, supplies the filename
															// checked here, and the path uses creader as last
															// set elsewhere.
															final String url = sora
																	.getBaseUrl();
															String[] temp = url
																	.split("/");
															String filename = temp[temp.length - 1];
															final File file = new File(
																	Environment
																			.getExternalStorageDirectory()
																			+ "/Quranex/"
																			+ creader
																			+ "/"
																			+ filename);
															// A missing file starts DownloadService with op 2,
															// the URL, the sora's filename and a display name of
															// reciter, recitation and sora names joined by
															// spaces.
															if (!file.exists()) {
																Intent i = new Intent(
																		AndroidBuildingMusicPlayerActivity.this,
																		DownloadService.class);
																i.putExtra(
																		"op", 2);
																i.putExtra(
																		"url",
																		sora.getBaseUrl());
																i.putExtra(
																		"filename",
																		sora.getFilename());
																i.putExtra(
																		"name",
																		r.getName(AndroidBuildingMusicPlayerActivity.this)
																				+ " "
																				+ rt.getName(AndroidBuildingMusicPlayerActivity.this)
																				+ " "
																				+ sora.getName(AndroidBuildingMusicPlayerActivity.this));
																startService(i);
															} else {
																// Already on disk: isdownload drops back to false
																// and a second dialog offers deletion, carried out
																// by its negative button.
																isdownload = false;
																new AlertDialog.Builder(
																		AndroidBuildingMusicPlayerActivity.this)
																		.setTitle(
																				"السورة محملة")
																		.setMessage(
																				"هذه السورة محملة هل تريد حذفها؟")
																		.setPositiveButton(
																				"الغاء",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface arg0,
																							int arg1) {
																						arg0.cancel();

																					}

																				})
																		.setNegativeButton(
																				"موافق",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface arg0,
																							int arg1) {
																						// Once the file is gone, playSong streams this sora
																						// from its URL again.
																						file.delete();

																					}

																				})
																		.show();
															}
														}

													}).show();
									break;
								// This list is started for result 100, so a result code of 100
								// from it reaches the playback code in onActivityResult.
								case 1: {
									isdownload = true;
									Intent i = new Intent(
											getApplicationContext(),
											soralistdo.class);
									startActivityForResult(i, 100);
									break;
								}
								case 2: {
									isdownload = true;
									Intent i = new Intent(
											AndroidBuildingMusicPlayerActivity.this,
											DownloadSoraListActivity.class);
									startActivity(i);
									break;
								}
								}

							}

						});

				ab.create().show();
				
				 } else 
				    {
				      Toast.makeText(getApplicationContext(), "تحميل السور متوفر فقط في حالة وجود الانترنت",
				          Toast.LENGTH_SHORT).show();
				    }
			}});

		/**
		 * Button Click event for Repeat button Enables repeat flag to true
		 * */
		btnRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "ايقاف تكرير تلقائي",
							Toast.LENGTH_SHORT).show();
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				} else {
					// make repeat to true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تكرار تلقائي للسورة",
							Toast.LENGTH_SHORT).show();
					// make shuffle to false
					isShuffle = false;
					btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				}

			}
		});

		/**
		 * Button Click event for Shuffle button Enables shuffle flag to true
		 * */
		btnShuffle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isShuffle) {
					isShuffle = false;
					Toast.makeText(getApplicationContext(), "ايقاف تكرير عشوائي ",
							Toast.LENGTH_SHORT).show();
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				} else {
					// make shuffle to true
					isShuffle = true;
					Toast.makeText(getApplicationContext(), "تكرار عشوائي للسور",
							Toast.LENGTH_SHORT).show();
					// make repeat to false
					isRepeat = false;
					btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				}
			}
		});

		/**
		 * Button Click event for Play list click event Launches list activity
		 * which displays list of songs
		 * */
		btnPlaylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),
						SoraListActivity.class);
				startActivityForResult(i, 100);

			}
		});

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Leaving by the home key posts an ongoing notification with the reciter's name and the
		// playing sora's name; onResume cancels it again.
		int currentSora = StoreManager
				.getCurrentSora(AndroidBuildingMusicPlayerActivity.this);
		String cur = StoreManager
				.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
		creader = cur;
		String rtn = StoreManager
				.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
		Reciter r = Reciter.GetReciters(AndroidBuildingMusicPlayerActivity.this)
				.get(cur);
		Recitation rt = r.getRecitations().get(rtn);
		Sora sora = rt.getSoras().get(currentSora);
		NotificationCompat.Builder br = new NotificationCompat.Builder(this);
		br.setContentTitle(r.getName(this));
		br.setContentText(cusora);
		br.setSmallIcon(R.drawable.s_im);
		// An ongoing notification cannot be swiped away, so it stays until cancelled.
		br.setOngoing(true);
		// Tapping it opens NotificationDummyActivity; FLAG_UPDATE_CURRENT keeps a single
		// PendingIntent for request 0 and updates its extras.
		Intent intent = new Intent(this, NotificationDummyActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		br.setContentIntent(contentIntent);
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling the fixed id before posting it again keeps only one such notification.
		mNotifyManager.cancel(101525);
		mNotifyManager.notify(101525, br.build());

	}

	@Override
	protected void onResume() {
		// Online, only the ad listener is refreshed here; offline, the stored sora is replayed
		// from its file on each resume.
		if (CheckNetwork.isInternetAvailable(this)) {

			// adView is created in onCreate's online branch and by the loop below, so it is still
			// null when the activity was created offline. A new listener replaces the previous one
			// on every resume.
			if (adView != null)
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();

					// The first loaded ad starts a loop that, every 200000 ms (200 s), posts a custom
					// toast to the main thread. Views may only be touched there. Later loads, such
					// as banner refreshes, find it running.
					if (toastLoop != null) {
						return;
					}
					final Handler mHandler = new Handler();
					Thread tt = new Thread(new Runnable() {

						@Override
						public void run() {
							while (toastLoop == Thread.currentThread()) {
								try {
									Thread.sleep(200000);
									mHandler.post(new Runnable() {
										@Override
										public void run() {

											if (CheckNetwork
													.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this)) {
												// The toast uses the custom toast_layout with its
												// text in the dinarone font, centred vertically and
												// shown for the long duration, and only while the
												// network check passes.
												LayoutInflater inflater = getLayoutInflater();
												View layout = inflater
														.inflate(
																R.layout.toast_layout,
																(ViewGroup) findViewById(R.id.custom_toast_layout));

												// set a message
												TextView text = (TextView) layout
														.findViewById(R.id.textToShow);
												text.setText("يمكنك اخفاء الاعلان بالضغط عبى visit us في الطرف اليميني للاعلان");
												Typeface typeface = Typeface
														.createFromAsset(
																AndroidBuildingMusicPlayerActivity.this
																		.getBaseContext()
																		.getAssets(),
																"ge-dinarone.ttf");
												text.setTypeface(typeface);

												// Toast...
												Toast toast = new Toast(
														getApplicationContext());
												toast.setGravity(
														Gravity.CENTER_VERTICAL,
														0, 0);
												toast.setDuration(Toast.LENGTH_LONG);
												toast.setView(layout);
												toast.show();
											}

										}
									});

								}

								catch (Exception ex) {
									continue;
								}
							}

						}
					});
					tt.setDaemon(true);
					toastLoop = tt;
					tt.start();

				}

				@Override
				public void onAdOpened() {

				}

				// A closed ad hides the banner view that adView currently holds.
				@Override
				public void onAdClosed() {
					adView.setVisibility(View.GONE);
					super.onAdClosed();
				}

			});
		} else {
			// Offline resume repeats the startup lookup: stored key, wrap to a present key, store
			// it back, then check for the local file.
			int currentSora = StoreManager
					.getCurrentSora(AndroidBuildingMusicPlayerActivity.this);
			nxte = currentSora;

			String cur = StoreManager
					.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
			creader = cur;
			String rtn = StoreManager
					.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

			Reciter rf = Reciter.GetReciters(
					AndroidBuildingMusicPlayerActivity.this).get(cur);
			Recitation rt = rf.getRecitations().get(rtn);
			Sora sora = rt.getSoras().get(currentSora);
			if (sora == null) {
				SparseArray<Sora> soras = rt.getSoras();
				while ((sora = soras.get(currentSora, null)) == null) {
					currentSora = currentSora % 114 + 1;
				}

				StoreManager
						.setCurrentSora(
								currentSora,
								AndroidBuildingMusicPlayerActivity.this);
				sora = rt.getSoras().get(currentSora);
			}
			String[] temp = sora
					.getUrl(AndroidBuildingMusicPlayerActivity.this.getBaseContext()).split("/");
			String filename = temp[temp.length - 1];
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Quranex/" + creader + "/" + filename);
			if (!file.exists()) {
				AlertDialog alertbox = new AlertDialog.Builder(this)
						.setTitle("خطأ في التشغيل")
						.setMessage(
								"لا يمكن الاستماع الى سورة"
										+ sora.getName(AndroidBuildingMusicPlayerActivity.this
												.getBaseContext())
										+ "الرجاء التحقق من الانترنت او تحميل السورة لسماعها بدون الانترنت")
						.setPositiveButton("موافق",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										arg0.cancel();
									}

								}).show();
				Typeface typeface = Typeface.createFromAsset(
						AndroidBuildingMusicPlayerActivity.this.getBaseContext()
								.getAssets(), "ge-dinarone.ttf");
				TextView tt = (TextView) alertbox
						.findViewById(android.R.id.message);
				tt.setTypeface(typeface);
			} else {
				// PalyMusic releases and recreates the player, so an offline resume restarts the
				// stored sora at its stored position instead of continuing the previous player.
				new PalyMusic().execute();
			}
		}
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, including the ongoing one from
		// onUserLeaveHint.
		notificationManager.cancelAll();
		// Started on the first resume. Every 260000 ms (4 min 20 s) it posts to the main thread,
		// which builds a new banner at the bottom of main_container whenever the network check
		// passes. Any exception in the loop is swallowed; the loop ends once onDestroy clears
		// bannerLoop.
		if (bannerLoop != null) {
			return;
		}
		final Thread tj = new Thread(new Runnable() {

			@Override
			public void run() {
				while (bannerLoop == Thread.currentThread()) {
					try {
						Thread.sleep(260000);
						mHandler.post(new Runnable() {
							@Override
							public void run() {

                if (CheckNetwork.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this)) {


							// Each pass makes another AdView, adds it to main_container at the
							// bottom-left and points adView at it.
							adView = new AdView(AndroidBuildingMusicPlayerActivity.this);
							adView.setAdSize(AdSize.BANNER);
							adView.setAdUnitId(AD_UNIT_ID);

							// Add the AdView to the view hierarchy.
							RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_container);
							rl.addView(adView);

							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							adView.setLayoutParams(lp);

							// Create an ad request.
							AdRequest adRequest = new AdRequest.Builder()

							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

							// Start loading the ad in the background.
							adView.loadAd(adRequest);
							adView.setVisibility(View.VISIBLE);
                  }

              }
            });

          }

        catch (Exception ex) {
          continue;
         }
        }

      }
    });
		tj.setDaemon(true);
		bannerLoop = tj;
		tj.start();
	}

	@Override
	public void onPause() {
		// Pauses the banner held in adView while the activity is hidden; adView is null when the
		// activity started offline and no banner has been added yet.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		// The action bar menu comes from mmenu; its share, exite and Download items are handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.mmenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The exite item leads to the exit confirmation and the Download item to the download
		// actions. Download falls through to default, which only breaks.
		switch (item.getItemId()) {
		case R.id.share:
			// Offers the sharing_string text to any app that accepts plain text, through a
			// chooser.
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_string));

			startActivity(Intent.createChooser(share, "Share Via"));
			break;
		case R.id.exite:
			// Both exit dialogs act the same and differ only in the message, which warns about
			// running downloads when isdownload is true.
			if (isdownload) {
				final AlertDialog alertbox = new AlertDialog.Builder(this)
						.setTitle("تأكيد الخروج")
						.setMessage(
								"يوجد عمليات تحميل جارية ان خروجك من التطبيق سيؤدي الى ايقافها")
						.setPositiveButton("الغاء",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										arg0.cancel();
									}

								})
						.setNegativeButton("خروج",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										mNotifyManager.cancelAll();
										// Position and sora are saved before System.exit ends the
										// process, so the next start resumes here through
										// playSong.
										StoreManager.setCurrentPosition(
												mp.getCurrentPosition(),
												AndroidBuildingMusicPlayerActivity.this);
										StoreManager
												.setCurrentSora(
														currentSongIndex,
														AndroidBuildingMusicPlayerActivity.this);
										System.exit(0);

									}

								}).show();
				Typeface typeface = Typeface.createFromAsset(getBaseContext()
						.getAssets(), "ge-dinarone.ttf");

				TextView tv = (TextView) alertbox
						.findViewById(android.R.id.message);

				tv.setTypeface(typeface);
			} else {
				final AlertDialog alertbox = new AlertDialog.Builder(this)
						.setTitle("تأكيد الخروج")
						.setMessage("هل تريد الخروج من التطبيق")
						.setPositiveButton("الغاء",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										arg0.cancel();
									}

								})
						.setNegativeButton("خروج",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										mNotifyManager.cancelAll();
										StoreManager.setCurrentPosition(
												mp.getCurrentPosition(),
												AndroidBuildingMusicPlayerActivity.this);
										StoreManager
												.setCurrentSora(
														currentSongIndex,
														AndroidBuildingMusicPlayerActivity.this);
										System.exit(0);

									}

								}).show();
				Typeface typeface = Typeface.createFromAsset(getBaseContext()
						.getAssets(), "ge-dinarone.ttf");

				TextView tv = (TextView) alertbox
						.findViewById(android.R.id.message);

				tv.setTypeface(typeface);
			}
			break;
		case R.id.Download:
			// Same download menu as the more button bound in initView.
			if (CheckNetwork.isInternetAvailable(this))
      {
        final AlertDialog.Builder ab = new AlertDialog.Builder(
						AndroidBuildingMusicPlayerActivity.this);
				ab.setTitle("اختر العملية التي تريد القيام بها ");
				ab.setItems(new String[] { getString(R.string.ds),
						getString(R.string.dss), getString(R.string.dm) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									new AlertDialog.Builder(
											AndroidBuildingMusicPlayerActivity.this)
											.setTitle("تاكيد التحميل")
											.setMessage(
													"هل تريد تحميل سورة "
															+ cusora + "?")
											.setPositiveButton(
													"الغاء",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															arg0.cancel();

														}

													})
											.setNegativeButton(
													"موافق",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															isdownload = true;
															int currentSora = StoreManager
																	.getCurrentSora(AndroidBuildingMusicPlayerActivity.this);

															String cur = StoreManager
																	.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
															String rtn = StoreManager
																	.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);

															Reciter r = Reciter
																	.GetReciters(
																			AndroidBuildingMusicPlayerActivity.this)
																	.get(cur);
															Recitation rt = r
																	.getRecitations()
																	.get(rtn);
															Sora sora = rt
																	.getSoras()
																	.get(currentSora);
															final String url = sora
																	.getBaseUrl();
															String[] temp = url
																	.split("/");
															String filename = temp[temp.length - 1];
															final File file = new File(
																	Environment
																			.getExternalStorageDirectory()
																			+ "/Quranex/"
																			+ creader
																			+ "/"
																			+ filename);
															if (!file.exists()) {
																Intent i = new Intent(
																		AndroidBuildingMusicPlayerActivity.this,
																		DownloadService.class);
																i.putExtra(
																		"op", 2);
																i.putExtra(
																		"url",
																		sora.getBaseUrl());
																i.putExtra(
																		"filename",
																		sora.getFilename());
																i.putExtra(
																		"name",
																		r.getName(AndroidBuildingMusicPlayerActivity.this)
																				+ " "
																				+ rt.getName(AndroidBuildingMusicPlayerActivity.this)
																				+ " "
																				+ sora.getName(AndroidBuildingMusicPlayerActivity.this));

																startService(i);
															} else {
																isdownload = false;
																new AlertDialog.Builder(
																		AndroidBuildingMusicPlayerActivity.this)
																		.setTitle(
																				"السورة محملة")
																		.setMessage(
																				"هذه السورة محملة هل تريد حذفها؟")
																		.setPositiveButton(
																				"الغاء",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface arg0,
																							int arg1) {
																						arg0.cancel();

																					}

																				})
																		.setNegativeButton(
																				"موافق",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface arg0,
																							int arg1) {
																						file.delete();

																					}

																				})
																		.show();
															}
														}

													}).show();
									break;
								case 1: {
									isdownload = true;
									Intent i = new Intent(
											getApplicationContext(),
											soralistdo.class);
									startActivityForResult(i, 100);
									break;
								}
								case 2: {
									isdownload = true;
									Intent i = new Intent(
											AndroidBuildingMusicPlayerActivity.this,
											DownloadSoraListActivity.class);
									startActivity(i);
									break;
								}
								}

							}

						});

				ab.create().show();

			} else {
				Toast.makeText(getApplicationContext(),
						"تحميل السور يحتاج الى وجود الانترنت", Toast.LENGTH_SHORT)
						.show();
			}

		default:
			break;
		}
		// Every item is reported as handled, including ids the switch does not match.
		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed here and opens the exit confirmation instead of leaving the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByBackKey();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Exit confirmation: the positive button closes the dialog; the negative one clears
	 * notifications, saves the position and sora, and ends the process.
	 */
	protected void exitByBackKey() {

		if (isdownload) {
			final AlertDialog alertbox = new AlertDialog.Builder(this)
					.setTitle("تأكيد الخروج")
					.setMessage(
							"يوجد عمليات تحميل جارية ان خروجك من التطبيق سيؤدي الى ايقافها")
					.setPositiveButton("الغاء",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									arg0.cancel();
								}

							})
					.setNegativeButton("خروج",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									mNotifyManager.cancelAll();
									StoreManager.setCurrentPosition(mp
											.getCurrentPosition(),
											AndroidBuildingMusicPlayerActivity.this);
									StoreManager.setCurrentSora(currentSongIndex,
											AndroidBuildingMusicPlayerActivity.this);
									System.exit(0);

								}

							}).show();
			Typeface typeface = Typeface.createFromAsset(getBaseContext()
					.getAssets(), "ge-dinarone.ttf");

			TextView tv = (TextView) alertbox
					.findViewById(android.R.id.message);

			tv.setTypeface(typeface);
		} else

		{
			final AlertDialog alertbox = new AlertDialog.Builder(this)
					.setTitle("تأكيد الخروج")
					.setMessage("هل تريد الخروج من التطبيق")
					.setPositiveButton("الغاء",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									arg0.cancel();
								}

							})
					.setNegativeButton("خروج",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									mNotifyManager.cancelAll();
									StoreManager.setCurrentPosition(mp
											.getCurrentPosition(),
											AndroidBuildingMusicPlayerActivity.this);
									StoreManager.setCurrentSora(currentSongIndex,
											AndroidBuildingMusicPlayerActivity.this);
									System.exit(0);

								}

							}).show();
			Typeface typeface = Typeface.createFromAsset(getBaseContext()
					.getAssets(), "ge-dinarone.ttf");

			TextView tv = (TextView) alertbox
					.findViewById(android.R.id.message);

			tv.setTypeface(typeface);

		}

	}
 
	@Override
	public void onBackPressed() {

		 // Moves the whole task to the background without finishing the activity, so the player
		 // and its state are kept.
		 moveTaskToBack(true);
	
 
	}
}
