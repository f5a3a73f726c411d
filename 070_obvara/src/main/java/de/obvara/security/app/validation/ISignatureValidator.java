package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignature;
import de.obvara.tools.digest.IDigest;

/**
 * Implementors validate a single signature.
 * 
 */
public interface ISignatureValidator {

	/**
	 * Validate the signature, but not it's associations.
	 * @param signatureEntry
	 *            The signature entry to validate.
	 * @param digest
	 *            A preconfigured and initialized digest object that computes
	 *            the digest over the correct document bytes.
	 * @return The validation state object.
	 */
	
	public IVSSignature validate(
			ISignatureEntry signatureEntry, IDigest digest);

}
