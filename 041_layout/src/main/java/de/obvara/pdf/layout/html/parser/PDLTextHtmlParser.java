package de.obvara.pdf.layout.html.parser;

import de.obvara.html.IHtmlParser;
import de.obvara.html.impl.tagsoup.TagSoupParser;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.layout.parser.PDLStopParse;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class PDLTextHtmlParser extends PDLAbstractDocumentParser {

	private PDLHtmlHandler handler;

	private IFontFactory fontFactory;

	private ILocator baseLocator;

	/**
	 * This starts out true, before any text has been written.
	 */
	private boolean afterTextLine = true;

	public PDLTextHtmlParser(IFontFactory fontFactory) {
		super();

		this.fontFactory = fontFactory;
	}

	@Override
	protected void basicParseFragment(Reader r) throws IOException,
			PDLParseException {
		// A fresh handler is created for every fragment. A pad set earlier therefore reaches only
		// the superclass, which is why setPad checks for a null handler.
		this.handler = new PDLHtmlHandler(this);
		IHtmlParser parser = createParser(handler);
		try {
			parser.parse(r);
		} catch (PDLStopParse parse) {
			// parsing was stopped on purpose
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new PDLParseException(e);
		}
	}

	protected IHtmlParser createParser(PDLHtmlHandler handler)
			throws PDLParseException {
		return new TagSoupParser(handler);
	}

	@Override
	protected IPDLTextPad getActivePad() {
		return getPDEHandler().getActivePad();
	}

	public ILocator getBaseLocator() {
		return baseLocator;
	}

	public IFontFactory getFontFactory() {
		return fontFactory;
	}

	protected PDLHtmlHandler getPDEHandler() {
		return handler;
	}

	@Override
	protected void handleOverflow(List overflow) throws PDLParseException {
		// The handler sees the overflow before the superclass processes it. replayOverflow follows
		// the same order.
		getPDEHandler().handleOverflow(overflow);
		super.handleOverflow(overflow);
	}

	protected boolean isAfterTextLine() {
		return afterTextLine;
	}

	@Override
	protected void replayOverflow(List overflow) throws PDLParseException {
		getPDEHandler().replayOverflow(overflow);
		super.replayOverflow(overflow);
	}

	public ILocator resolveResource(String path) {
		try {
			// Only the URI path is kept, so scheme, host, query and fragment are dropped. Text
			// that is not a valid URI, or an opaque URI without a path, is used unchanged.
			String uriPath = new URI(path).getPath();
			if (uriPath != null) {
				path = uriPath;
			}
		} catch (URISyntaxException e) {
			// we'll take path as is
		}
		File file = new File(path);
		if (file.isAbsolute() || (getBaseLocator() == null)) {
			return new FileLocator(path);
		} else {
			return getBaseLocator().getChild(path);
		}
	}

	protected void setAfterTextLine(boolean afterTextLine) {
		this.afterTextLine = afterTextLine;
	}

	public void setBaseLocator(ILocator context) {
		this.baseLocator = context;
	}

	@Override
	public void setPad(IPDLTextPad pad) {
		super.setPad(pad);
		if (getPDEHandler() != null) {
			getPDEHandler().setPad(pad);
		}
	}

	@Override
	protected void writeLine(Reader reader) throws IOException,
			PDLParseException {
		// This clears the collapse flag, so the next whitespace in hyphenating mode is not
		// suppressed by state from earlier text.
		setWhitespaceFound(false);
		super.writeLine(reader);
	}

	/**
	 * Write the contents of reader and insert line/page breaks as dictated by
	 * the textformat
	 * 
	 * @param reader
	 */
	@Override
	protected void writeLineHyphenate(Reader reader) throws IOException,
			PDLParseException {
		// we break on all tag boundaries
		BufferedReader bReader = new BufferedReader(reader, 10);
		for (int i = bReader.read(); i != -1; i = bReader.read()) {
			char c = (char) i;
			boolean ws = isWhitespace(c);
			if (ws) {
				// avoid multiple adjacent whitespaces in output line
				if (isWhitespaceFound()) {
					continue;
				}
				setWhitespaceFound(true);
				c = ' ';
			} else {
				setAfterTextLine(true);
				setWhitespaceFound(false);
			}
			if (isNoLineBreak()) {
				// no new lines at all
				putBuffer(c);
			} else {
				// try not to flush consecutive whitespace or
				// breakBefore-Chars
				if (isCharMode() || isBreakBefore(c)) {
					flush();
				}
				putBuffer(c);
				// bind whitespace to current line
				if (ws) {
					// Flushing after the whitespace keeps it at the end of the current line rather
					// than at the start of the next one.
					flush();
				} else { // always put a possible whitespace in the current
					// line
					if (isBreakAfter(c)) {
						// Up to three characters are peeked, and reset rewinds to this mark. The
						// mark limit of 3 is within the buffer size of 10. The end of input is not
						// stored or counted.
						bReader.mark(3);
						int j;
						char[] lookahead = new char[3];
						int lookaheadRead = 0;
						do {
							j = bReader.read();
							if (j != -1) {
								lookahead[lookaheadRead++] = (char) j;
							}
						} while ((j != -1) && (lookaheadRead != lookahead.length));
						bReader.reset();
						if (isBreakBeforeContent(c, lookahead, lookaheadRead)) {
							flush();
						}
					}
				}
			}
		}
	}

}
