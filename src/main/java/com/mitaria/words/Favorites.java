/*
 * Keeps starred entries in a static map sorted by the collator and converts the map to and from
 * one string. serialize writes each record as word@translation and joins records with #. load
 * parses that form into a new map that replaces the old one. add and remove look entries up by the
 * same key that load builds.
 */
package com.mitaria.words;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * This is a singleton to manage the favorite data.
 * 
 * This is a static-context class.
 */
public class Favorites
{
	/**
	 * Keys the collator compares as equal count as one entry, so a later put replaces the earlier
	 * value.
	 */
	public static Map<String, WordEntry> entries = new TreeMap<String, WordEntry>(
			new CollatorComparator());

	public static String serialize()
	{
		if (entries == null)
			return null;

		StringBuilder serial = new StringBuilder();

		Set<Entry<String, WordEntry>> entrySet = entries.entrySet();

		Iterator<Entry<String, WordEntry>> iter = entrySet.iterator();

		while (iter.hasNext())
		{
			Entry<String, WordEntry> currentEntry = iter.next();

			WordEntry wordEntry = currentEntry.getValue();

			StringBuilder buff = new StringBuilder(wordEntry.getWord());
			buff.append("@");
			buff.append(wordEntry.getTranslation());

			serial.append(buff);

			// The # goes only between records, so a single favorite serializes as cat@neko with no
			// trailing separator.
			if (iter.hasNext())
				serial.append("#");
		}

		return serial.toString();
	}

	/**
	 * The key is the word followed directly by the translation, for example cat and neko give
	 * catneko.
	 */
	public static String concatKey(String en, String jp)
	{
		return en + jp;
	}

	public static void add(WordEntry entry)
	{
		entries.put(keyOf(entry), entry);
	}

	public static boolean contains(String key)
	{
		return entries.containsKey(key);
	}

	/**
	 * Lists the favorites one per line.
	 */
	public static String toDisplayString()
	{
		StringBuilder result = new StringBuilder();

		Set<Entry<String, WordEntry>> entrySet = entries.entrySet();

		Iterator<Entry<String, WordEntry>> iter = entrySet.iterator();

		while (iter.hasNext())
		{
			WordEntry data = iter.next().getValue();

			StringBuilder buf = new StringBuilder(data.getWord());
			buf.append(": ").append(data.getTranslation());

			result.append(buf);

			if (iter.hasNext())
				result.append("\n");
		}

		return result.toString();
	}

	public static void remove(WordEntry entry)
	{
		entries.remove(keyOf(entry));
	}

	/**
	 * Load the favorites data into the map
	 * 
	 * @param serializedString
	 */
	public static void load(String serializedString)
	{
		entries = new TreeMap<String, WordEntry>(
				new CollatorComparator());

		// The map is still replaced here, so null or empty input leaves no favorites.
		if (serializedString == null || serializedString.length() == 0)
			return;

		String[] entriesData = serializedString.split("#");

		for (int i = 0; i < entriesData.length; i++)
		{
			// An empty translation is kept; a record without '@' is skipped.
			String[] fields = entriesData[i].split("@", -1);
			if (fields.length < 2)
				continue;

			WordEntry newWordEntry = new WordEntry(fields[0], fields[1],
					true);

			entries.put(Favorites.concatKey(fields[0], fields[1]),
					newWordEntry);
		}
	}

	/**
	 * Uses the same key form as load, so an entry built by hand can be found and removed.
	 */
	public static String keyOf(WordEntry entry)
	{
		return concatKey(entry.getWord(), entry.getTranslation());
	}
}
