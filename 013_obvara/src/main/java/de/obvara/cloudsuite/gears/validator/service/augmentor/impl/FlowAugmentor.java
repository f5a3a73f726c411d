/*
 * Holds the per-request state of one augmentation run on top of the repository-backed flow. It
 * carries the conformance level that was asked for and the locator of the input document, which
 * SvcAugmentor fills in before processing. It declares that it handles a single document.
 */
package de.obvara.cloudsuite.gears.validator.service.augmentor.impl;

import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.tools.locator.ILocator;

public class FlowAugmentor extends RepositoryBasedFlow {

	private ConformanceLevel conformanceLevel;

	private ILocator document;

	public FlowAugmentor(IRepository repository) {
		super(repository);
	}

	public ConformanceLevel getConformanceLevel() {
		return conformanceLevel;
	}

	public void setConformanceLevel(ConformanceLevel conformanceLevel) {
		this.conformanceLevel = conformanceLevel;
	}

	public ILocator getDocument() {
		return document;
	}

	public void setDocument(ILocator document) {
		this.document = document;
	}

	public boolean isMultiDocumentSupport() {
		return false;
	}
}
