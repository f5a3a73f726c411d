package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.signature.ISignatureContainerEntry;

import java.io.IOException;

/**
 * One step applied to a single entry while a signature container is built. Implementations report
 * failure by throwing.
 */
public interface ISignatureContainerEntryProcessor<T extends ISignatureContainerEntry> {

	public void process(ISignatureContainerBuilder builder, T entry)
			throws SecurityApplicationException, IOException;

}
