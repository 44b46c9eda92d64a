package com.dravivik.alijaber;

import android.view.View;
import android.widget.ListView;

/** The sora list for "download and play": the chosen sora's download starts and it is returned. */
public class soralistdo extends DownloadSoraListActivity {

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		download(position);
		select(position);
	}
}
