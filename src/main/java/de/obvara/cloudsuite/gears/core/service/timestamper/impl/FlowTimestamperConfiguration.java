package de.obvara.cloudsuite.gears.core.service.timestamper.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;

/**
 * The configuration of timestamper flows (the common settings).
 */
public class FlowTimestamperConfiguration extends FlowConfiguration {

	@Override
	protected FlowConfiguration createBasic() {
		return new FlowTimestamperConfiguration();
	}

}
