/*
 * Builds the app's database directory from the package-name constant, ending in a slash.
 */
package com.mitaria.dict.db;

import com.mitaria.dict.enjp.free.AppConstants;

public interface DatabasePaths
{
	public static final String databaseDir = "/data/data/"
			+ AppConstants.PACKAGE_NAME + "/databases/";
}
