/*
 * Builds the sora list from the reader and recitation that StoreManager reports as current, and
 * turns a tapped row back into a sora number. The three protected fields are filled in onCreate
 * and read again by select and by the download subclasses, so those subclasses must not use them
 * before onCreate has run.
 */
package com.dravivik.alijaber;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.aiapps.quran.model.Recitation;
import net.aiapps.quran.model.Reciter;
import net.aiapps.quran.model.Sora;
import net.aiapps.quran.model.StoreManager;

/**
 * Lists the soras of the current reader and recitation. Choosing one stores it and returns its
 * number as "songIndex" with result 100.
 */
public class SoraListActivity extends ListActivity {

	protected Reciter reciter;
	protected Recitation recitation;
	protected SparseArray<Sora> soras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both lookups parse the reciters resource again, since StoreManager and GetReciters keep
		// nothing between calls.
		reciter = Reciter.GetReciters(this).get(StoreManager.getCurrentReader(this));
		recitation = reciter.getRecitations().get(StoreManager.getCurrentRecitation(this));
		soras = recitation.getSoras();
		List<String> names = new ArrayList<String>();
		for (Sora sora : AndroidBuildingMusicPlayerActivity.asList(soras)) {
			names.add(sora.getName(this));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		select(position);
	}

	protected void select(int position) {
		// A row position becomes a sora number through keyAt. Recitation keys its soras 1 to
		// count, so position 4 gives sora 5, which is المائدة in the tests.
		int songIndex = soras.keyAt(position);
		// The choice is stored as well as returned, so a player that reads StoreManager gets the
		// same sora.
		StoreManager.setCurrentSora(songIndex, this);
		Intent in = new Intent();
		in.putExtra("songIndex", songIndex);
		setResult(100, in);
		finish();
	}
}
