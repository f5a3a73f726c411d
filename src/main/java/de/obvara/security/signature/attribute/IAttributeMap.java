package de.obvara.security.signature.attribute;

import java.io.IOException;
import java.util.Set;

/**
 * The signed or unsigned attributes of a signature, looked up by attribute type OID.
 */
public interface IAttributeMap {

	public boolean contains(String oid);

	/**
	 * The decoded attribute, or <code>null</code> if it is not present or no decoder is known.
	 */
	public IAttribute get(String oid) throws IOException;

	/**
	 * The OIDs of all attributes present.
	 */
	public Set<String> getOIDs();
}
