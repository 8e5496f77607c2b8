/*
 * Shared constants: the package name, read from Main's class when this class loads, and the
 * locales that Main maps its text-to-speech tags onto.
 */
package com.mitaria.dict.enjp.free;

import java.util.Locale;

public class AppConstants {

  public static final String PACKAGE_NAME = Main.class.getPackage().getName();

  public static final Locale LOCALE_EN_US = new Locale("eng", "US");

  public static final Locale LOCALE_EN_GB = new Locale("eng", "GB");

  public static final Locale LOCALE_JA = new Locale("ja");

  public static final Locale LOCALE_ENGLISH = new Locale("eng");

  public static final Locale LOCALE_DEFAULT_ENGLISH = LOCALE_ENGLISH;
}
