package com.dravivik.alijaber;

import android.app.Activity;
import android.os.Bundle;

/**
 * The target of the player's ongoing notification. It finishes at once, so the task comes back
 * to the front with the player as it was.
 */
public class NotificationDummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
