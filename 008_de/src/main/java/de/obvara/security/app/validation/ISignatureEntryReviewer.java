package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

/**
 * ISignatureEntryReviewer validate a signature entry.
 * <p>
 */
public interface ISignatureEntryReviewer
		extends
		IReviewer<ISignatureEntry, IVSSignatureEntry> {
}
