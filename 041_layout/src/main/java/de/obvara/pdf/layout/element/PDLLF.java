/*
 * Line-feed text element with no width. Its height is the scaled font height set by the text
 * element constructor, or zero when created with hasHeight false; all instances are equal with
 * hash code 27.
 */
package de.obvara.pdf.layout.element;

import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * A "Line feed" element.
 * 
 * 
 */
public class PDLLF extends PDLTextElement {

	private boolean hasHeight = true;

	public PDLLF(PDLTextFormat state, boolean hasHeight) {
		super(state, new char[] { (char) 0xA }, 0, 1, 0);
		this.hasHeight = hasHeight;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PDLLF;
	}

	@Override
	public float getHeight() {
		if (hasHeight) {
			return super.getHeight();
		}
		return 0.0f;
	}

	@Override
	public float getWidth() {
		return 0.0f;
	}

	@Override
	public int hashCode() {
		return 27;
	}

}
