/*
 * Format that passes values through unchanged: formatting appends the object's string form, or
 * nothing for null, and parsing returns the remaining source text as a String.
 */
package de.obvara.swt.viewer.common;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A non processing Format.
 * 
 * 
 */
public class PlainFormat extends Format {

	public PlainFormat() {
		super();
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos) {
		if (obj == null) {
			toAppendTo.append("");
		} else {
			toAppendTo.append(String.valueOf(obj));
		}
		return toAppendTo;
	}

	public Object parseObject(String source, ParsePosition pos) {
		// Consumes all text from the current index to the end; an index already at the end yields
		// an empty string.
		String result = source.substring(pos.getIndex());
		pos.setIndex(source.length());
		return result;
	}

}
