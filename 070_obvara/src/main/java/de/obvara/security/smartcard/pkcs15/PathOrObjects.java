/*
 * Wraps a value that is either a path or something else, and exposes it as a Path only when it is
 * a sequence.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

public class PathOrObjects extends ASN1Based {

	static class Factory extends ASN1Based.Factory<PathOrObjects> {
	}

	public static final Factory FACTORY = new Factory();

	public PathOrObjects() {
		super();
	}

	/**
	 * Any non-sequence value yields null rather than an exception.
	 */
	public Path getPath() {
		if (getValueHolder().isSequence()) {
			return Path.FACTORY.create(getValueHolder());
		}
		return null;
	}

}
