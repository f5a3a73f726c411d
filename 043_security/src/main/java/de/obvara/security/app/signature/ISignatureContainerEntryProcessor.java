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

	/**
	 * Process <code>entry</code> knowing the signature data made for it; by default the data is
	 * not needed and {@link #process(ISignatureContainerBuilder, ISignatureContainerEntry)} runs.
	 */
	public default void process(ISignatureContainerBuilder builder, T entry, ISignatureData signatureData)
			throws SecurityApplicationException, IOException {
		process(builder, entry);
	}

}
