/*
 * Applies the same two-step pattern to signature entries. The wrapped entry validator produces a
 * state, and the inherited review step receives the entry, that state and the parameters and
 * supplies the returned result.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureEntryReviewer;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

public class DecoratedSignatureEntryValidator
		extends
		DecoratedValidator<ISignatureEntry, IVSSignatureEntry, ISignatureEntryValidator, ISignatureEntryReviewer>
		implements ISignatureEntryValidator {

	public DecoratedSignatureEntryValidator(
			ISignatureEntryValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digest, IValidationParameters parameters) {
		// The basic validation runs before review because review's input is the state computed
		// here.
		IVSSignatureEntry state = getBasicValidator().validate(signatureEntry,
				digest, parameters);
		return review(signatureEntry, state, parameters);
	}

}
