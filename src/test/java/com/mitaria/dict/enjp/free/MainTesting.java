package com.mitaria.dict.enjp.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.mitaria.dict.db.DatabasePaths;
import com.mitaria.words.WordEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts Main as the app does after its first run, and drives its search. */
class MainTesting {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Any value that is not a Boolean or an Integer is cast to String, so another type throws
	 * ClassCastException. commit() writes at once, so the next launch reads the value.
	 */
	static void setPrefs(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context()).edit();
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer) editor.putInt(key, (Integer) value);
		else editor.putString(key, (String) value);
		editor.commit();
	}

	/** Launches Main with the EULA already accepted; the speech data check is taken off the queue. */
	static ActivityController<Main> launchMain() {
		setPrefs("isFirstRun", false);
		return launch();
	}

	static ActivityController<Main> launch() {
		// This runs on every launch, and a directory that already exists is left as it is.
		new File(DatabasePaths.databaseDir).mkdirs();
		// Searches run at once, their results shown when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Main starts the speech data check during setup. Taking it here leaves the
		// started-activity queue to the test, and any other first activity fails the launch.
		Intent check = shadowOf(controller.get()).getNextStartedActivity();
		if (!"android.speech.tts.engine.CHECK_TTS_DATA".equals(check.getAction())) throw new AssertionError(check);
		return controller;
	}

	static ActivityController<Main> restart(ActivityController<Main> controller) {
		// The old activity is fully destroyed before a new one is built on the same preferences
		// and files.
		controller.pause().stop().destroy();
		return launch();
	}

	static void search(Main main, String word) {
		((AutoCompleteTextView) main.findViewById(R.id.edit_text_search)).setText(word);
		main.findViewById(R.id.btn_search).performClick();
		// Idling delivers the posted results, so the list is filled before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The listed entries as "word=translation" (star set: "*word=translation"). */
	static List<String> listed(Main main) {
		ListAdapter adapter = main.getListAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			WordEntry entry = (WordEntry) adapter.getItem(i);
			rows.add((entry.isFavorite() ? "*" : "") + entry.getWord() + "=" + entry.getTranslation());
		}
		return rows;
	}
}
