package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.cloudsuite.gears.flow.common.InteractiveFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;

/**
 * The flow of a viewer page over one document.
 */
public class FlowViewer extends InteractiveFlow {

	public FlowViewer(IRepository repository) {
		super(repository);
	}

	@Override
	public boolean isMultiDocumentSupport() {
		return false;
	}

}
