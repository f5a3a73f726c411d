/*
 * Configuration type for validation-pipeline flows; createBasic returns a fresh instance of this
 * same subclass.
 */
package de.obvara.cloudsuite.gears.validator.service.validationpipeline.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;

public class FlowValidationPipelineConfiguration extends FlowConfiguration {

	@Override
	protected FlowConfiguration createBasic() {
		return new FlowValidationPipelineConfiguration();
	}

}
