/*
 * Holds the per-request state of one validation run on top of the repository-based flow: an
 * optional document representation, the locators of separately supplied signature containers, and
 * whether validation data should be returned. SvcValidator fills these fields in prepareFlow and
 * reads them back in basicProcess.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.impl;

import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoDocumentRepresentation;
import de.obvara.tools.locator.ILocator;

import java.util.List;

public class FlowValidator extends RepositoryBasedFlow {

	private DtoDocumentRepresentation documentRepresentation;

	private List<ILocator> signatureContainers;

	private boolean collectValidationData;

	public FlowValidator(IRepository repository) {
		super(repository);
	}

	public DtoDocumentRepresentation getDocumentRepresentation() {
		return documentRepresentation;
	}

	public List<ILocator> getSignatureContainers() {
		return signatureContainers;
	}

	public boolean isCollectValidationData() {
		return collectValidationData;
	}

	/**
	 * Reports that the flow does not support multiple documents; basicProcess likewise reads only
	 * the first repository document state.
	 */
	@Override
	public boolean isMultiDocumentSupport() {
		return false;
	}

	public void setCollectValidationData(boolean collectValidationData) {
		this.collectValidationData = collectValidationData;
	}

	public void setDocumentRepresentation(DtoDocumentRepresentation documentRepresentation) {
		this.documentRepresentation = documentRepresentation;
	}

	public void setSignatureContainers(List<ILocator> signatureContainers) {
		this.signatureContainers = signatureContainers;
	}
}
