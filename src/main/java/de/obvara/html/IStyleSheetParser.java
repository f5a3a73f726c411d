package de.obvara.html;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses CSS: a declaration list (a style attribute) or a style sheet.
 */
public interface IStyleSheetParser {

	/**
	 * Parses declarations like "color: red; margin-left: 2cm".
	 */
	public IStyle parseStyle(String declarations) throws IOException;

	public IStyleSheet parseStyleSheet(Reader reader) throws IOException;

}
