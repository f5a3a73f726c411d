/*
 * Wraps a basic signature container validator. validate first lets the wrapped validator compute a
 * state from the container, digest and parameters. It then passes the container, that state and
 * the parameters to the inherited review step and returns review's result.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerReviewer;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

public class DecoratedSignatureContainerValidator
		extends
		DecoratedValidator<ISignatureContainer, IVSSignatureContainer, ISignatureContainerValidator, ISignatureContainerReviewer>
		implements ISignatureContainerValidator {

	public DecoratedSignatureContainerValidator(
			ISignatureContainerValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer signatureContainer,
			IDigest digest, IValidationParameters parameters) {
		// The digest goes only to the wrapped validator; review sees the container, its state and
		// the parameters.
		IVSSignatureContainer state = getBasicValidator().validate(
				signatureContainer, digest, parameters);
		return review(signatureContainer, state, parameters);
	}

}
