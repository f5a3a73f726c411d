package de.obvara.security.crl;

import java.io.IOException;

/**
 * Downloads a CRL from the place an {@link IRemoteAccessInfo} names.
 */
public interface IRemoteAccessor {

	/**
	 * The encoded CRL; null if the download was interrupted.
	 */
	public byte[] download(IRemoteAccessInfo info) throws IOException;
}
