package de.obvara.security.timestamp;

import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

/**
 * The interface to a PKCS#7 Timestamp signature.
 * 
 */
public interface ITimestamp {

	/**
	 * @return The {@link ISignatureContainer} component of the current
	 *         {@link ITimestamp}.
	 */
	public ISignatureContainer getSignatureContainer();

	/**
	 * @return An {@link ITimestampInfo} object for the current
	 *         {@link ITimestamp}.
	 */
	public ITimestampInfo getTimestampInfo() throws IOException;
}
