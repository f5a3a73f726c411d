/*
 * Adds result caching to container validation. validate looks up the state previously stored on
 * the container and either returns it, or runs the subclass's basicValidate and stores the new
 * state back on the container. Subclasses supply only basicValidate; the enforcement level decides
 * whether an existing result is reused.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

public abstract class ExtendedSignatureContainerValidator extends
		CommonSignatureContainerValidator {

	/**
	 * This is null until set, and because null differs from NONE, an unset level makes every call
	 * revalidate.
	 */
	private EnumForceValidationLevel enforcementLevel;

	protected ExtendedSignatureContainerValidator() {
		super();
	}

	protected abstract IVSSignatureContainer basicValidate(
			ISignatureContainer signatureContainer, IDigest digest,
			IValidationParameters parameters);

	public EnumForceValidationLevel getEnforcementLevel() {
		return enforcementLevel;
	}

	public void setEnforcementLevel(EnumForceValidationLevel enforcementLevel) {
		this.enforcementLevel = enforcementLevel;
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer signatureContainer,
			IDigest digest, IValidationParameters parameters) {
		IVSSignatureContainer previousState = VSSignatureContainer
				.getSignatureContainerState(signatureContainer);
		// Example: with level NONE and a defined cached state, the cached state is returned
		// unchanged. With FULL or SIGNATURE_ONLY, the container is always revalidated and the
		// cache is overwritten.
		if (previousState == null
				|| previousState.isUndefined()
				|| getEnforcementLevel() != EnumForceValidationLevel.NONE) {
			IVSSignatureContainer newState = basicValidate(signatureContainer,
					digest, parameters);
			VSSignatureContainer.setSignatureContainerState(signatureContainer,
					newState);
			return newState;
		}
		return previousState;
	}
}
