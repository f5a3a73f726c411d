package de.obvara.document.aspect;

/**
 * A kind of information about a document (its basic properties, a rendered page...), by id.
 */
public interface IAspectType {

	public String getId();

}
