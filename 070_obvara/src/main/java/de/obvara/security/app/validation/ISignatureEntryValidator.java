package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * Implementors validate the contents of a signature entry structure.
 * 
 */
public interface ISignatureEntryValidator {

	/**
	 * Validate the entry.
	 * 
	 * @param signatureEntry
	 *            The entry to validate.
	 * @param digestAdapter
	 *            The digest over the document bytes to validate against.
	 * @return The validation state of the entry.
	 */
	IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digestAdapter) throws IOException;

}
