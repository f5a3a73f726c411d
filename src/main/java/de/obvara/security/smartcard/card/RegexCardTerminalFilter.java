package de.obvara.security.smartcard.card;

import java.io.IOException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Accepts the card terminals whose name matches a regular expression (anywhere in the name).
 */
public class RegexCardTerminalFilter implements ICardTerminalFilter {

	/**
	 * @throws IOException
	 *             if <code>pattern</code> is no valid regular expression.
	 */
	static public RegexCardTerminalFilter create(String pattern) throws IOException {
		try {
			return new RegexCardTerminalFilter(Pattern.compile(pattern));
		} catch (PatternSyntaxException e) {
			throw new IOException("illegal card terminal pattern '" + pattern + "'", e);
		}
	}

	private final Pattern pattern;

	public RegexCardTerminalFilter(Pattern pattern) {
		super();
		this.pattern = pattern;
	}

	public boolean accept(ICardTerminal cardTerminal) {
		return cardTerminal != null && pattern.matcher(cardTerminal.getName()).find();
	}

	@Override
	public String toString() {
		return "card terminal name ~ " + pattern.pattern();
	}

}
