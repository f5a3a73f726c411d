/*
 * Lays out plain text character by character through the inherited word buffer. A word is flushed
 * on whitespace, before every char in char mode, or after a break char unless isBreakBeforeContent
 * objects. While noLineBreak is set, all chars go into one unbroken buffer. A PDLStopParse ends
 * parsing without an error.
 */
package de.obvara.pdf.layout.parser;

import de.obvara.pdf.layout.pad.IPDLTextPad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A helper for text parsing
 * 
 * 
 */
public class PDLTextPlainParser extends PDLAbstractDocumentParser {

	@Override
	protected void basicParseFragment(Reader reader) throws IOException,
			PDLParseException {
		try {
			writeLineHyphenate(reader);
		} catch (PDLStopParse e) {
		}
	}

	@Override
	protected IPDLTextPad getActivePad() {
		return getPad();
	}

	/**
	 * Lay out the text from <code>reader</code> word by word.
	 * 
	 * @throws PDLParseException
	 */
	@Override
	protected void writeLineHyphenate(Reader reader) throws IOException,
			PDLParseException {
		BufferedReader bReader = new BufferedReader(reader, 10);
		int i = bReader.read();
		while (i != -1) {
			char c = (char) i;
			if (isNoLineBreak()) {
				putBuffer(c);
			} else {
				if (isCharMode()) {
					flush();
				} else if (isBreakBefore(c)) {
					flush();
				}
				putBuffer(c);
				if (isWhitespace(c)) {
					flush();
				} else if (isBreakAfter(c)) {
					// Marking 3 chars fits in the 10-char buffer, so reset returns to the char
					// right after c.
					bReader.mark(3);
					char[] lookahead = new char[3];
					int lookaheadRead = 0;
					int j;
					do {
						j = bReader.read();
						if (j != -1) {
							lookahead[lookaheadRead++] = (char) j;
						}
					} while (j != -1 && lookaheadRead != lookahead.length);
					bReader.reset();
					// Unlike the bidi parser, a short lookahead is still tested. At end of input
					// the count is 0, which allows the break. In "1.5" the digit after '.' keeps
					// it unbroken.
					if (isBreakBeforeContent(c, lookahead, lookaheadRead)) {
						flush();
					}
				}
			}
			i = bReader.read();
		}
	}
}
