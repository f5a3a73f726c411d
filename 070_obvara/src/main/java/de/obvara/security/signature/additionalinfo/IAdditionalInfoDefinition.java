package de.obvara.security.signature.additionalinfo;

import java.util.Iterator;

/**
 * Iteration order and element type are up to the implementation; callers receive a raw Iterator.
 */
public interface IAdditionalInfoDefinition {

	public boolean isEmpty();

	public Iterator iterator();

}
