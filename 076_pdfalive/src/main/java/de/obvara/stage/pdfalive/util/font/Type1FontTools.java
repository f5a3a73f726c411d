/*
 * Converts between a Type 1 CharSet string, which is a run of /name tokens, and a set of glyph
 * names, applying #xx hex escapes in both directions. parseCharSet matches tokens back to back
 * with NAME_PATTERN and unescapes each name, and toCharSet escapes each name and joins the results
 * with slashes.
 */
package de.obvara.stage.pdfalive.util.font;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Type1FontTools {

	// either escape sequence "#xx" or invalid #
	private static final Pattern ESCAPE_PATTERN = Pattern.compile("#(?<code>.{0,2})");

	// name in combination with char set
	private static final Pattern NAME_PATTERN = Pattern.compile("\\G/(?<name>[\\x21-\\x2e\\x30-\\x7e]*)\\s*");

	private static final String NAME_GROUP = "name";

	/**
	 * The \G anchor makes each match start where the previous one ended, so any gap stops the
	 * loop; for example "/a x" matches "/a " up to offset 3, leaving "x" and throwing, while "/a
	 * /b#41" yields {"a", "bA"} and an empty string yields an empty set.
	 */
	public static Set<String> parseCharSet(String s) {
		Set<String> names = new HashSet<>();
		// skip leading and trailing whitespace
		s = s.trim();
		int last = 0;
		// names separated by whitespace
		Matcher matcher = NAME_PATTERN.matcher(s);
		while (matcher.find()) {
			last = matcher.end();
			String name = unescapeName(matcher.group(NAME_GROUP));
			names.add(name);
		}
		// here should be no more non-matched characters
		if (last != s.length()) {
			throw new IllegalArgumentException("invalid name: " + s.substring(last));
		}
		return names;
	}

	/**
	 * Copies the text between escapes and decodes each escape; the pattern takes up to two
	 * characters after #, so "#4" at the end or "#zz" throws IllegalArgumentException, while
	 * "A#20B" becomes "A B".
	 */
	private static String unescapeName(String s) {
		StringBuilder sb = new StringBuilder();
		int last = 0;
		Matcher matcher = ESCAPE_PATTERN.matcher(s);
		while (matcher.find()) {
			sb.append(s, last, matcher.start());
			last = matcher.end();
			String code = matcher.group("code");
			if (code.length() != 2) {
				throw new IllegalArgumentException("invalid escape sequence: #" + code);
			}
			try {
				char c = (char) Integer.parseInt(code, 16);
				sb.append(c);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("invalid escape sequence: #" + code);
			}
		}
		sb.append(s, last, s.length());
		return sb.toString();
	}

	/**
	 * Names are written without whitespace, so ["a", "b"] gives "/a/b", in the collection's
	 * iteration order; an empty collection gives "".
	 */
	public static String toCharSet(Collection<String> collection) {
		StringBuilder sb = new StringBuilder();
		for (String name : collection) {
			sb.append('/').append(escape(name));
		}
		return sb.toString();
	}

	/**
	 * Only printable ASCII other than # and / is written literally.
	 */
	private static boolean isRegularCharacter(char c) {
		return 0x21 <= c && c <= 0x7e && c != '#' && c != '/';
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		int n = s.length();
		for (int i = 0; i < n; ++i) {
			char c = s.charAt(i);
			if (isRegularCharacter(c)) {
				sb.append(c);
			} else {
				// Only the low byte is kept, so a space becomes "#20" and a character above 0xff
				// loses its high byte, for example U+0141 becomes "#41".
				sb.append(String.format("#%02x", c & 0xff));
			}
		}
		return sb.toString();
	}

}
