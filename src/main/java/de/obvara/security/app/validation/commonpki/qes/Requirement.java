package de.obvara.security.app.validation.commonpki.qes;

/**
 * Requirement levels of RFC 2119 as used by certificate profiles.
 */
public enum Requirement {

	MUST,
	SHOULD,
	MAY,
	SHOULD_NOT,
	MUST_NOT

}
