/*
 * Zero-size text element for a single carriage return; every instance equals every other, so the
 * fixed hash code keeps equals and hashCode consistent.
 */
package de.obvara.pdf.layout.element;

import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * A "Carriage return" control element.
 * 
 * 
 */
public class PDLCR extends PDLTextElement {

	protected PDLCR(PDLTextFormat state) {
		super(state, new char[] { (char) 0xD }, 0, 1, 0);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PDLCR;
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
