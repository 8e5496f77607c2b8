package com.mitaria.main;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class LaunchActivity extends ListActivity {
	private static int launchCounter = 0;

	/**
	 * Default shared preferences of the application.
	 */
	protected SharedPreferences prefs;

	protected int execCount = 0;
	
	/**
	 * Time stored when the activity was last destroyed.
	 */
	private long lastInterstitialTime = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		// Defaults to now on first launch, so a missing stored time reads as zero elapsed.
		lastInterstitialTime = prefs.getLong("mLastInterstitialTime",
				System.currentTimeMillis());

		// Increment app execution count and save it.
		execCount = prefs.getInt("num_execs", 0);
		// The count persists across launches; the first launch stores 1.
		execCount++;
		editor.putInt("num_execs", execCount);
		editor.commit();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// Store the current time for the next launch.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			// Only written when onCreate got far enough to set prefs, so the next launch reads
			// this time.
			editor.putLong("mLastInterstitialTime", System.currentTimeMillis());
			editor.commit();
		}

		super.onDestroy();
	}
}
