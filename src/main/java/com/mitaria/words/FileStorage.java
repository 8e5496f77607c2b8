/*
 * Reads and writes text files in a com.mitaria.dict folder at the root of external storage. Both
 * methods catch their errors and print the stack trace. After that, readFile returns whatever it
 * has read, which is null if nothing was read, and writeFile returns false. The reader uses the
 * platform default charset, while the writer names UTF-8.
 */
package com.mitaria.words;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileStorage {

  /**
   * read text from the file
   */
  public static String readFile(String filename) {
    // Stays null until a line is read, so a missing or empty file returns null.
    String result = null;
    BufferedReader input = null;
    try {
      File dir = new File(Environment.getExternalStorageDirectory() + "/com.mitaria.dict/");

      if (dir != null) {
        File logFile = new File(dir.getAbsolutePath() + "/" + filename);

        input = new BufferedReader(new InputStreamReader(new FileInputStream(
            logFile)));
        String line = null;
        // Every line gets a newline appended, so a file holding only a reads back as a followed by
        // a newline.
        while ((line = input.readLine()) != null) {
          if (result == null) {
            result = "";
          }
          result += line;
          result += '\n';
        }
        input.close();

      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Opening a FileOutputStream without append mode replaces any existing file with the content.
   */
  public static boolean writeFile(String filename, String content) {
    boolean result = false;
    Writer buf = null;
    try {
      File dir = new File(Environment.getExternalStorageDirectory() + "/com.mitaria.dict/");
      // Only the writer creates the folder; the reader expects it to exist and otherwise fails
      // into the catch.
      if (!dir.exists()) {
        dir.mkdirs();
      }

      File nameFile = new File(dir.getAbsolutePath() + "/" + filename);

      // BufferedWriter for performance
      buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
          nameFile), "UTF-8"));
      buf.write(content);
      buf.flush();
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    } finally {
      if (buf != null) {
        try {
          buf.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }
}
