package de.obvara.security.app.timestamp;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.method.cms.timestamp.TimestampToken;

import java.io.IOException;

/**
 * Base of the timestamp creators of a device. The device creates the encoded timestamp token (a CMS
 * structure) for the encoded request in {@link #basicCreateTimestamp(byte[])}.
 */
public abstract class CommonTimestampCreator extends LocalSecurityApplication implements ITimestampCreator {

	protected CommonTimestampCreator(CommonDevice device) {
		super(device);
	}

	/**
	 * Create the encoded timestamp token for the encoded request.
	 */
	protected abstract byte[] basicCreateTimestamp(byte[] request) throws SecurityApplicationException;

	@Override
	public ITimestampResponse createTimestamp(ITimestampRequest request) throws SecurityApplicationException {
		try {
			byte[] token = basicCreateTimestamp(request.getEncoded());
			if (token == null) {
				throw new SecurityApplicationException("no timestamp created");
			}
			return new PlainTimestampResponse(TimestampToken.create(token));
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
	}
}
