/*
 * Gives a container entry a fresh signature entry state built from the entry alone, with no
 * validation done.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * Creates the initial state of a signature entry (undefined, no sub states).
 */
public class SignatureEntryDefaultStateFactory implements ISignatureContainerEntryDefaultStateFactory {

	@Override
	public IVSSignatureContainerEntry createDefaultState(ISignatureContainerEntry entry) {
		// The cast requires a signature entry. Any other entry type throws ClassCastException.
		return new VSSignatureEntry((ISignatureEntry) entry);
	}

}
