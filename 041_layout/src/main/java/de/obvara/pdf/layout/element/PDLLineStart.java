package de.obvara.pdf.layout.element;

import de.obvara.layout.ITrimmableComponent;

/**
 * An element signaling the beginnning of a line within a paragraph. This
 * element will be put in front of the first element in a paragraph after a line
 * has been finished for doing a horizontal reset.
 * 
 * 
 */
public class PDLLineStart extends PDLControlElement implements
		ITrimmableComponent {

	/**
	 * Marker with no size of its own.
	 */
	public PDLLineStart() {
		super();
	}

	/**
	 * Equality is by type only; every line start equals every other, with constant hash code 27.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof PDLLineStart;
	}

	@Override
	public int hashCode() {
		return 27;
	}

	public boolean isTrimmable() {
		// a line start is never trimmable
		return false;
	}

}
