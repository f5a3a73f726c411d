package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.cloudsuite.gears.flow.common.InteractiveFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;

/**
 * The flow of an explorer page over the documents of a request.
 */
public class FlowExplorer extends InteractiveFlow {

	public FlowExplorer(IRepository repository) {
		super(repository);
	}

	@Override
	public boolean isMultiDocumentSupport() {
		return true;
	}

}
