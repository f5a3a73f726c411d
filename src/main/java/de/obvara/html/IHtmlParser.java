package de.obvara.html;

import java.io.Reader;

/**
 * Parses HTML and tells its handler about the tags and text found.
 */
public interface IHtmlParser {

	/**
	 * Parses the whole document; exceptions thrown by the handler pass through unchanged.
	 */
	public void parse(Reader reader) throws Exception;

}
