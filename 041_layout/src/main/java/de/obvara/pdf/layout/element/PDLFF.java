/*
 * Zero-size text element holding one form-feed character; all instances are equal to each other
 * and share the constant hash code 27.
 */
package de.obvara.pdf.layout.element;

import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * A "Form Feed" element.
 * 
 * 
 */
public class PDLFF extends PDLTextElement {

	public PDLFF(PDLTextFormat state) {
		super(state, new char[] { 0xC }, 0, 1, 0);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PDLFF;
	}

	@Override
	public float getHeight() {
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
