/*
 * Compares strings with a Collator built for the default English locale constant, so sorting
 * follows locale rules rather than raw char codes.
 */
package com.mitaria.words;

import com.mitaria.dict.enjp.free.AppConstants;

import java.text.Collator;
import java.util.Comparator;

public class CollatorComparator implements Comparator {
	Collator collator = Collator.getInstance(AppConstants.LOCALE_DEFAULT_ENGLISH);
	
	public int compareStrings(String strLeft, String strRight) {
		return collator.compare(strLeft, strRight);
	}

	@Override
	public int compare(Object object0, Object object1) {
		return compareStrings((String) object0, (String) object1);
	}
}
