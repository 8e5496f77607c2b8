/*
 * Runs the dictionary's search screen. A typed query is lowercased and trimmed, turned into a
 * pattern, and searched in the database on a background task, and the rows are shown as word
 * entries in the list. An empty query shows the stored favorites instead. The direction value
 * spinnerPosition (0 or 1) decides which language is searched, which one each entry lists first,
 * and which text a tap speaks. Favorites, search history and direction are loaded from preferences
 * in onCreate and written back in onPause. Text-to-speech exists only after the engine check
 * started in onCreate returns a pass to onActivityResult.
 */
package com.mitaria.dict.enjp.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitaria.dict.db.DictionaryDao;
import com.mitaria.main.LaunchActivity;
import com.mitaria.words.Favorites;
import com.mitaria.words.FileStorage;
import com.mitaria.words.WordAdapter;
import com.mitaria.words.WordEntry;
import com.mitaria.words.WordSetStore;
import com.mitaria.words.WordUtils;

import io.fabric.sdk.android.Fabric;

import net.welravio.AdSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Main extends LaunchActivity implements TextToSpeech.OnInitListener {
	/**
	 * Opened in onCreate and closed in onDestroy; the search task's background work queries it, so
	 * it must stay open while a search may run.
	 */
	private DictionaryDao dictionaryDb;

	private AutoCompleteTextView searchText;
	/**
	 * Adapter currently set on the list. Each search result and each showAllEntries call replaces
	 * it rather than updating it, and the click handlers use it to map a list position back to its
	 * entry.
	 */
	private WordAdapter resultAdapter;
	private ImageView flagFromView, flagToView;
	private Animation flagAnimation;
	/**
	 * Stays null until the voice-data check passes in onActivityResult, so speak, onPause and
	 * onDestroy test it before use.
	 */
	private TextToSpeech tts;
	/**
	 * Set by a search task's onPreExecute and cleared by its onPostExecute, so it is non-null only
	 * while a search runs.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the most recently started search task, which onDestroy cancels if it has not finished.
	 */
	private AsyncTask<Void, Void, Void> searchTask = null;
	private View flagsLayout;
	/**
	 * Tag such as "en-US", "en-UK" or "ja-JP", read only in onCreate; getTtsLocale maps it to a
	 * Locale, and onListItemClick checks its "en" prefix.
	 */
	private String ttsLocaleTag;

	/**
	 * With 0 the pattern and query get searchFrom true and entries list the en column first; with
	 * 1 they get false and entries list jp first. It is saved under PREF_SPINNER_POS.
	 */
	private int spinnerPosition; // VALUES: 0,1
	/**
	 * 1 is exact match, 2 word start, 3 any substring, as parseSearchType returns them; it is
	 * reread on every onResume.
	 */
	private int searchType = 2; // default: prefix only
	private boolean ttsEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics.getInstance(this);
		Fabric.with(this, new Crashlytics());

		AdSettings.setLoggingEnabled(this, false);
		AdSettings.setTestMode(this, true);

		// Create eula Dialog
		boolean isFirstRun = prefs.getBoolean("isFirstRun", true);
		int numExecs = prefs.getInt("num_execs", 0);
		// The dialog shows while isFirstRun is still true and numExecs is 0 or 1; it cannot be
		// dismissed except by a button.
		if (isFirstRun && numExecs <= 1) {
			TextView tv = new TextView(this);
			String disclaimer = "We use device identifiers to personalise content and ads, to provide social "
					+ "media features and to analyse our traffic. We also share such identifiers and other information "
					+ "from your device with our social media, advertising and analytics partners."
					+ "\nWhen you click on advertisements delivered by this app, you will typically "
					+ "be directed to a third party's web page or app and we may pass certain of "
					+ "your information to the third parties operating or hosting theses pages or "
					+ "apps, including device ID, IP address and a list of the apps on your device."
					+ "\nFor more information on how this app collects, uses and shares your "
					+ "information, and to learn more about information choices, please visit "
					+ "http://www.dictionary-apps.example/apps-privacy-policy"
					+ "\nIf you do not wish to receive ads delivered by this app in the future, "
					+ "please close and delete this app.";
			// Linkify makes the URL in the text a clickable span, and LinkMovementMethod lets a
			// tap on it open the link.
			SpannableString tmp = new SpannableString(disclaimer);
			Linkify.addLinks(tmp, Linkify.WEB_URLS);
			tv.setText(tmp);
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			AlertDialog eulaDialog = new AlertDialog.Builder(Main.this)
					.setTitle("EULA").setCancelable(false).setView(tv)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							// OK records acceptance: num_execs becomes 1 and isFirstRun false, so
							// the check above fails on every later launch.
							Main.this.prefs.edit().putInt("num_execs", 1).commit();
							Main.this.prefs.edit().putBoolean("isFirstRun", false)
									.commit();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							// Cancel resets num_execs to 0 and closes the screen; isFirstRun stays
							// true, so the dialog appears again on the next launch.
							Main.this.prefs.edit().putInt("num_execs", 0).commit();
							// Close the program
							finish();
						}
					}).show();
		}

		// The database is opened before any listener that can start a search is attached below.
		dictionaryDb = new DictionaryDao(this);
		dictionaryDb.open();

		// Text-to-speech features:
		// enable_tts False if the user wants to disable it
		// tts_locale Locale used for text-to-speech, e.g. "en-US"
		ttsEnabled = prefs.getBoolean("enable_tts", true);
		// The default "en-UK" is one of the exact tags getTtsLocale maps, here to the British
		// English locale.
		ttsLocaleTag = prefs.getString("tts_locale", "en-UK");

		// Test Text-to-Speech
		try {
			Intent checkTTSIntent = new Intent();
			checkTTSIntent
					.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkTTSIntent, 1);
		} catch (Exception e) {
			e.printStackTrace();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("enable_tts", false);
			editor.commit();
		}

		// Any string other than the two known ones, including the default "Word start", maps to 2.
		searchType = parseSearchType(prefs.getString("pref_search_type",
				"Word start"));
		// Favorites are loaded before showAllEntries so that the first list shown is the
		// favorites.
		Favorites.load(prefs.getString("PREF_FAVORITES", null));

		showAllEntries();
		// History must be loaded before refreshHistoryAdapter below builds the suggestions from
		// it.
		WordSetStore.load(prefs.getString("PREF_HISTORY", null));

		// Autocompletion for the search text field
		searchText = findViewById(R.id.edit_text_search);
		refreshHistoryAdapter();

		// Search button
		ImageButton searchButton = findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the Enter key, this button also searches an empty field, which
				// performSearch turns into the favorites list. History gets the raw text as typed,
				// while the search gets it lowercased.
				String word = searchText.getText().toString();
				performSearch(word.toLowerCase());
				// save search word
				WordSetStore.add(word);
				// Rebuilds the suggestion adapter so the new word is offered at once.
				refreshHistoryAdapter();
			}
		});

		// Delete search text
		ImageButton clearSearchButton = findViewById(R.id.btn_clear);
		clearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String stringText = searchText.getText().toString();
				// Only a non-empty field is cleared. performSearch("") resets the list to
				// favorites but also hides the keyboard, so the keyboard is shown again
				// afterwards.
				if (stringText.length() > 0) {
					searchText.setText("");
					performSearch("");
					try {// just to make sure
						// open keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(searchText, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// flags
		flagFromView = findViewById(R.id.flag_from);
		flagToView = findViewById(R.id.flag_to);
		flagsLayout = findViewById(R.id.flags_layout);
		// Restores the direction saved in onPause before updateFlags draws it.
		spinnerPosition = prefs.getInt("PREF_SPINNER_POS", 0);
		flagAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		updateFlags();

		flagsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleLanguage();
			}
		});
		// A long press shares the entry's word and translation; returning true consumes the event,
		// so the press is not also handled as a click that speaks.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				WordEntry entry = (WordEntry) resultAdapter.getItem(position);
				WordUtils.shareEntry(Main.this, entry.getWord(),
						entry.getTranslation());
				return true;
			}
		});

		// Set the ENTER keyboard button so that it performs search
		searchText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on Enter key
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String word = searchText.getText().toString();
					// Empty text starts no search, but the Enter key is still consumed.
					if (word.length() > 0) {// check if not empty
						performSearch(word.toLowerCase());
						// save search word
						WordSetStore.add(word);
						refreshHistoryAdapter();
					}
					return true;
				}
				return false;
			}
		});

		// Restore the state
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
			String word = searchText.getText().toString();
			if (word.length() > 0) {
				performSearch(word.toLowerCase());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// A dialog still showing when the activity goes away would leak its window, so it is
		// dismissed first.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Close down the thread
		if (searchTask != null) {
			// cancel(true) interrupts the background thread, and a cancelled task does not run
			// onPostExecute, so it cannot touch the adapter or the dialog afterwards.
			if (searchTask.getStatus() != AsyncTask.Status.FINISHED) {
				searchTask.cancel(true);
			}
		}

		// Close the database once the search is cancelled
		dictionaryDb.close();
		// Close down Text To Speech
		if (tts != null) {
			// stop ends any speech in progress, and shutdown releases the engine for good.
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public final void onInit(int status) {
		// The engine calls this once tts has been built in onActivityResult. A missing or
		// unsupported language is only logged, so tts stays non-null and speak still calls it.
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(getTtsLocale());

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("Main", "Language is not available.");
			}
		} else {
			Log.e("Main", "Could not initialize TextToSpeech.");
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A null view or disabled speech makes a tap do nothing.
		if (v == null || !ttsEnabled)
			return;

		WordEntry entry = (WordEntry) resultAdapter.getItem(position);
		// Speaks whichever half of the entry is English when the tag starts with "en", otherwise
		// the other half. Direction 0 puts the en column in the word and direction 1 puts it in
		// the translation. Example: direction 1 with tag "ja-JP" speaks entry.getWord(), the jp
		// text.
		if (spinnerPosition == 0) {
			if (ttsLocaleTag.startsWith("en")) {
				speak(entry.getWord());
			} else {
				speak(entry.getTranslation());
			}
		} else {
			if (ttsLocaleTag.startsWith("en")) {
				speak(entry.getTranslation());
			} else {
				speak(entry.getWord());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ad_free_version:
			Intent adsFreeVersionIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(getText(R.string.android_market_ad_free_link)
							.toString()));
			startActivity(adsFreeVersionIntent);
			return true;
		case R.id.more_apps:
			Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(getText(R.string.android_market_link).toString()));
			startActivity(moreAppsIntent);
			return true;
		case R.id.share:
			Intent sharerAppsIntent = new Intent(Intent.ACTION_SEND);
			sharerAppsIntent.setType("text/plain");
			sharerAppsIntent.putExtra(Intent.EXTRA_TEXT, getText(
					R.string.android_market_share_link).toString());
			startActivity(Intent.createChooser(sharerAppsIntent,
					getString(R.string.share)));
			return true;
		case R.id.favorites:
			String[] items;
			// Backup and restore are offered only when external storage is mounted. The shorter
			// list keeps export and clear at indexes 0 and 1, so the same switch on which serves
			// both lists.
			boolean isSDPresent = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (isSDPresent) {
				items = new String[] { getString(R.string.export_favorites),
						getString(R.string.clear_favorites),
						getString(R.string.backup_favorites),
						getString(R.string.restore_favorites) };
			} else {
				items = new String[] { getString(R.string.export_favorites),
						getString(R.string.clear_favorites) };
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.favorites));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Export favorites
						String fileContent = Favorites.toDisplayString();
						Intent sharerAppsIntent = new Intent(
								Intent.ACTION_SEND);
						sharerAppsIntent.setType("text/plain");
						sharerAppsIntent.putExtra(Intent.EXTRA_TEXT, fileContent);
						startActivity(Intent.createChooser(
								sharerAppsIntent,
								getString(R.string.export_favorites)));
						break;
					case 1:
						// Clear favorites
						AlertDialog.Builder clearPrompt = new AlertDialog.Builder(
								Main.this);
						clearPrompt
								.setMessage(
										getString(R.string.clear_favorites_prompt))
								.setCancelable(true)
								.setPositiveButton(
										getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Clears the favorites by loading an empty string,
												// then redraws the list from them; preferences are
												// rewritten in the next onPause.
												Favorites.load("");
												showAllEntries();
											}
										})
								.setNegativeButton(
										getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						clearPrompt.create().show();
						break;
					case 2:
						// Create a prompt and perform backup
						AlertDialog.Builder backupPrompt = new AlertDialog.Builder(
								Main.this);
						backupPrompt
								.setMessage(
										getString(R.string.backup_favorites_prompt))
								.setCancelable(true)
								.setPositiveButton(
										getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

                                                // Backup writes the serialized favorites to
                                                // "en-jp.txt", the same name restore reads, and
                                                // writeFile's boolean picks the toast.
                                                if (FileStorage.writeFile("en-jp.txt", Favorites.serialize())) {
                                                    Toast.makeText(getApplicationContext(), R.string.backup_favorites_success, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), R.string.backup_favorites_error, Toast.LENGTH_SHORT).show();
                                                }
											}
										})
								.setNegativeButton(
										getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						backupPrompt.create().show();
						break;

					case 3:
						// Create a prompt and perform restore
						AlertDialog.Builder restorePrompt = new AlertDialog.Builder(
								Main.this);
						restorePrompt
								.setMessage(
										getString(R.string.restore_favorites_prompt))
								.setCancelable(true)
								.setPositiveButton(
										getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
                                                // A null from readFile gives the error toast.
                                                // Otherwise the trimmed text is loaded in place of
                                                // the current favorites and the list is redrawn.
                                                String content = FileStorage.readFile("en-jp.txt");
												if (content == null) {
													Toast.makeText(
                                                            getApplicationContext(),
															R.string.restore_favorites_error,
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Favorites.load(content
															.trim());
													showAllEntries();
													Toast.makeText(
                                                            getApplicationContext(),
															R.string.restore_favorites_success,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										})
								.setNegativeButton(
										getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						restorePrompt.create().show();
						break;
					}
				}
			});
			builder.create().show();
			return true;
		case R.id.clear_history:
			// Empties the shared history set directly; the suggestions are rebuilt now, and the
			// empty history is saved in the next onPause.
			WordSetStore.words.clear();
			refreshHistoryAdapter();
			return true;
		case R.id.settings:
			Intent settings = new Intent(Main.this, Preferences.class);
			startActivity(settings);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a single-use task for one query. Rows are read into results off the main thread, and
	 * only onPostExecute, back on the main thread, builds the adapter and sets the list.
	 */
	private AsyncTask<Void, Void, Void> createSearchTask(final String word) {
		return new AsyncTask<Void, Void, Void>() {
			// List with SearchResults
			private List<WordEntry> results = new LinkedList<WordEntry>();

			protected void onPreExecute() {
				// Show up a dialog so that the user knows something is happening
				progressDialog = ProgressDialog.show(Main.this, null,
						getString(R.string.loading_wait), true, false);
			}

			protected Void doInBackground(Void... params) {
				// The direction is read when the background work starts, not when the task is
				// created.
				boolean searchFrom = (spinnerPosition == 0);
				String pattern = WordUtils.toPattern(word,
						searchFrom);
				Cursor searchResults = dictionaryDb.search(
						pattern, searchType, searchFrom);
				// The finally block closes the cursor even if reading a row throws.
				try {
					// When moveToFirst returns false there are no rows, so results stays empty and
					// onPostExecute shows an empty list.
					if (searchResults.moveToFirst()) {
						while (searchResults.isAfterLast() == false) {
							String english = searchResults.getString(searchResults.getColumnIndex("en"));
							String japanese = searchResults.getString(searchResults.getColumnIndex("jp"));
							// The favorite key follows the listed order, searched language first, as
							// the star keys it; a pair starred in each direction is two favorites.
							boolean isFavorite = Favorites.contains(searchFrom
									? Favorites.concatKey(english, japanese) : Favorites.concatKey(japanese, english));
							WordEntry entry;
							// The searched language becomes the entry's word, so direction 1 lists
							// the jp text first.
							if (searchFrom) {
								entry = new WordEntry(english, japanese, isFavorite);
							} else {
								entry = new WordEntry(japanese, english, isFavorite);
							}
							results.add(entry);
							searchResults.moveToNext();
						}
					}
				} finally {
					// Close the cursor
					searchResults.close();
				}
				return null;
			}

			protected void onPostExecute(Void none) {
				// Dismiss the dialog box
				resultAdapter = new WordAdapter(Main.this);
				for (WordEntry entry : results) {
					resultAdapter.addItem(entry);
				}
				setListAdapter(resultAdapter);
				// Clearing the field after dismissing keeps it non-null only while a search is
				// running.
				progressDialog.dismiss();
				progressDialog = null;
			}
		};
	}

	private void performSearch(final String word) {
		// Close keyboard automatically.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					searchText.getApplicationWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Whitespace-only input is not empty here, so it is trimmed to "" and still sent to a
		// search task.
		if (word == null || word.length() == 0) {
			// Reset the list to the favorites
			showAllEntries();
		} else {
			searchTask = createSearchTask(word.trim());
			searchTask.execute();
		}
	}

	@Override
	public void onPause() {
		// Favorites, history and direction are saved here rather than on each change, so they
		// persist whenever the screen leaves the foreground; commit writes them at once.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PREF_FAVORITES", Favorites.serialize());
			editor.putString("PREF_HISTORY", WordSetStore.serialize());
			editor.putInt("PREF_SPINNER_POS", spinnerPosition);
			editor.commit();
		}
		if (tts != null) {
			// Only stops speech in progress; the engine itself is kept and shut down in onDestroy.
			tts.stop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Read preferences
		ttsEnabled = prefs.getBoolean("enable_tts", true);
		searchType = parseSearchType(prefs.getString("pref_search_type", "Word start"));
		super.onResume();
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Code 1 is the voice-data check from onCreate. A pass creates the engine with this
		// activity as listener, so onInit follows. Otherwise, if speech is still enabled, the user
		// is asked either to install the data or to turn speech off.
		if (requestCode == 1) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
				tts = new TextToSpeech(this, this);
			} else if (ttsEnabled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.tts_prompt))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent installIntent = new Intent();
										installIntent
												.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
										startActivity(installIntent);
									}
								})
						.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										SharedPreferences.Editor editor = prefs
												.edit();
										// Declining turns speech off in preferences, and
										// ttsEnabled picks the change up at the next onResume.
										editor.putBoolean("enable_tts", false);
										editor.commit();
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	protected final void speak(final String s) {
		if (tts != null) {
			// Removes each parenthesized part (non-greedy, so each pair separately), then
			// apostrophes, then double spaces, and speaks only the text before the first " / ".
			// Example: "run (v.) / dash" becomes "run  / dash", then "run / dash", and the split
			// gives "run".
			String textToSpeak = s.replaceAll("\\(.+?\\)", "")
					.replaceAll("'", "").replaceAll("  ", " ");
			try {
				String[] sentences = textToSpeak.split(" / ");
				// QUEUE_FLUSH drops any speech still queued, so a new tap interrupts the previous
				// word.
				tts.speak(sentences[0], TextToSpeech.QUEUE_FLUSH, null); // deprecated
			} catch (Exception e) {
				tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null); // deprecated
			}
		}
	}

	/**
	 * Matches only the exact tags "ja-JP", "en-US" and "en-UK"; any other tag, such as "en-AU",
	 * falls back to the generic English locale.
	 */
	private Locale getTtsLocale() {
		if (ttsLocaleTag.equals("ja-JP")) {
			return AppConstants.LOCALE_JA;
		} else if (ttsLocaleTag.equals("en-US")) {
			return AppConstants.LOCALE_EN_US;
		} else if (ttsLocaleTag.equals("en-UK")) {
			return AppConstants.LOCALE_EN_GB;
		} else {
			return AppConstants.LOCALE_ENGLISH;
		}
	}

	/**
	 * Builds a new suggestion adapter from an array copy of the history, so each later change to
	 * WordSetStore.words needs another call to show up.
	 */
	private void refreshHistoryAdapter() {
		int size = WordSetStore.words.size();
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.list_item, WordSetStore.words.toArray(new String[size]));
		searchText.setAdapter(arrayAdapter);
	}

	private void toggleLanguage() {
		// (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0. No search is run again, so the shown entries keep
		// their old order until the next search.
		spinnerPosition = (spinnerPosition + 1) % 2;
		updateFlags();
	}

	/**
	 * Compares against the exact preference strings, so any other spelling or casing falls through
	 * to 2.
	 */
	private int parseSearchType(String strSearchType) {
		if (strSearchType.equals("Exact match")) {
			return 1;
		} else if (strSearchType.equals("Any substring")) {
			return 3;
		} else {
			return 2;
		}
	}
	
	/**
	 * Direction 0 draws flag1 on the from side and flag2 on the to side, and direction 1 swaps
	 * them; both views then replay the fade-in.
	 */
	private void updateFlags() {
		if (spinnerPosition == 0) {
			flagFromView.setImageResource(R.drawable.flag1);
			flagToView.setImageResource(R.drawable.flag2);
		} else {
			flagFromView.setImageResource(R.drawable.flag2);
			flagToView.setImageResource(R.drawable.flag1);
		}
		flagToView.startAnimation(flagAnimation);
		flagFromView.startAnimation(flagAnimation);
	}

	/**
	 * Lists every favorite in the order the map's values iterate, without querying the database,
	 * and replaces the current adapter.
	 */
	private void showAllEntries() {
		resultAdapter = new WordAdapter(this);
		ArrayList<WordEntry> all = new ArrayList<WordEntry>(
				Favorites.entries.values());
		for (WordEntry entry : all) {
			resultAdapter.addItem(entry);
		}
		setListAdapter(resultAdapter);
	}
}
