/*
 * Names the three personal signature levels, each carrying the id of its matching SignMeTools
 * level constant; none of them counts as sealing.
 */
package de.obvara.security.signme.common;

/**
 * The levels of personal signatures at sign-me.
 */
public enum SignMeSignatureLevel implements ISignMeLevel {

	BASIC(SignMeTools.LEVEL_BAS),

	ADVANCED(SignMeTools.LEVEL_ADV),

	QUALIFIED(SignMeTools.LEVEL_QES);

	private final String id;

	private SignMeSignatureLevel(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public boolean isSealing() {
		return false;
	}
}
