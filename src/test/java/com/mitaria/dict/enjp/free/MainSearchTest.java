/*
 * Tests how Main searches the dictionary: word-start, exact and substring matching, the search
 * direction set by the flags, the clear button, sharing a row, results across rotation, and the
 * copy of the database file into DatabasePaths.databaseDir. Results are read through listed as
 * "word=translation" strings in the order shown. pressEnter submits the term through the Enter key
 * rather than through search.
 */
package com.mitaria.dict.enjp.free;

import static com.mitaria.dict.enjp.free.MainTesting.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.mitaria.dict.db.DatabasePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainSearchTest {
	private static void pressEnter(Main main, String word) {
		AutoCompleteTextView field = main.findViewById(R.id.edit_text_search);
		field.setText(word);
		// Only the key-down is sent, and the looper is then drained so the search's posted work
		// has run.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchListsWordStartMatchesEnglishFirst() {
		Main main = launchMain().get();
		search(main, "Ban");
		// Matching ignores case, so "Ban" finds both bank rows, listed with the English side
		// first.
		assertEquals(asList("bank (money)=銀行", "bank (river)=土手"), listed(main));

		// Enter on an empty field leaves the last results listed.
		pressEnter(main, "");
		assertEquals(2, listed(main).size());
		pressEnter(main, "do");
		assertEquals(asList("dog=犬", "door=ドア / 扉"), listed(main));
	}

	@Test
	public void aTermWithALeadingHyphenStillSearches() {
		Main main = launchMain().get();
		search(main, "-ban");
		// toPattern drops the hyphen, so this lists the same rows as "ban".
		assertEquals(asList("bank (money)=銀行", "bank (river)=土手"), listed(main));
	}

	@Test
	public void searchTypeFromSettingsIsReadOnResume() {
		ActivityController<Main> controller = launchMain();
		Main main = controller.get();
		setPrefs("pref_search_type", "Exact match");
		// The search type is read on resume, so a pause and resume stand in for returning from
		// settings. Exact match needs the whole word: "ban" finds nothing and "bank" finds both
		// bank rows. Any substring lets "ank" find "thank you" as well.
		controller.pause().resume();
		search(main, "ban");
		assertEquals(0, listed(main).size());
		search(main, "bank");
		assertEquals(2, listed(main).size());

		setPrefs("pref_search_type", "Any substring");
		controller.pause().resume();
		search(main, "ank");
		assertEquals(asList("bank (money)=銀行", "bank (river)=土手", "thank you=ありがとう"), listed(main));
	}

	@Test
	public void flagsSwitchTheDirectionWhichSurvivesARestart() {
		ActivityController<Main> controller = launchMain();
		Main main = controller.get();
		main.findViewById(R.id.flags_layout).performClick();
		search(main, "日本");
		assertEquals(asList("日本=Japan", "日本語=Japanese (language)"), listed(main));
		ImageView from = main.findViewById(R.id.flag_from);
		// The from-flag shows flag2 once Japanese is first, and still does after a restart.
		assertEquals(R.drawable.flag2, shadowOf(from.getDrawable()).getCreatedFromResId());

		main = restart(controller).get();
		search(main, "犬");
		assertEquals(asList("犬=dog"), listed(main));
		from = main.findViewById(R.id.flag_from);
		assertEquals(R.drawable.flag2, shadowOf(from.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void clearButtonEmptiesTheFieldAndShowsTheFavorites() {
		setPrefs("PREF_FAVORITES", "cat@猫");
		Main main = launchMain().get();
		search(main, "dog");
		assertEquals(asList("dog=犬"), listed(main));
		main.findViewById(R.id.btn_clear).performClick();
		// Clearing the field also lists the favorites again, as an empty search does.
		assertEquals("", ((AutoCompleteTextView) main.findViewById(R.id.edit_text_search)).getText().toString());
		assertEquals(asList("*cat=猫"), listed(main));
	}

	@Test
	public void longPressSharesTheEntry() {
		Main main = launchMain().get();
		search(main, "dog");
		// The listener is called directly with a null view, so the row is shared from its position
		// alone.
		main.getListView().getOnItemLongClickListener().onItemLongClick(main.getListView(), null, 0, 0);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("dog: 犬", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void resultsAreShownAgainAfterRotation() {
		ActivityController<Main> controller = launchMain();
		search(controller.get(), "dog");
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("dog=犬"), listed(controller.get()));
	}

	@Test
	public void firstOpenCopiesTheDatabaseAndLaterOpensReuseIt() {
		File db = new File(DatabasePaths.databaseDir + "dict_en_jp.db");
		db.delete();
		restart(launchMain());
		assertTrue(db.length() > 0);
		// A marker time is set on the copied file; finding the same time after the next launch
		// shows the file was not copied again.
		db.setLastModified(1000000000L);
		Main main = launchMain().get();
		assertEquals(1000000000L, db.lastModified());
		search(main, "tree");
		assertEquals(asList("tree=木"), listed(main));
	}

	@Test
	public void anEmptyDatabaseLeftByAFailedCopyIsCopiedAgain() {
		// The directory is made first so that an empty database can be created there before any
		// launch; Main must then replace it with a full copy.
		new File(DatabasePaths.databaseDir).mkdirs();
		File db = new File(DatabasePaths.databaseDir + "dict_en_jp.db");
		db.delete();
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		Main main = launchMain().get();
		search(main, "tree");
		assertEquals(asList("tree=木"), listed(main));
	}
}
