/*
 * Wraps a signature container as a validation target; getImpl and getSignatureContainer both
 * return the object given to the constructor.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IValidationTarget;

/**
 * Validation target for a signature container.
 */
public class VTSignatureContainer implements IValidationTarget {

	private final ISignatureContainer<?> signatureContainer;

	public VTSignatureContainer(ISignatureContainer<?> signatureContainer) {
		this.signatureContainer = signatureContainer;
	}

	@Override
	public Object getImpl() {
		return signatureContainer;
	}

	public ISignatureContainer<?> getSignatureContainer() {
		return signatureContainer;
	}

	@Override
	public String toString() {
		// String.valueOf turns a null container into the text "null" instead of throwing.
		return String.valueOf(signatureContainer);
	}

}
