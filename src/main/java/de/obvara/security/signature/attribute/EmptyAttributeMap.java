/*
 * Provides an attribute map that holds nothing, shared through INSTANCE: every OID reports absent,
 * get returns null and the OID set is empty.
 */
package de.obvara.security.signature.attribute;

import java.util.Collections;
import java.util.Set;

/**
 * An {@link IAttributeMap} without attributes.
 */
public class EmptyAttributeMap implements IAttributeMap {

	public static final EmptyAttributeMap INSTANCE = new EmptyAttributeMap();

	protected EmptyAttributeMap() {
		super();
	}

	@Override
	public boolean contains(String oid) {
		return false;
	}

	@Override
	public IAttribute get(String oid) {
		return null;
	}

	@Override
	public Set<String> getOIDs() {
		return Collections.emptySet();
	}
}
