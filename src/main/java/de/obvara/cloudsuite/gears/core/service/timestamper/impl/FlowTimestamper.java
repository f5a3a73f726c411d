package de.obvara.cloudsuite.gears.core.service.timestamper.impl;

import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;

/**
 * The flow of a document timestamp creation over one or more repository documents.
 */
public class FlowTimestamper extends RepositoryBasedFlow {

	public FlowTimestamper(IRepository repository) {
		super(repository);
	}

	@Override
	public FlowTimestamperConfiguration getConfiguration() {
		return (FlowTimestamperConfiguration) super.getConfiguration();
	}

	@Override
	public boolean isMultiDocumentSupport() {
		return true;
	}

}
