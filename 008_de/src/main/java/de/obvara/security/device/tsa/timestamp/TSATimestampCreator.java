/*
 * Timestamp creator that forwards each request to the TSA held by its device, without processing
 * of its own. The cast in getDevice holds because the only constructor accepts a TSADevice.
 */
package de.obvara.security.device.tsa.timestamp;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.device.tsa.device.TSADevice;

import java.util.logging.Logger;

public class TSATimestampCreator extends LocalSecurityApplication implements
		ITimestampCreator {

	private static final Logger Log = PACKAGE.Log;

	public TSATimestampCreator(TSADevice device) {
		super(device);
	}

	@Override
	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException {
		// If the device has no TSA set, getTSA returns null and this call throws
		// NullPointerException.
		return getDevice().getTSA().createTimestamp(request);
	}

	@Override
	public TSADevice getDevice() {
		return (TSADevice) super.getDevice();
	}
}
