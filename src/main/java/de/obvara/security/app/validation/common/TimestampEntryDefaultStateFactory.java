/*
 * Gives a container entry a fresh timestamp entry state built from the entry alone, with no
 * validation done.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * Creates the initial state of a timestamp entry (undefined, no timestamp state yet).
 */
public class TimestampEntryDefaultStateFactory implements ISignatureContainerEntryDefaultStateFactory {

	@Override
	public IVSSignatureContainerEntry createDefaultState(ISignatureContainerEntry entry) {
		// The cast requires a timestamp entry. Any other entry type throws ClassCastException.
		return new VSTimestampEntry((ITimestampEntry) entry);
	}

}
