/*
 * Configuration type for validator flows; createBasic returns a new instance of this subclass
 * rather than of the base type.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;

public class FlowValidatorConfiguration extends FlowConfiguration {

	@Override
	protected FlowConfiguration createBasic() {
		return new FlowValidatorConfiguration();
	}

}
