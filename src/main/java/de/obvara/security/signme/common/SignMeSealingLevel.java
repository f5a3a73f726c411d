package de.obvara.security.signme.common;

/**
 * The levels of seals (signatures of organisations) at sign-me.
 */
public enum SignMeSealingLevel implements ISignMeLevel {

	QUALIFIED_SEAL(SignMeTools.LEVEL_QESEAL);

	private final String id;

	private SignMeSealingLevel(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public boolean isSealing() {
		return true;
	}
}
