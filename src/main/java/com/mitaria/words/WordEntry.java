package com.mitaria.words;

/**
 * One dictionary row as listed: the word in the searched language, its translation, and whether
 * it is a favorite.
 */
public class WordEntry
{
	/**
	 * Word and translation are fixed once the entry is made; only the favorite mark changes, as a
	 * row is starred or unstarred.
	 */
	private String word;
	private String translation;
	private boolean favorite;

	public WordEntry(String word, String translation, boolean favorite)
	{
		this.word = word;
		this.translation = translation;
		this.favorite = favorite;
	}

	public String getWord()
	{
		return word;
	}

	public String getTranslation()
	{
		return translation;
	}

	public boolean isFavorite()
	{
		return favorite;
	}

	public void setFavorite(boolean favorite)
	{
		this.favorite = favorite;
	}
}
