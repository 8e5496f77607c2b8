/*
 * Tests favorites and search history in Main. Rows are read through listed as "word=translation"
 * strings, with a leading '*' on favorites, and an empty search lists only the favorites. Saved
 * favorites are seeded in PREF_FAVORITES as entries split by '#', each holding a word and a
 * translation split by '@'. The Favorites menu's items are picked by position: 0 exports, 1
 * clears, 2 backs up and 3 restores.
 */
package com.mitaria.dict.enjp.free;

import static com.mitaria.dict.enjp.free.MainTesting.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.mitaria.words.WordItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainFavoritesTest {
	private static void tapStar(Main main, int row) {
		WordItemView view = (WordItemView) main.getListAdapter().getView(row, null, main.getListView());
		// The star is the first child of the row's WordItemView, and a second click on it clears
		// the favorite again.
		view.getChildAt(0).performClick();
	}

	/** Opens the Favorites menu and picks the item; with a prompt, answers it. */
	private static void favoritesMenu(Main main, int item, Integer answer) {
		shadowOf(main).clickMenuItem(R.id.favorites);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Clear, backup and restore ask for confirmation, but export acts at once, so its callers
		// pass null.
		if (answer != null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<String> history(Main main) {
		ListAdapter adapter = ((AutoCompleteTextView) main.findViewById(R.id.edit_text_search)).getAdapter();
		List<String> words = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) words.add((String) adapter.getItem(i));
		// With a null comparator the words sort in natural order, where capitals come first, so
		// "Dog" sorts before "cat".
		words.sort(null);
		return words;
	}

	@Test
	public void starMakesAFavoriteThatIsListedAndSurvivesARestart() {
		ActivityController<Main> controller = launchMain();
		Main main = controller.get();
		assertEquals(0, listed(main).size());
		search(main, "dog");
		tapStar(main, 0);
		search(main, "do");
		// The starred dog leads with '*' and door is listed unstarred. After a restart, the empty
		// field lists only the stored favorite.
		assertEquals(asList("*dog=犬", "door=ドア / 扉"), listed(main));

		main = restart(controller).get();
		assertEquals(asList("*dog=犬"), listed(main));
		tapStar(main, 0);
		search(main, "");
		assertEquals(0, listed(main).size());
	}

	@Test
	public void aStarSetWithJapaneseFirstIsShownOnSearchAndCleared() {
		ActivityController<Main> controller = launchMain();
		Main main = controller.get();
		// A star set with Japanese first is stored, so the same search after a restart shows it
		// starred, and a second tap clears it.
		main.findViewById(R.id.flags_layout).performClick();
		search(main, "花");
		tapStar(main, 0);
		main = restart(controller).get();
		search(main, "花");
		assertEquals(asList("*花=flower"), listed(main));
		tapStar(main, 0);
		search(main, "花");
		assertEquals(asList("花=flower"), listed(main));
	}

	@Test
	public void savedFavoritesWithAnEmptyTranslationOrNoSeparatorStillLoad() {
		setPrefs("PREF_FAVORITES", "cat@#dog@犬#bird");
		Main main = launchMain().get();
		// The empty translation after "cat@" loads as an empty string. "bird", with no '@', is not
		// listed, and it does not stop the entries around it from loading.
		assertEquals(asList("*cat=", "*dog=犬"), listed(main));
	}

	@Test
	public void exportSharesTheFavoritesAsLines() {
		setPrefs("PREF_FAVORITES", "cat@猫#dog@犬");
		Main main = launchMain().get();
		favoritesMenu(main, 0, null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Export joins the favorites as "word: translation" lines, with a newline between each
		// pair.
		assertEquals("cat: 猫\ndog: 犬", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clearEmptiesTheFavoritesOnYesOnly() {
		setPrefs("PREF_FAVORITES", "cat@猫");
		Main main = launchMain().get();
		// Answering no keeps the favorite, and answering yes removes it.
		favoritesMenu(main, 1, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(asList("*cat=猫"), listed(main));
		favoritesMenu(main, 1, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, listed(main).size());
	}

	@Test
	public void backupAndRestoreUseExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setPrefs("PREF_FAVORITES", "cat@猫#dog@犬");
		Main main = launchMain().get();
		favoritesMenu(main, 3, DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.restore_favorites_error), ShadowToast.getTextOfLatestToast());

		favoritesMenu(main, 2, DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.backup_favorites_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.mitaria.dict/en-jp.txt").exists());
		favoritesMenu(main, 1, DialogInterface.BUTTON_POSITIVE);
		favoritesMenu(main, 3, DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.restore_favorites_success), ShadowToast.getTextOfLatestToast());
		assertEquals(asList("*cat=猫", "*dog=犬"), listed(main));
	}

	@Test
	public void withoutStorageOnlyExportAndClearAreOffered() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Main main = launchMain().get();
		shadowOf(main).clickMenuItem(R.id.favorites);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With storage removed, the menu lists two items: export and clear.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
	}

	@Test
	public void searchedWordsAreSuggestedUntilHistoryIsCleared() {
		ActivityController<Main> controller = launchMain();
		Main main = controller.get();
		search(main, "Dog");
		search(main, "cat");
		main = restart(controller).get();
		// Both searches survive the restart as suggestions, in the case they were typed.
		assertEquals(asList("Dog", "cat"), history(main));
		shadowOf(main).clickMenuItem(R.id.clear_history);
		assertEquals(0, history(main).size());
	}
}
