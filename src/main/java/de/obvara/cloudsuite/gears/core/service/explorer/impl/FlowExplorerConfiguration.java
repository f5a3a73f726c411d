/*
 * Explorer configuration with no settings beyond the common ones; it only supplies its own basic
 * instance.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;

/**
 * The configuration of explorer flows.
 */
public class FlowExplorerConfiguration extends FlowConfiguration {

	@Override
	protected FlowConfiguration createBasic() {
		return new FlowExplorerConfiguration();
	}

}
