/*
 * Formats null as a fixed text and parses that exact text back to null, passing every other value
 * on to the wrapped java.text.Format.
 */
package de.obvara.tools.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A {@link Format} that formats null as a fixed text and delegates all other values.
 */
public class NullableFormat extends Format {

	private static final long serialVersionUID = 1L;

	private final Format format;

	private final String nullText;

	public NullableFormat(Format format, String nullText) {
		super();
		this.format = format;
		this.nullText = nullText;
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj == null) {
			return toAppendTo.append(nullText);
		}
		return format.format(obj, toAppendTo, pos);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// Matches only if the whole rest of the source, from the parse position on, equals the
		// null text.
		if (source.substring(pos.getIndex()).equals(nullText)) {
			pos.setIndex(source.length());
			return null;
		}
		return format.parseObject(source, pos);
	}
}
