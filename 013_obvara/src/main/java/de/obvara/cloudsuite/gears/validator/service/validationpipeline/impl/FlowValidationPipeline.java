/*
 * Holds the per-request state of a validation-pipeline flow on top of the repository-based flow
 * base. That state is a flag for collecting validation data, the requested document
 * representation, signature container locators, the report transform, a conformity rule and a
 * conformance level. Each field is set and read through plain accessors, and the flow declares
 * single-document mode.
 */
package de.obvara.cloudsuite.gears.validator.service.validationpipeline.impl;

import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.DtoConformityCheckerRule;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoReportCreatorTransform;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoDocumentRepresentation;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.tools.locator.ILocator;

import java.util.List;

public class FlowValidationPipeline extends RepositoryBasedFlow {

	/**
	 * False unless set to true through the setter.
	 */
	private boolean collectValidationData;
	/**
	 * Null until set; like the other reference fields, nothing here checks for null.
	 */
	private DtoDocumentRepresentation documentRepresentation;
	/**
	 * Stored by reference, so later changes the caller makes to the list are visible through the
	 * getter.
	 */
	private List<ILocator> signatureContainers;
	private DtoReportCreatorTransform transform;
	private DtoConformityCheckerRule rule;
	private ConformanceLevel conformanceLevel;

	public FlowValidationPipeline(IRepository repository) {
		super(repository);
	}

	public ConformanceLevel getConformanceLevel() {
		return conformanceLevel;
	}

	public DtoDocumentRepresentation getDocumentRepresentation() {
		return documentRepresentation;
	}

	public DtoConformityCheckerRule getRule() {
		return rule;
	}

	public List<ILocator> getSignatureContainers() {
		return signatureContainers;
	}

	public DtoReportCreatorTransform getTransform() {
		return transform;
	}

	public boolean isCollectValidationData() {
		return collectValidationData;
	}

	/**
	 * Declares single-document mode, as the report-creator flow does.
	 */
	@Override
	public boolean isMultiDocumentSupport() {
		return false;
	}

	public void setCollectValidationData(boolean collectValidationData) {
		this.collectValidationData = collectValidationData;
	}

	public void setConformanceLevel(ConformanceLevel conformanceLevel) {
		this.conformanceLevel = conformanceLevel;
	}

	public void setDocumentRepresentation(DtoDocumentRepresentation documentRepresentation) {
		this.documentRepresentation = documentRepresentation;
	}

	public void setRule(DtoConformityCheckerRule rule) {
		this.rule = rule;
	}

	public void setSignatureContainers(List<ILocator> signatureContainers) {
		this.signatureContainers = signatureContainers;
	}

	public void setTransform(DtoReportCreatorTransform transform) {
		this.transform = transform;
	}

}
