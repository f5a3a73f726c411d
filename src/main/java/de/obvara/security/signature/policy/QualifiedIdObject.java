/*
 * Base for objects named by an OID that collect qualifiers; equality, hash code and text all come
 * from the OID alone.
 */
package de.obvara.security.signature.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * An object identified by an OID that carries a list of {@link IQualifier}s.
 */
public class QualifiedIdObject {

	private final String oid;

	/**
	 * Starts empty and only grows through addQualifier; getQualifiers returns this list itself, so
	 * callers can change it.
	 */
	private final List<IQualifier> qualifiers = new ArrayList<>();

	public QualifiedIdObject(String oid) {
		super();
		this.oid = oid;
	}

	public void addQualifier(IQualifier qualifier) {
		qualifiers.add(qualifier);
	}

	public String getOID() {
		return oid;
	}

	public List<IQualifier> getQualifiers() {
		return qualifiers;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing exact classes means two objects of different subclasses are never equal, even
		// with the same OID.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return oid.equals(((QualifiedIdObject) obj).oid);
	}

	@Override
	public int hashCode() {
		return oid.hashCode();
	}

	@Override
	public String toString() {
		return oid;
	}
}
