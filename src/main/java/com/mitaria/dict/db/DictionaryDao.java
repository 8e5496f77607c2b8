/*
 * Builds SQL filters on the English or Japanese column of the dictionary table and runs them on a
 * database opened through the helper. open() must run before search(), because search reads the
 * database field that open() sets. The search type picks the filter: 1 and 2 use a full-text
 * MATCH, and 2 adds a trailing * for a prefix search. Types 0 and 3, and any other value, use
 * LIKE, and 3 wraps the word in % for a substring search.
 */
package com.mitaria.dict.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DictionaryDao {
  protected DictionaryDbHelper dbHelper;

  protected SQLiteDatabase database;

  public DictionaryDao(Context context) {
    dbHelper = new DictionaryDbHelper(context);
  }

  /**
   * Only type 2 gets the star that turns MATCH into a prefix query, so cat becomes cat*.
   */
  private String applyWildcard(String word, int searchType) {
    if (searchType == 2) {
      word += "*";
    }

    return word;
  }

  /**
   * Type 0 and unknown types keep the word bare, so LIKE then matches the whole value, ignoring
   * ASCII case.
   */
  private String likePattern(String word, int searchType) {
    switch (searchType) {
      case 2:
        word += "%";
        break;
      case 3:
        word = "%" + word + "%";
        break;
      default:
        // For now, do nothing.
        break;
    }

    return word;
  }

  private String matchClause(String word, int searchType, boolean inEnglish) {
    return (inEnglish ? "en" : "jp") + " MATCH '"
        + applyWildcard(word, searchType) + "'";
  }

  private String likeClause(String word, int searchType, boolean inEnglish) {
    return (inEnglish ? "en" : "jp") + " LIKE '"
        + likePattern(word, searchType) + "'";
  }

  /**
   * Example: the word it's with type 3 in English gives the filter en LIKE '%it''s%' and the sort
   * order en COLLATE NOCASE.
   */
  public Cursor search(String word, int searchType, boolean inEnglish) {
    // Escape quotes before the word goes into the SQL literal.
    word = word.replaceAll("'", "''");

    String whereClause = null;

    switch (searchType) {
      case 2:
      case 1:
        // Doubled double quotes keep the MATCH query syntax from being broken by the word; a LIKE
        // pattern takes them as they are.
        whereClause = matchClause(word.replaceAll("\"", "\"\""), searchType, inEnglish);
        break;
      case 0:
      case 3:
      default:
        whereClause = likeClause(word, searchType, inEnglish);
        break;
    }

    // Rows sort by the column that was searched, with ASCII case ignored.
    String orderBy = (inEnglish ? "en" : "jp") + " COLLATE NOCASE";

    return database.query("dict_en_jp", new String[] { "en", "jp" },
        whereClause, null, null, null, orderBy, null);
  }

  /**
   * Returns itself so a caller can chain new DictionaryDao(ctx).open().search(...).
   */
  public synchronized DictionaryDao open() {
    this.database = dbHelper.open();
    return this;
  }

  public synchronized void close() {
    dbHelper.close();
  }
}
