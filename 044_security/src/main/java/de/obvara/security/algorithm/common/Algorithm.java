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
		// Equality uses the OID when both instances have one and falls back to the name only when
		// neither has one.
		if (obj instanceof Algorithm) {
			if (oid == null) {
				return ((Algorithm) obj).oid == null
						&& Objects.equals(name, ((Algorithm) obj).name);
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
		return oid != null ? oid.hashCode() : Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return getCanonical().getOid();
	}

}
