package de.obvara.pdf.layout.parser;

/**
 * Thrown to end parsing on purpose (for example when an overflow is not handled); the parsers catch
 * it and stop without an error.
 */
public class PDLStopParse extends PDLParseException {

	public PDLStopParse() {
		super();
	}
}
