package de.obvara.cloudsuite.gears.core.service.signer.impl;

import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;

/**
 * The flow of a signature creation over one or more repository documents.
 */
public class FlowSigner extends RepositoryBasedFlow {

	public FlowSigner(IRepository repository) {
		super(repository);
	}

	@Override
	public FlowSignerConfiguration getConfiguration() {
		return (FlowSignerConfiguration) super.getConfiguration();
	}

	@Override
	public boolean isMultiDocumentSupport() {
		return true;
	}

}
