/*
 * Configuration type for conformity-check flows; createBasic yields a fresh instance of this
 * subclass and adds no settings.
 */
package de.obvara.cloudsuite.gears.validator.service.conformitychecker.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;

public class FlowConformityCheckerConfiguration extends FlowConfiguration {

	protected FlowConfiguration createBasic() {
		return new FlowConformityCheckerConfiguration();
	}
}
