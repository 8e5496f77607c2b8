package com.mitaria.words;

import android.content.Context;
import android.content.Intent;

import com.mitaria.dict.enjp.free.R;

public class WordUtils
{
	/**
	 * Turns the typed term into the term searched in the "en" or "jp" column. Both columns take
	 * the term as typed, but without parentheses: in a full-text MATCH they group terms, and an
	 * unbalanced one makes the whole query fail.
	 */
	public static String toPattern(String word, boolean inEnglish)
	{
		return word.replaceAll("[()]", " ").trim();
	}

	/**
	 * Shares the entry as plain text, "word: translation", through the system chooser.
	 */
	public static void shareEntry(Context context, String word, String translation)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, word + ": " + translation);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
	}
}
