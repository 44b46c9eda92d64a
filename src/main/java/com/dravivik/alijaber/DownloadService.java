package com.dravivik.alijaber;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads soras, one after another. op 2 saves "url" as Quranex/creader/filename on external
 * storage, where the player looks for it, with a notification titled "name" that shows the
 * progress and the outcome.
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.getIntExtra("op", 0) != 2) {
			return;
		}
		String url = intent.getStringExtra("url");
		int id = url.hashCode();
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder br = new NotificationCompat.Builder(this);
		br.setContentTitle(intent.getStringExtra("name"));
		br.setContentText("جاري التحميل");
		br.setSmallIcon(R.drawable.s_im);
		br.setProgress(100, 0, true);
		mNotifyManager.notify(id, br.build());

		File folder = new File(Environment.getExternalStorageDirectory()
				+ "/Quranex/" + AndroidBuildingMusicPlayerActivity.creader);
		File file = new File(folder, intent.getStringExtra("filename"));
		// Written under another name first: the player takes any file under the sora's name for a
		// finished download.
		File part = new File(folder, file.getName() + ".part");
		try {
			folder.mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			long length = connection.getContentLength();
			long done = 0;
			int shown = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					if (length > 0 && done * 100 / length > shown) {
						shown = (int) (done * 100 / length);
						br.setProgress(100, shown, false);
						mNotifyManager.notify(id, br.build());
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if ((length >= 0 && done != length) || !part.renameTo(file)) {
				throw new IOException("cut at " + done + " of " + length);
			}
			br.setContentText("تم التحميل");
		} catch (IOException e) {
			part.delete();
			br.setContentText("فشل التحميل");
		}
		br.setProgress(0, 0, false);
		mNotifyManager.notify(id, br.build());
	}

	/** Runs once the queue is empty: no download is left. */
	@Override
	public void onDestroy() {
		AndroidBuildingMusicPlayerActivity.isdownload = false;
		super.onDestroy();
	}
}
