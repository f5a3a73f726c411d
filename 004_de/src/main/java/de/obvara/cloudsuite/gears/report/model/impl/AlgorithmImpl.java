/*
 * Wraps a security-library algorithm as the report model's Algorithm, exposing its name and OID. A
 * shared NA instance stands for an absent algorithm, and isNA recognises it by identity.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.Algorithm;

public class AlgorithmImpl implements Algorithm {

	public final static AlgorithmImpl NA = new AlgorithmImpl("NA", "NA");

	public static AlgorithmImpl create(de.obvara.security.algorithm.common.Algorithm algorithm) {
		// A null algorithm maps to the shared NA. Otherwise the name and OID are read from
		// algorithm.getCanonical(), not from the argument itself.
		if (algorithm == null) {
			return NA;
		}
		return new AlgorithmImpl(algorithm.getCanonical());
	}

	private final String name;
	private final String oid;

	protected AlgorithmImpl(de.obvara.security.algorithm.common.Algorithm algorithm) {
		this.name = algorithm.getName();
		this.oid = algorithm.getOid();
	}

	protected AlgorithmImpl(final String name, final String oid) {
		this.name = name;
		this.oid = oid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public boolean isNA() {
		// This is an identity check, so a separate instance built from the same "NA" strings is
		// not NA.
		return this == NA;
	}

	@Override
	public String toString() {
		return getName();
	}
}
