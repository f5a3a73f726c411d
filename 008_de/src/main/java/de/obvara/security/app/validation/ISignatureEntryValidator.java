/*
 * Single-method contract for validating one signature entry against a digest and parameters and
 * returning its validation state. BasicSignatureContainerValidator calls it once per signature
 * entry.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

/**
 * ISignatureEntryValidator validates a single signature entry.
 * <p>
 */
public interface ISignatureEntryValidator {
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digest, IValidationParameters parameters);
}
