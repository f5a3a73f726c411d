/*
 * Wraps a signature entry as a validation target; getImpl and getSignatureEntry return the same
 * object given to the constructor.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IValidationTarget;

/**
 * Validation target for a signature entry.
 */
public class VTSignatureEntry implements IValidationTarget {

	private final ISignatureEntry signatureEntry;

	public VTSignatureEntry(ISignatureEntry signatureEntry) {
		this.signatureEntry = signatureEntry;
	}

	@Override
	public Object getImpl() {
		return signatureEntry;
	}

	public ISignatureEntry getSignatureEntry() {
		return signatureEntry;
	}

	@Override
	public String toString() {
		// A null entry prints as "null" rather than throwing.
		return String.valueOf(signatureEntry);
	}

}
