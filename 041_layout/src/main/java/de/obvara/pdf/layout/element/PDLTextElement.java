package de.obvara.pdf.layout.element;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * The base class for all element containing text data.
 * 
 */
public abstract class PDLTextElement extends PDLElement {

	/**
	 * Create a new instance for the given text. A description describing style
	 * information etc.
	 * 
	 * @param pad
	 *            The pad providing the text and paragraph format.
	 * @param newText
	 *            A text buffer with a "runs of chars"
	 * @param newOff
	 *            The start offset within newText.
	 * @param newLen
	 *            The number of chars to use for this new instance.
	 * @param direction
	 *            The writing direction.
	 * @return a new instance for the given tokens
	 */
	static public PDLTextElement createTextElement(IPDLTextPad pad,
			char[] newText, int newOff, int newLen, int direction) {
		// Fails early with an explicit message instead of an array access error.
		if (newText == null) {
			throw new NullPointerException("text may not be null");
		}
		// A single character is mapped by its code: 9 tab, 10 line feed, 13 carriage return, 12
		// form feed. Anything else becomes a PDLTextRun.
		if (newLen == 1) {
			// optimize simple elements

			if (newText[newOff] == 9) {
				// special tab element representation
				return new PDLTab(pad.getTextFormat(),
						pad.getParagraphFormat(), direction);
			} else if (newText[newOff] == 10) {
				// special control element representation
				return new PDLLF(pad.getTextFormat(), true);
			} else if (newText[newOff] == 13) {
				// special control element representation
				return new PDLCR(pad.getTextFormat());
			} else if (newText[newOff] == 12) {
				// special control element representation
				return new PDLFF(pad.getTextFormat());
			}
		}
		// generic PDLTextElement instance
		return new PDLTextRun(pad.getTextFormat(), newText, newOff, newLen,
				direction);
	}

	/**
	 * The original mBIDI writing direction
	 */
	private int direction = 0;

	private final PDLTextFormat textFormat;

	private char[] text;

	/**
	 * Create an element with the given list of text tokens. Usually all tokens
	 * for an instance of this class will share the same format descriptor.
	 * 
	 * @param textFormat
	 *            A description of the format to be used to render this element.
	 * @param newText
	 *            A text buffer holding the changes
	 * @param newOff
	 *            The start offset within newText.
	 * @param newLen
	 *            The number of chars from newText to add.
	 * @param direction
	 *            The writing direction.
	 */
	protected PDLTextElement(PDLTextFormat textFormat, char[] newText,
			int newOff, int newLen, int direction) {
		super();
		this.textFormat = textFormat;
		// Copies the range, so the caller may reuse its buffer. An offset plus length beyond the
		// array throws IndexOutOfBoundsException.
		this.text = new char[newLen];
		System.arraycopy(newText, newOff, this.text, 0, newLen);
		// Valid only because the super constructor has already created the layout component.
		setHeight(getTextFormat().getScaledFontHeight());
		this.direction = direction;
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0.0f, 0.0f);
	}

	@Override
	public float getAscent() {
		return getTextFormat().getScaledFontAscent();
	}

	@Override
	public float getDescent() {
		return getTextFormat().getScaledFontDescent();
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Returns the internal array; changing it changes this element's text.
	 */
	public char[] getText() {
		return text;
	}

	public PDLTextFormat getTextFormat() {
		return textFormat;
	}

	@Override
	public boolean isControlElement() {
		return false;
	}

	@Override
	public boolean isTextElement() {
		return true;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int size() {
		return text.length;
	}

	@Override
	public String toString() {
		return new String(text);
	}
}
