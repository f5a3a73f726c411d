package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * Creates the initial (not yet validated) state of a signature container entry; entries offer it
 * as an adapter.
 */
public interface ISignatureContainerEntryDefaultStateFactory {

	public IVSSignatureContainerEntry createDefaultState(ISignatureContainerEntry entry);

}
