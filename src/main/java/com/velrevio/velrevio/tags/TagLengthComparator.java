/*
 * Orders strings longest first: compare returns s2.length() minus s1.length(), so "abc" against
 * "a" gives -2 and "abc" sorts earlier; any non-String argument throws ClassCastException.
 */
package com.velrevio.velrevio.tags;

import java.util.Comparator;

/**
 * Compare two strings based on their length
 */
public class TagLengthComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByLength((String)lhs, (String)rhs);
	}
	
	public int compareByLength(String s1, String s2)
	{
		int delta = 0;
		delta = s2.length() - s1.length();
		return delta;
	}
}
