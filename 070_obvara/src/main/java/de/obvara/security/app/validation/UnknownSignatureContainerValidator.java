/*
 * Builds a validation state for a container that no better validator handles: one
 * VSSignatureContainer holding one VSSignatureEntry per signature entry, in the container's order.
 * When the container is an UnknownSignatureContainer carrying an exception, that exception's
 * message marks each entry's signature as invalid.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.UnknownSignatureContainer;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

import java.util.List;

/**
 * Default implementor used whenever there is no better validator registered.
 * 
 */
public class UnknownSignatureContainerValidator extends
		CommonSignatureContainerValidator {

	
	public IVSSignatureContainer validate(
			ISignatureContainer signatureContainer, IDigest digestAdapter,
			IValidationParameters parameters) {
		Exception cause = null;
		// Only an UnknownSignatureContainer can supply a cause; for other containers, or when
		// getException returns null, cause stays null.
		if (signatureContainer instanceof UnknownSignatureContainer) {
			cause = ((UnknownSignatureContainer) signatureContainer)
					.getException();
		}
		VSSignatureContainer vsSignatureContainer = new VSSignatureContainer(
				signatureContainer, 2);
		for (ISignatureEntry signatureEntry : (List<? extends ISignatureEntry>) signatureContainer
				.getSignatureEntries()) {
			VSSignatureEntry vsSignatureEntry = new VSSignatureEntry(
					signatureEntry, 2);
			// Without a cause the entry state gets no signature state at all; with one, a
			// VSSignature without a digest is invalidated using the exception message.
			if (cause != null) {
				VSSignature vsSignature = new VSSignature((IDigest) null);
				vsSignature.invalidate(cause.getMessage());
				vsSignatureEntry.setSignatureState(vsSignature);
			}
			vsSignatureContainer.addSignerState(vsSignatureEntry);
		}
		return vsSignatureContainer;
	}

}
