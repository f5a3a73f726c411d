/*
 * Builds a TSADevice with the default provider and "tsa" id, and gives it an ITSA only when a
 * factory for ITSA can be looked up; otherwise the device comes back without one.
 */
package de.obvara.security.device.tsa.device;

import de.obvara.security.tsa.ITSA;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class TSADeviceFactory extends CommonFactory<TSADevice> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public String getLabel() {
		return Msg.getString("TSADeviceProvider.Label"); //$NON-NLS-1$
	}

	public Class<TSADevice> getResultType() {
		return TSADevice.class;
	}

	@Override
	public TSADevice createInstance(IArgs args)
			throws ObjectCreationException {
		TSADevice device = new TSADevice();
		IFactory<?> tsaFactory = FactoryTools.lookupFactoryFor(ITSA.class);
		if (tsaFactory != null) {
			// The same args are handed unchanged to the ITSA factory.
			ITSA facade = (ITSA) tsaFactory.createInstance(args);
			device.setTSA(facade);
		}
		return device;
	}

}
