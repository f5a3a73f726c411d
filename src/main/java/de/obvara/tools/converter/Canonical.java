package de.obvara.tools.converter;

/**
 * Marker target type of converters that produce the canonical string form of an object.
 */
public final class Canonical {

	private Canonical() {
		super();
	}
}
