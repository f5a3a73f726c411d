package de.obvara.security.device.upreg.client;

/**
 * The page the UPReg service places its signature on.
 */
public enum PageKey {

	FIRST,

	/** The page before the last one (the last one for single page documents). */
	PENULTIMATE,

	ULTIMATE;
}
