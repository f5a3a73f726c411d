package de.obvara.security.algorithm.common;

import java.util.Objects;

/**
 * A base class for algorithm identifiers with a name, an OID and a canonical
 * algorithm it may be an alias for.
 */
abstract public class Algorithm {

	private final String name;

	private final String oid;

	private final Algorithm canonical;

	public Algorithm(String name, String oid, Algorithm canonical) {
		super();
		this.name = name;
		this.oid = oid;
		// A null canonical makes the instance its own canonical, so getCanonical never returns
		// null.
		if (canonical == null) {
			this.canonical = this;
		} else {
			this.canonical = canonical;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses the OID when this instance has one and falls back to the name only when it
		// has none.
		if (obj instanceof Algorithm) {
			if (oid == null) {
				return Objects.equals(name, ((Algorithm) obj).name);
			}
			return Objects.equals(oid, ((Algorithm) obj).oid);
		}
		return super.equals(obj);
	}

	public Algorithm getCanonical() {
		return canonical;
	}

	public String getCanonicalName() {
		return getCanonical().getName();
	}

	public String getName() {
		return name;
	}

	public String getOid() {
		return oid;
	}

	@Override
	public int hashCode() {
		return Objects.hash(oid, name);
	}

	@Override
	public String toString() {
		return getCanonical().getOid();
	}

}
