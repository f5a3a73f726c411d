package de.obvara.tools.message;

/**
 * A text that is made when it is read, so it follows the locale of the reader.
 */
public interface IMessage {

	public String getString();

}
