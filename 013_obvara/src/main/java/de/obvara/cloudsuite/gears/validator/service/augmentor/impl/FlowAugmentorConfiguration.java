/*
 * Configuration type for augmentation flows; createBasic yields a fresh instance of this subclass
 * and adds no settings.
 */
package de.obvara.cloudsuite.gears.validator.service.augmentor.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;

public class FlowAugmentorConfiguration extends FlowConfiguration {

	protected FlowConfiguration createBasic() {
		return new FlowAugmentorConfiguration();
	}

}
