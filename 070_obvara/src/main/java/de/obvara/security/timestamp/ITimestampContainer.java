package de.obvara.security.timestamp;

import de.obvara.security.signature.ISignatureContainer;

/**
 * The container interface for an PKCS#7 timestamped object.
 * 
 */
public interface ITimestampContainer extends ISignatureContainer {

	/**
	 * @return The {@link ITimestamp} component which is part of the current
	 *         {@link ITimestampContainer}.
	 */
	public ITimestamp getTimestamp();
}
