package de.obvara.security.signature.additionalinfo;

import java.util.Iterator;

/**
 * The kinds of additional information a signature format supports, in the implementation's order.
 */
public interface IAdditionalInfoDefinition extends Iterable<IAdditionalInfo> {

	public boolean isEmpty();

	public Iterator<IAdditionalInfo> iterator();

}
