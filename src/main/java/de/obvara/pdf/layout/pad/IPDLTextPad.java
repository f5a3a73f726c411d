package de.obvara.pdf.layout.pad;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;

import java.util.List;

/**
 * A pad text and other elements are laid out on: it holds the current text and paragraph format
 * and a layouter for the area to fill. What does not fit is kept as overflow.
 */
public interface IPDLTextPad {

	/**
	 * Ends the layout: the pending line is laid out and the lines are aligned. Closing again does
	 * nothing.
	 */
	public void close();

	/**
	 * A new element for the characters, in the pad's current formats.
	 */
	public PDLElement createTextElement(char[] text, int offset, int length, int direction);

	/**
	 * The container holding everything laid out on this pad.
	 */
	public ILayoutContainer getLayoutContainer();

	public PDLLayouter getLayouter();

	/**
	 * The components that did not fit, in order; null while everything fits.
	 */
	public List getOverflow();

	public PDLParagraphFormat getParagraphFormat();

	public PDLTextFormat getTextFormat();

	/**
	 * Lays out the element behind the ones before it. Line feeds end the line, form feeds end the
	 * pad (everything after them overflows).
	 */
	public void layoutElement(ILayoutComponent element);

	/**
	 * Continues the layout in the area of a new layouter.
	 */
	public void setLayouter(PDLLayouter layouter);

	public void setParagraphFormat(PDLParagraphFormat paragraphFormat);

	public void setTextFormat(PDLTextFormat textFormat);

	/**
	 * Draws all laid out elements on the device.
	 */
	public void writeOn(ICSDevice device);

}
