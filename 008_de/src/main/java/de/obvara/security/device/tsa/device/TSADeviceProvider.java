package de.obvara.security.device.tsa.device;

import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.message.MessageBundle;

public class TSADeviceProvider extends CommonDeviceProvider<TSADevice> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared instance used by the TSADevice no-argument constructor and by TSADeviceFactory.
	 */
	public static TSADeviceProvider PROVIDER = new TSADeviceProvider();

	public TSADeviceProvider() {
		// The provider id is the class name.
		super(TSADeviceProvider.class.getName());
	}

	public String getLabel() {
		return Msg.getString("TSADeviceProvider.Label"); //$NON-NLS-1$
	}

}
