/*
 * Value object whose metrics are fixed at construction and returned unchanged. JPodFontResolver
 * fills it with values already scaled to the font size, so the getters do no arithmetic.
 */
package de.obvara.pdf.flyingsaucer;

import org.xhtmlrenderer.render.FSFontMetrics;

public class JPodFSFontMetrics implements FSFontMetrics {

	private float ascent;

	private float descent;

	private float strikethroughOffset;

	private float strikethroughThickness;

	private float underlineOffset;

	private float underlineThickness;

	/**
	 * Values are stored exactly as given, with no change of sign or units, so the caller sets both
	 * conventions.
	 */
	public JPodFSFontMetrics(float ascent, float descent,
			float strikethroughOffset, float strikethroughThickness,
			float underlineOffset, float underlineThickness) {
		super();
		this.ascent = ascent;
		this.descent = descent;
		this.strikethroughOffset = strikethroughOffset;
		this.strikethroughThickness = strikethroughThickness;
		this.underlineOffset = underlineOffset;
		this.underlineThickness = underlineThickness;
	}

	@Override
	public float getAscent() {
		return ascent;
	}

	@Override
	public float getDescent() {
		return descent;
	}

	@Override
	public float getStrikethroughOffset() {
		return strikethroughOffset;
	}

	@Override
	public float getStrikethroughThickness() {
		return strikethroughThickness;
	}

	@Override
	public float getUnderlineOffset() {
		return underlineOffset;
	}

	@Override
	public float getUnderlineThickness() {
		return underlineThickness;
	}
}
