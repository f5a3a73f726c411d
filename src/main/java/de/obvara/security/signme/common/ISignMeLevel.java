package de.obvara.security.signme.common;

/**
 * A sign-me signature or seal level; its id is part of the requested signature type.
 */
public interface ISignMeLevel {

	String getId();

	/**
	 * true for seal levels (signatures of an organisation with a seal key).
	 */
	boolean isSealing();
}
