package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.functor.IArgs;

/**
 * Creates the validator of a signature container entry; entries offer it as an adapter.
 */
public interface ISignatureContainerEntryValidatorFactory {

	public ISignatureContainerEntryValidator createValidator(ISignatureContainerEntry entry, IArgs args);

}
