package de.obvara.document.location;

/**
 * An object that can tell where in a document it is.
 */
public interface ILocationSupport {

	public ILocation createLocation();
}
