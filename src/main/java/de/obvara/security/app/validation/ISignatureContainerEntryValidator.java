package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

/**
 * Validates an entry of a signature container (a signature or a timestamp) against the digest of
 * the signed data.
 */
public interface ISignatureContainerEntryValidator {

	public IVSSignatureContainerEntry validate(ISignatureContainerEntry entry, IDigest digest,
			IValidationParameters parameters);

}
