package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;

/**
 * Validates a signature entry by the validator the entry offers (see
 * {@link SignatureEntryValidatorFactory}); an entry that offers none gets an unknown state.
 */
public class DefaultSignatureEntryValidator implements ISignatureEntryValidator {

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest,
			IValidationParameters parameters) {
		ISignatureEntryValidator validator = SignatureEntryValidatorFactory.get().createValidator(signatureEntry,
				Args.create());
		return validator.validate(signatureEntry, digest, parameters);
	}

}
