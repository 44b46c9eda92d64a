package com.dravivik.alijaber;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.aiapps.quran.model.Sora;

/** The sora list for downloads: each choice starts that sora's download; the list stays open. */
public class DownloadSoraListActivity extends SoraListActivity {

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		download(position);
	}

	/** Starts the download as the player's "ds" action does. */
	protected void download(int position) {
		Sora sora = soras.valueAt(position);
		Intent i = new Intent(this, DownloadService.class);
		i.putExtra("op", 2);
		i.putExtra("url", sora.getBaseUrl());
		i.putExtra("filename", sora.getFilename());
		i.putExtra("name", reciter.getName(this) + " " + recitation.getName(this) + " "
				+ sora.getName(this));
		startService(i);
	}
}
