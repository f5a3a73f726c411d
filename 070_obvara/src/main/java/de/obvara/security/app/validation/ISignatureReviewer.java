/*
 * Lets an implementor inspect a signature entry with its validation state and return the resulting
 * state.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

public interface ISignatureReviewer {

	public IVSSignatureEntry reviewSignatureEntry(
			ISignatureEntry signatureEntry, IVSSignatureEntry vsSignatureEntry);

}
