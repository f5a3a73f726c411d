package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

/**
 * Implementors validate the contents of a container (and all it's elements)
 * 
 */
public interface ISignatureContainerValidator {


	/**
	 * documentDigest covers the document bytes that the contained signatures are checked against.
	 */
	default IVSSignatureContainer validate(ISignatureContainer container,
			IDigest documentDigest) {
		return validate(container, documentDigest, new ValidationParameters());
	}

	/**
	 * Validates with the given parameters (trusted certificates, date to test, attributes).
	 */
	IVSSignatureContainer validate(ISignatureContainer container,
			IDigest documentDigest, IValidationParameters parameters);
}
