/*
 * Keeps a static set of strings and converts it to and from one string joined by #SEP@#. The
 * serialized order follows the HashSet, so it is not fixed. load replaces the set, and null or
 * empty input leaves it empty.
 */
package com.mitaria.words;

import java.util.HashSet;
import java.util.Set;

public class WordSetStore
{
	public static Set<String> words = new HashSet<String>();

	public static String serialize()
	{
		if (words == null)
			return null;

		StringBuilder serial = new StringBuilder();

		for (String word : words)
		{
			serial.append(word);

			serial.append("#SEP@#");
		}

		String serializedString = serial.toString();

		// Trims the separator after the last word, so {a, b} becomes a#SEP@#b.
		if (serializedString.endsWith("#SEP@#"))
			serializedString = serializedString.substring(0, serializedString
					.length()
					- "#SEP@#".length());

		return serializedString;
	}

	public static void load(String serializedString)
	{
		words = new HashSet<String>();

		if (serializedString == null || serializedString.length() == 0)
			return;

		String[] entriesData = serializedString.split("#SEP@#");

		for (int i = 0; i < entriesData.length; i++)
		{
			words.add(entriesData[i]);
		}
	}

	public static void add(String string)
	{
		words.add(string);
	}
}
