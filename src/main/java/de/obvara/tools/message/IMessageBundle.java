package de.obvara.tools.message;

/**
 * A named set of message texts, looked up by key.
 * <p>
 * A key that has no text gives the key itself, with its arguments, so a missing
 * bundle file never hides what was meant.
 */
public interface IMessageBundle {

	/**
	 * The text for <code>key</code>, formatted with <code>args</code>.
	 */
	public String getString(String key, Object... args);

}
