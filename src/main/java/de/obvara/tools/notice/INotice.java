package de.obvara.tools.notice;

/**
 * A note for the user about the state of an object: a code, a readable text and a severity
 * (10 information, 20 warning, 30 error).
 */
public interface INotice {

	public String getCode();

	public int getSeverity();

	/**
	 * The readable text.
	 */
	public String getString();

}
