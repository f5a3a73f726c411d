/*
 * Provider for TSADevice that adds one application to those the superclass declares: a timestamp
 * creator bound to the device resolved from the args.
 */
package de.obvara.security.device.tsa.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.tsa.timestamp.TSATimestampCreator;
import de.obvara.tools.functor.IArgs;

import java.util.List;
import de.obvara.tools.message.MessageBundle;

public class TSADeviceProvider extends CommonDeviceProvider<TSADevice> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared instance used by the no-argument TSADevice constructor as its provider.
	 */
	public static TSADeviceProvider PROVIDER = new TSADeviceProvider();

	public TSADeviceProvider() {
		super(TSADeviceProvider.class.getName());
	}

	public String getLabel() {
		return Msg.getString("TSADeviceProvider.Label"); //$NON-NLS-1$
	}

	/**
	 * The devices create timestamp creators that ask the device's TSA on every request, so a later
	 * setTSA takes effect for creators already handed out.
	 */
	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		// The anonymous factory wraps the device taken from args in a new TSATimestampCreator on
		// each call, and is registered for the ITimestampCreator type with a NoPolicy tied to this
		// provider.
		CommonSecurityApplicationFactory<TSADevice, TSATimestampCreator> descriptor = new CommonSecurityApplicationFactory<>() {
			@Override
			protected TSATimestampCreator basicCreateApp(IArgs args) {
				return new TSATimestampCreator(getDevice(args));
			}
		};
		descriptor.setDeviceProvider(this);
		descriptor.setPolicy(new NoPolicy<>(this));
		descriptor.setType(ITimestampCreator.class);
		apps.add(descriptor);
	}

}
