/*
 * Drives the app's screens under Robolectric as a user would: the splash screen's hand-off to
 * Main, the EULA dialog, speech of tapped rows, the speech-data check, the settings screen, the
 * menu links and the ad settings Main stores. Each UI step is followed by draining the main
 * looper, so posted work has run before anything is asserted. Speech is read from the shadow of
 * the last TextToSpeech made, and its spoken text is cleared before each tap, so a tap that speaks
 * nothing reads as null.
 */
package com.mitaria.dict.enjp.free;

import static com.mitaria.dict.enjp.free.MainTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void speechCheck(Main main, int result) {
		// This delivers the speech-data check's result as if the check activity had returned it.
		// Only a pass fires the engine's onInit with SUCCESS; a failed check leaves onInit
		// unfired.
		shadowOf(main).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), result, null);
		idle();
		if (result == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			// The engine reports that it is ready.
			shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
	}

	/** Taps the row and gives what was spoken, or null. */
	private static String tapRow(Main main, int row) {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.clearLastSpokenText();
		main.getListView().performItemClick(main.getListAdapter().getView(row, null, main.getListView()), row, row);
		return tts.getLastSpokenText();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void splashOpensMainAtOnceForFiveLaunchesThenAfterItsDelay() throws InterruptedException {
		// Six launches run in one test, so the stored launch count carries from one splash to the
		// next: launches 1 to 5 must start Main at once, and the sixth only after its delay.
		for (int launch = 1; launch <= 6; launch++) {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (launch == 6) {
				assertNull(next);
				// The delay is waited out with real sleeps as well as looper idling, up to 100
				// tries of 50 ms (about five seconds), so work timed by the wall clock or done off
				// the main thread can also arrive.
				for (int wait = 0; wait < 100 && next == null; wait++) {
					Thread.sleep(50);
					idle();
					next = shadowOf(splash).getNextStartedActivity();
				}
			}
			assertEquals(Main.class.getName(), next.getComponent().getClassName());
			// Each splash must finish itself once Main has started.
			assertTrue(splash.isFinishing());
		}
	}

	@Test
	public void eulaIsShownUntilAccepted() {
		Main main = launch().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// Back must not dismiss the EULA, and declining it must finish Main.
		eula.onBackPressed();
		assertTrue(eula.isShowing());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		// Declining stores nothing, so the next launch shows a new dialog. After the EULA is
		// accepted, a third launch shows none, so the latest dialog is still the accepted one.
		launch();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != eula && again.isShowing());
		answer(AlertDialog.BUTTON_POSITIVE);
		launch();
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tappingARowSpeaksItsEnglishSide() {
		Main main = launchMain().get();
		speechCheck(main, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		assertEquals(AppConstants.LOCALE_EN_GB, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
		search(main, "b");
		// Row 0's spoken text is compared after trimming, so surrounding spaces do not fail it;
		// row 3 must match exactly. After the flags switch to Japanese first, a tapped row still
		// speaks its English side.
		assertEquals("bank", tapRow(main, 0).trim());
		assertEquals("big", tapRow(main, 3));
		main.findViewById(R.id.flags_layout).performClick();
		search(main, "日本");
		assertEquals("Japan", tapRow(main, 0));
	}

	@Test
	public void japaneseSpeechSpeaksTheJapaneseSide() {
		// The locale is set before launch, so Main reads ja-JP on start; the row listed as
		// "door=ドア / 扉" is spoken as "ドア" alone.
		setPrefs("tts_locale", "ja-JP");
		Main main = launchMain().get();
		speechCheck(main, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		assertEquals(AppConstants.LOCALE_JA, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
		search(main, "door");
		assertEquals("ドア", tapRow(main, 0));
	}

	@Test
	public void speechTurnedOffInSettingsSpeaksNothing() {
		ActivityController<Main> controller = launchMain();
		Main main = controller.get();
		speechCheck(main, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		search(main, "dog");
		// A setting changed while Main runs takes effect only after a pause and resume.
		setPrefs("enable_tts", false);
		controller.pause().resume();
		assertNull(tapRow(main, 0));
	}

	@Test
	public void failedSpeechCheckOffersToInstallOrTurnsSpeechOff() {
		Main main = launchMain().get();
		speechCheck(main, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		// A failed check shows a dialog where yes starts the install action and no writes
		// enable_tts as false; reading with a default of true makes a missing key fail the test.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());

		speechCheck(main, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("enable_tts", true));
	}

	@Test
	public void settingsMenuOpensTheThreeSettings() {
		Main main = launchMain().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) preferences.getFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(((CheckBoxPreference) fragment.findPreference("enable_tts")).isChecked());
		// These are the values a fresh install shows.
		assertEquals("en-UK", ((ListPreference) fragment.findPreference("tts_locale")).getValue());
		assertEquals("Word start", ((ListPreference) fragment.findPreference("pref_search_type")).getValue());
	}

	@Test
	public void menuLinksOpenTheMarketAndShare() {
		Main main = launchMain().get();
		shadowOf(main).clickMenuItem(R.id.ad_free_version);
		// Each link comes from a string resource. The share item wraps its text in a chooser, so
		// the text is read from the chooser's EXTRA_INTENT.
		assertEquals(main.getString(R.string.android_market_ad_free_link), shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main).clickMenuItem(R.id.more_apps);
		assertEquals(main.getString(R.string.android_market_link), shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main).clickMenuItem(R.id.share);
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.android_market_share_link), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mainStoresTheAdSettings() {
		launchMain();
		android.content.SharedPreferences sdk = context().getSharedPreferences("SDK_PREFS", Context.MODE_PRIVATE);
		// The fallbacks are the opposite of the expected values, so a key Main never wrote fails
		// the test.
		assertTrue(sdk.getBoolean("testMode", false));
		assertFalse(sdk.getBoolean("logging", true));
	}
}
