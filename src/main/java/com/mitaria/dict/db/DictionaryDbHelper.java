package com.mitaria.dict.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DictionaryDbHelper extends SQLiteOpenHelper {
  /**
   * The file is opened by absolute path under the app's databases folder.
   */
  private static final String dbPath = DatabasePaths.databaseDir
      + "dict_en_jp.db";

  private Context context;

  public DictionaryDbHelper(Context context) {
    // onCreate and onUpgrade do nothing; the schema arrives with the copied file.
    super(context, "dict_en_jp.db", null, 1);
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Do nothing, the database is copied from the assets.
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Do nothing for now.
  }

  /**
   * Existence is tested by opening the file read-only and compiling a read of the dictionary
   * table, so the empty file that a failed copy leaves counts as missing; any SQLiteException
   * counts as missing.
   */
  private boolean databaseExists() {
    SQLiteDatabase db = null;

    try {
      db = SQLiteDatabase.openDatabase(dbPath, null,
          SQLiteDatabase.OPEN_READONLY);
      db.compileStatement("SELECT 1 FROM dict_en_jp LIMIT 1").close();
    } catch (SQLiteException ex) {
      // The database doesn't exist, or holds no dictionary.
      if (db != null) {
        db.close();
        db = null;
      }
    }

    if (db != null) {
      db.close();
    }

    return db != null;
  }

  private void copyDatabaseFromAssets() throws IOException {
    ZipEntry entry;
    int size;

    // The asset is a zip archive despite the name suffix.
    InputStream zipStream = context.getAssets().open("dict_en_jp.db.zip.jpg");

    InputStream in = new BufferedInputStream(zipStream);
    ZipInputStream zin = new ZipInputStream(in);

    try {
      // Each entry is written to the same path, so with several entries the last one wins.
      while ((entry = zin.getNextEntry()) != null) {
        byte[] buff = new byte[16 * 1024];

        // Truncates any partial earlier copy before writing.
        OutputStream out = new FileOutputStream(dbPath);

        try {
          while ((size = zin.read(buff)) > 0) {
            out.write(buff, 0, size);
          }

          out.flush();
        } finally {
          out.close();
        }

        zin.closeEntry();
      }
    } finally {
      zin.close();

      zipStream.close();
    }
  }

  /**
   * Copies the database on first use, then opens it read-only; failure ends in an Error, not a
   * checked exception.
   */
  public SQLiteDatabase open() {
    ensureDatabase();

    return SQLiteDatabase.openDatabase(dbPath, null,
        SQLiteDatabase.OPEN_READONLY);
  }

  public void ensureDatabase() {
    if (!databaseExists()) {
      // Creates the databases folder and an empty file so the copy has somewhere to go; the copy
      // then overwrites it.
      this.getReadableDatabase();

      try {
        copyDatabaseFromAssets();
      } catch (IOException ex) {
        ex.printStackTrace();

        throw new Error("Error copying database");
      }
    }
  }
}
