/*
 * Gives any signature entry, whatever its format, a state marked unknown with a single warning.
 * The digest and parameters are never consulted, so nothing about the signature itself is checked.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;

/**
 * The validator of signatures of an unknown format: the state is unknown.
 */
public class UnknownSignatureEntryValidator implements ISignatureEntryValidator {

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest, IValidationParameters parameters) {
		VSSignatureEntry state = new VSSignatureEntry(signatureEntry, IValidationState.STATE_UNKNOWN);
		// SignatureEntryValidatorFactory falls back to this validator when an entry offers no
		// validator of its own.
		state.addMessage(ValidationMessage.createWarning("unknown signature format")); //$NON-NLS-1$
		return state;
	}

}
