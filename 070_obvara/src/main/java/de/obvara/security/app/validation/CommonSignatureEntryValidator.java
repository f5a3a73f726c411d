/*
 * Derives isSigning from validate run with fresh default ValidationParameters: the answer is the
 * entry state's isValid, and any exception, including one from a null result, yields false.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

public abstract class CommonSignatureEntryValidator implements
		ISignatureEntryValidator {
	
	public boolean isSigning(ISignatureEntry signatureEntry, IDigest digest) {
		try {
			IVSSignatureEntry vsSignatureEntry = this.validate(signatureEntry,
					digest, new ValidationParameters());
			return vsSignatureEntry.isValid();
		} catch (Exception e) {
			return false;
		}
	}
}
