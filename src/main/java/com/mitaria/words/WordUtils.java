package com.mitaria.words;

import android.content.Context;
import android.content.Intent;

import com.mitaria.dict.enjp.free.R;

public class WordUtils
{
	/**
	 * Turns the typed term into the term searched in the "en" or "jp" column. Both columns take
	 * the term as typed, but without leading hyphens: in a full-text MATCH a leading '-' is the
	 * NOT operator, and a query of one excluded term fails.
	 */
	public static String toPattern(String word, boolean inEnglish)
	{
		// Only the leading run of hyphens goes: "--ban" gives "ban", while "a-b" stays as typed.
		return word.replaceFirst("^-+", "");
	}

	/**
	 * Shares the entry as plain text, "word: translation", through the system chooser.
	 */
	public static void shareEntry(Context context, String word, String translation)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, word + ": " + translation);
		// context should be an Activity: from other contexts, starting without
		// FLAG_ACTIVITY_NEW_TASK fails.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
	}
}
