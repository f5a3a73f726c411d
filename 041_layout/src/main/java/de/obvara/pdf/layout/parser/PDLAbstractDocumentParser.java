package de.obvara.pdf.layout.parser;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.element.PDLFF;
import de.obvara.pdf.layout.element.PDLLF;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.io.IOException;
import java.io.Reader;
import java.text.Bidi;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A helper for text parsing
 * 
 * 
 */
public abstract class PDLAbstractDocumentParser implements IAttributeSupport {
	/**
	 * CHAR_MODE flushes before every character, so each one becomes its own element. WORD_MODE and
	 * LINE_MODE both break only at whitespace and break characters in writeLineHyphenate and
	 * layoutParagraph.
	 */
	public static final int CHAR_MODE = 0;

	public static final int WORD_MODE = 1;

	public static final int LINE_MODE = 2;

	private IPDLCreationHandler creationHandler;

	private IPDLTextPad pad;

	private Map parameters;

	/**
	 * Holds the current word. putBuffer grows it as soon as it fills, so the next write always has
	 * a free slot.
	 */
	private char[] buffer = new char[1000];

	private boolean handlingOverflow = false;

	private List currentOverflow = null;

	/**
	 * These start as true, so newLine(false) or newParagraph at the very start lays out no empty
	 * lines.
	 */
	private boolean newlineFound = true;

	private boolean paragraphFound = true;

	private boolean whitespaceFound = true;

	private float lineAscent = 0f;

	private float lineDescent = 0f;

	private int mode = WORD_MODE;

	private int pos = 0;

	private final AttributeMap attributes = new AttributeMap();

	private boolean noLineBreak = false;

	private float fillerHeight = 0f;

	private int direction = Bidi.DIRECTION_LEFT_TO_RIGHT;

	protected abstract void basicParseFragment(Reader reader)
			throws IOException, PDLParseException;

	public void checkOverflow() throws PDLParseException {
		List overflow = getActivePad().getOverflow();
		if (overflow == null) {
			return;
		}
		// Skips the overflow that is already being handled, so the checks made during its replay
		// do not pass it to the handler again.
		if (overflow.equals(currentOverflow)) {
			return;
		}
		// Without a handler the overflow is ignored and layout goes on in the same pad.
		if (getCreationHandler() != null) {
			try {
				setHandlingOverflow(true);
				currentOverflow = overflow;
				handleOverflow(overflow);
				currentOverflow = null;
			} finally {
				setHandlingOverflow(false);
			}
		}
	}

	public void close() throws PDLParseException {
		// A stop during the final flush or overflow handling ends close quietly, and handleEnd is
		// still called.
		try {
			if (getActivePad() != null) {
				flush();
				// The handler may install a new pad during checkOverflow. That pad is closed too,
				// and the original is closed only once.
				IPDLTextPad tempPad = getActivePad();
				tempPad.close();
				checkOverflow();
				if (getActivePad() != tempPad) {
					getActivePad().close();
				}
			}
		} catch (PDLStopParse e) {
		}
		// notify the handler only if one is installed
		if (getCreationHandler() != null) {
			getCreationHandler().handleEnd(this);
		}
	}

	/**
	 * put a new line
	 * 
	 * @throws PDLParseException
	 */
	public void endCurrentLine(boolean hasHeight) throws PDLParseException {
		// The pending word goes out before the filler and line feed, so it stays on the line being
		// ended.
		flush();
		if (getFillerHeight() > 0f) {
			// The filler is 1.0 wide and is laid out once, before the line feed, then cleared.
			getActivePad().layoutElement(
					new LayoutPrimitive(1.0f, getFillerHeight()));
			fillerHeight = 0f;
		}
		setNewlineFound(true);
		PDLElement element = new PDLLF(getActivePad().getTextFormat(), hasHeight);
		getActivePad().layoutElement(element);
		checkOverflow();
	}

	/**
	 * Like {@link #endCurrentLine(boolean)}, except that a line feed is laid
	 * out only if a filler is pending.
	 * 
	 * @param hasHeight
	 * @throws PDLParseException
	 */
	protected void endCurrentLineOnly(boolean hasHeight)
			throws PDLParseException {
		flush();
		if (getFillerHeight() > 0f) {
			getActivePad().layoutElement(
					new LayoutPrimitive(1.0f, getFillerHeight()));
			fillerHeight = 0f;
			// The filler needs a line feed after it. Because the filler is already cleared,
			// endCurrentLine adds only the line feed.
			endCurrentLine(false);
		}
		// Without a filler no line feed is laid out, but the state still counts as being at the
		// start of a line.
		setNewlineFound(true);
		checkOverflow();
	}

	/**
	 * flush the buffer with the current word
	 * 
	 * @throws PDLParseException
	 */
	public void flush() throws PDLParseException {
		if (getActivePad() == null) {
			return;
		}
		// An empty buffer means there is nothing to lay out and no overflow check.
		if (pos == 0) {
			return;
		}
		IPDLTextPad activePad = getActivePad();
		PDLElement element = activePad.createTextElement(buffer, 0, pos,
				getDirection());
		// Cleared before layout, so the same characters are never laid out twice, even if layout
		// or overflow handling throws.
		pos = 0;
		activePad.layoutElement(element);
		// The element's metrics feed the line ascent and descent; see setCurrentAscentDescent.
		setCurrentAscentDescent(element.getAscent(), element.getDescent());
		checkOverflow();
	}

	/**
	 * 
	 * @return The pad that currently receives the output.
	 */
	protected abstract IPDLTextPad getActivePad();

	/**
	 * @see de.obvara.tools.attribute.IAttributeSupport#getAttribute(java.lang.Object)
	 */
	@Override
	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public IPDLCreationHandler getCreationHandler() {
		return creationHandler;
	}

	public int getDirection() {
		return this.direction;
	}

	public float getFillerHeight() {
		return fillerHeight;
	}

	public float getLineAscent() {
		return lineAscent;
	}

	public float getLineDescent() {
		return lineDescent;
	}

	public int getMode() {
		return mode;
	}

	public IPDLTextPad getPad() {
		return pad;
	}

	public Map getParameters() {
		return parameters;
	}

	protected void handleOverflow(List overflow) throws PDLParseException {
		// let the handler decide if and how to handle the overflow
		IPDLTextPad previousPad = getActivePad();
		// The previous pad is closed before the handler is asked, whether or not the handler takes
		// the overflow.
		previousPad.close();
		boolean handled = getCreationHandler().handleOverflow(this, overflow);
		if (!handled) {
			// The parsers and close catch this stop, which ends parsing without an error.
			throw new PDLStopParse();
		}
		// replay the overflow
		getActivePad().getLayouter().setReplayMode(true);
		replayOverflow(overflow);
		getActivePad().getLayouter().setReplayMode(false);
		checkOverflow();
	}

	/**
	 * 
	 * @param c
	 * @return true, if the character can be treated as end of a word. This
	 *         is checked after the character has been added to the buffer.
	 */
	protected boolean isBreakAfter(char c) {
		// The soft hyphen U+00AD also allows a break after it.
		return "-_,.;:/\\=".indexOf(c) != -1 || c == '\u00ad';
	}

	/**
	 * Check, if we have to start a new word with a character. This check is
	 * necessary before adding a character to the buffer.
	 * 
	 * @param c
	 *            the character to write
	 * @return <code>true</code> if a new word must be started for that
	 *         character
	 */
	protected boolean isBreakBefore(char c) {
		return isWhitespace(c);
	}

	/**
	 * @param breakAfterChar
	 * @param lookahead
	 * @return <code>true</code> if a break may follow
	 *         <code>breakAfterChar</code>, given the lookahead
	 * @see #isBreakAfter(char)
	 */
	protected boolean isBreakBeforeContent(char breakAfterChar,
			char[] lookahead, int lookaheadRead) {
		// With no lookahead, at the end of input, a break is allowed.
		if (lookaheadRead == 0) {
			return true;
		}
		// A comma or period followed by a digit stays inside the word, as in "3.14" or "1,000".
		if (breakAfterChar == ',' || breakAfterChar == '.') {
			if (lookahead[0] >= '0' && lookahead[0] <= '9') {
				return false;
			}
		}
		return true;
	}

	public boolean isCharMode() {
		return getMode() == CHAR_MODE;
	}

	protected boolean isHandlingOverflow() {
		return handlingOverflow;
	}

	public boolean isLineMode() {
		return getMode() == LINE_MODE;
	}

	/**
	 * Return
	 * <code>true</code> if the character is considered as line break.
	 * 
	 * @param c
	 */
	protected boolean isNewLine(char c) {
		// TODO handle additional line break characters
		// u000D / u000B / u0085 / u2028 / u2029
		return c == '\n';
	}

	protected boolean isNewlineFound() {
		return newlineFound;
	}

	public boolean isNoLineBreak() {
		return noLineBreak;
	}

	protected boolean isParagraphFound() {
		return paragraphFound;
	}

	/**
	 * A char is considered as word whitespace for the purpose of word breaks.
	 * 
	 * @param c
	 */
	protected boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}

	protected boolean isWhitespaceFound() {
		return whitespaceFound;
	}

	public boolean isWordMode() {
		return getMode() == WORD_MODE;
	}

	/**
	 * If <code>forced</code> is <code>true</code>, the new line is started
	 * independent of the current state. Otherwise the current state is used to
	 * avoid a new line if the previous one is not yet finished.
	 * 
	 * @param forced
	 * @throws PDLParseException
	 */
	public void newLine(boolean forced) throws PDLParseException {
		// An unforced call does nothing right after a line end, so repeated calls give no blank
		// lines.
		if (forced || !isNewlineFound()) {
			endCurrentLine(true);
		}
	}

	/**
	 * insert a new page break
	 * 
	 * @throws PDLParseException
	 */
	public void newPage() throws PDLParseException {
		flush();
		// A new page starts with no line metrics.
		resetCurrentAscentDescent();
		setNewlineFound(true);
		setParagraphFound(true);
		PDLElement element = new PDLFF(getActivePad().getTextFormat());
		getActivePad().layoutElement(element);
		checkOverflow();
	}

	/**
	 * Put as many newlines till we get a blank line.
	 * 
	 * @throws PDLParseException
	 */
	public void newParagraph() throws PDLParseException {
		// The first step ends an open line and the second adds the blank line. After "text" both
		// run, giving two line feeds. Right after a paragraph start both are skipped.
		if (!isNewlineFound()) {
			endCurrentLine(true);
		}
		if (!isParagraphFound()) {
			endCurrentLine(true);
		}
		setParagraphFound(true);
	}

	/**
	 * Parse the text from <code>reader</code> into the pad and close the
	 * parser.
	 * <p>
	 * If an overflow is created <code>IPDLCreationHandler.handleOverflow</code>
	 * will be called. This handler method may close the first pad and provide
	 * a new one, ready to fill the overflow into it. If the handler does not
	 * handle the overflow, parsing stops.
	 * </p>
	 * 
	 * @throws IOException
	 * 
	 */
	public void parse(Reader reader) throws IOException, PDLParseException {
		parseFragment(reader);
		close();
	}

	public final void parseFragment(Reader reader) throws IOException,
			PDLParseException {
		basicParseFragment(reader);
		endCurrentLineOnly(false);
	}

	protected void putBuffer(char c) {
		buffer[pos++] = c;
		if (pos == buffer.length) {
			// Doubling goes 1000, 2000, 4000. Growing right after the write keeps a slot free for
			// the next call.
			char[] temp = new char[buffer.length * 2];
			System.arraycopy(buffer, 0, temp, 0, buffer.length);
			buffer = temp;
		}
	}

	/**
	 * @param key
	 * @see IAttributeSupport#removeAttribute
	 */
	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Replay the overflow into the active pad.
	 * 
	 * @param overflow
	 */
	protected void replayOverflow(List overflow) throws PDLParseException {
		if (getActivePad() == null) {
			return;
		}
		Iterator io = overflow.iterator();
		while (io.hasNext()) {
			ILayoutComponent element = (ILayoutComponent) io.next();
			getActivePad().layoutElement(element);
		}
	}

	public void resetCurrentAscentDescent() {
		setLineAscent(0f);
		setLineDescent(0f);
	}

	/**
	 * @param key
	 * @param value
	 * @see IAttributeSupport#setAttribute(java.lang.Object, java.lang.Object)
	 */
	@Override
	public final Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public void setCreationHandler(IPDLCreationHandler overflowHandler) {
		this.creationHandler = overflowHandler;
	}

	protected void setCurrentAscentDescent(float currentLineAscent,
			float currentLineDescent) {
		// The first element of a line sets the metrics. Later ones keep the larger ascent and the
		// lower descent: ascents 8 and 10 give 10, descents -2 and -3 give -3.
		if (isNewlineFound()) {
			setLineAscent(currentLineAscent);
			setLineDescent(currentLineDescent);
		} else {
			setLineAscent(Math.max(currentLineAscent, this.lineAscent));
			setLineDescent(Math.min(currentLineDescent, this.lineDescent));
		}
	}

	public void setDirection(int dir) {
		this.direction = dir;
	}

	/**
	 * Request a filler, which fills the place between the objects created by
	 * the parser and the current baseline. Multiple calls reset the filler to
	 * the greatest height.
	 * <p>
	 * A filler is used for alignment. Baselines will then be normalized to the
	 * filler bottom line.
	 * </p>
	 * 
	 * @param fillerHeight
	 */
	public void setFillerHeight(float fillerHeight) {
		// The height only grows until the filler is laid out, so 5 then 3 keeps 5.
		if (fillerHeight > getFillerHeight()) {
			this.fillerHeight = fillerHeight;
		}
	}

	protected void setHandlingOverflow(boolean handlingOverflow) {
		this.handlingOverflow = handlingOverflow;
	}

	protected void setLineAscent(float lineAscent) {
		this.lineAscent = lineAscent;
	}

	protected void setLineDescent(float lineDescent) {
		this.lineDescent = lineDescent;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	protected void setNewlineFound(boolean newlineFound) {
		this.newlineFound = newlineFound;
		// The flags cascade: a paragraph implies a newline, which implies whitespace. Clearing
		// whitespace clears the other two.
		if (newlineFound) {
			setWhitespaceFound(true);
		}
	}

	public void setNoLineBreak(boolean noLineBreak) {
		this.noLineBreak = noLineBreak;
	}

	public void setPad(IPDLTextPad pad) {
		this.pad = pad;
	}

	public void setParagraphFound(boolean b) {
		paragraphFound = b;
		if (paragraphFound) {
			setNewlineFound(true);
		}
	}

	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}

	/**
	 * @param whitespaceFound
	 */
	protected void setWhitespaceFound(boolean whitespaceFound) {
		this.whitespaceFound = whitespaceFound;
		if (!whitespaceFound) {
			setNewlineFound(false);
			setParagraphFound(false);
		}
	}

	/**
	 * Break before and after each line break character.
	 * 
	 * 
	 * @throws PDLParseException
	 */
	protected void writeLine(Reader reader) throws IOException,
			PDLParseException {
		int i = reader.read();
		while (i != -1) {
			char c = (char) i;
			if (isNewLine(c)) {
				// A newline character becomes an element of its own, apart from the text around
				// it.
				flush();
				putBuffer(c);
				flush();
			} else {
				putBuffer(c);
			}
			i = reader.read();
		}
	}

	protected abstract void writeLineHyphenate(Reader reader)
			throws IOException, PDLParseException;
}
