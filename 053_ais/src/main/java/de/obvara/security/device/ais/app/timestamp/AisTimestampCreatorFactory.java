/*
 * Creates AisTimestampCreator instances for the framework, building each one on the AisDevice that
 * getDevice extracts from the creation arguments.
 */
package de.obvara.security.device.ais.app.timestamp;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.tools.functor.IArgs;

public class AisTimestampCreatorFactory extends
		CommonSecurityApplicationFactory<AisDevice, AisTimestampCreator> {

	@Override
	protected AisTimestampCreator basicCreateApp(IArgs args) {
		return new AisTimestampCreator(getDevice(args));
	}
}
