package de.obvara.pdf.content;

import de.obvara.pdf.font.PDFont;

import java.awt.geom.AffineTransform;

/**
 * The text parameters of a graphics state, plus the text and text line matrix of the current
 * text object.
 */
public class TextState {

	public float charSpacing = 0;

	public float wordSpacing = 0;

	/** horizontal scaling in percent */
	public float horizontalScaling = 100;

	public float leading = 0;

	public PDFont font;

	public float fontSize = 0;

	/** 0 fill, 1 stroke, 2 fill and stroke, 3 invisible, 4-7 the same adding to the clip */
	public int renderingMode = 0;

	public float rise = 0;

	/** the text matrix */
	public AffineTransform transform = new AffineTransform();

	/** the text line matrix */
	public AffineTransform lineTransform = new AffineTransform();

	public TextState copy() {
		TextState result = new TextState();
		result.charSpacing = charSpacing;
		result.wordSpacing = wordSpacing;
		result.horizontalScaling = horizontalScaling;
		result.leading = leading;
		result.font = font;
		result.fontSize = fontSize;
		result.renderingMode = renderingMode;
		result.rise = rise;
		result.transform = new AffineTransform(transform);
		result.lineTransform = new AffineTransform(lineTransform);
		return result;
	}
}
