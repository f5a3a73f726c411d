package de.obvara.document.location;

/**
 * A place in a document (a page, a field, a selection) that can be shown again.
 */
public interface ILocation {

	/**
	 * Show the place.
	 */
	public void open();
}
