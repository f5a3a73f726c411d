package de.obvara.tools.message;

import java.util.Set;

/**
 * A named set of message texts, looked up by key.
 * <p>
 * A key that has no text gives the key itself, with its arguments, so a missing
 * bundle file never hides what was meant.
 */
public interface IMessageBundle {

	/**
	 * The keys that have a text.
	 */
	public Set<String> getCodes();

	/**
	 * The message for <code>key</code> and <code>args</code>; its text is looked up when it is
	 * read.
	 */
	default public IMessage getMessage(String key, Object... args) {
		return new Message(this, key, args);
	}

	/**
	 * The pattern stored for <code>key</code>, or <code>null</code> where there is none.
	 */
	public String getPattern(String key);

	/**
	 * The text for <code>key</code>, formatted with <code>args</code>.
	 */
	public String getString(String key, Object... args);

}
