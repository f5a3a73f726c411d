package de.obvara.security.app.validation.common;

import de.obvara.security.validation.IValidationState;

/**
 * The state caching strategies: no reuse at all, or reuse by the force validation level (FULL
 * validates everything again, SIGNATURE_ONLY reuses all but the signature's own state, NONE
 * reuses every defined state).
 */
public class StateCachingStrategy implements IStateCachingStrategy {

	private static final StateCachingStrategy NO_CACHE = new StateCachingStrategy(EnumForceValidationLevel.FULL);

	static public StateCachingStrategy basic(EnumForceValidationLevel forceValidationLevel) {
		return new StateCachingStrategy(forceValidationLevel);
	}

	static public StateCachingStrategy noCache() {
		return NO_CACHE;
	}

	private final EnumForceValidationLevel forceValidationLevel;

	protected StateCachingStrategy(EnumForceValidationLevel forceValidationLevel) {
		this.forceValidationLevel = forceValidationLevel == null ? EnumForceValidationLevel.FULL
				: forceValidationLevel;
	}

	@Override
	public boolean isReusable(IValidationState state, boolean signatureState) {
		if (state == null || state.isUndefined() || forceValidationLevel == EnumForceValidationLevel.FULL) {
			return false;
		}
		if (forceValidationLevel == EnumForceValidationLevel.SIGNATURE_ONLY) {
			return !signatureState;
		}
		return true;
	}

}
