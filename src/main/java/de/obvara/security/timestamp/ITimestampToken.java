package de.obvara.security.timestamp;

import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

/**
 * A timestamp token: a signature container whose signed content is the timestamp info (RFC 3161
 * TSTInfo). It is also the older {@link ITimestamp} (070), so code of that generation accepts it.
 */
public interface ITimestampToken extends ITimestamp {

	/**
	 * The encoded token (the DER encoded signature container).
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * The signature container that holds the timestamp signature.
	 */
	@Override
	public ISignatureContainer getSignatureContainer();

	/**
	 * The parsed timestamp info.
	 */
	@Override
	public ITimestampInfo getTimestampInfo() throws IOException;
}
