/*
 * Returns a new FlowViewerConfiguration from createBasic, so anything the base class builds
 * through that hook is a viewer configuration.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;

/**
 * The configuration of viewer flows.
 */
public class FlowViewerConfiguration extends FlowConfiguration {

	@Override
	protected FlowConfiguration createBasic() {
		return new FlowViewerConfiguration();
	}

}
