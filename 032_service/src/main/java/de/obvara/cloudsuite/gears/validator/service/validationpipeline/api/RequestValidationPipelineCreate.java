package de.obvara.cloudsuite.gears.validator.service.validationpipeline.api;

import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.validator.service.augmentor.api.ConformanceLevel;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.DtoConformityCheckerRule;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoReportCreatorTransform;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoDocumentRepresentation;
import de.obvara.tools.jaxrs.ServiceRequest;

import java.util.List;

/**
 * Takes the inputs of the augmentor, conformity checker and report creator requests (conformance
 * level, rule, transform). It adds the document and separately supplied signatures.
 */
@ServiceRequest
public class RequestValidationPipelineCreate extends RequestFlowCreate implements IDocumentBasedRequest {

	private TransportDocument document;

	/**
	 * Signatures as separate documents. May be null, and the list is stored as given, not copied.
	 */
	private List<TransportDocument> signatures;

	private DtoDocumentRepresentation documentRepresentation;

	private DtoConformityCheckerRule rule;

	private DtoReportCreatorTransform transform;

	/**
	 * Typed as the enum, whereas ResultValidationPipeline reports the level as a String.
	 */
	private ConformanceLevel conformanceLevel;

	public RequestValidationPipelineCreate() {
		super();
	}

	/**
	 * The conformance level, may be null.
	 *
	 * @see #setConformanceLevel(ConformanceLevel)
	 */
	public ConformanceLevel getConformanceLevel() {
        return this.conformanceLevel;
    }

	/**
	 * The document to validate
	 */
	public TransportDocument getDocument() {
		return document;
	}

	/**
	 * The (optional) representation of the document to validate
	 */
	public DtoDocumentRepresentation getDocumentRepresentation() {
		return this.documentRepresentation;
	}

	/**
	 * The rule whose application results in the validator result.
	 */
	public DtoConformityCheckerRule getRule() {
        return this.rule;
    }

	/**
	 * Returns the stored list itself, so a caller's changes show up in this request.
	 */
	public List<TransportDocument> getSignatures() {
		return signatures;
	}

	/**
	 * May be null, since no default transform is set.
	 */
	public DtoReportCreatorTransform getTransform() {
		return this.transform;
	}

	/**
	 * Sets the conformance level.
	 *
	 * @param conformanceLevel The conformance level to create.
	 */
	public void setConformanceLevel(ConformanceLevel conformanceLevel) {
        this.conformanceLevel = conformanceLevel;
    }

	/**
	 * The document to validate
	 */
	@Override
	public void setDocument(TransportDocument document) {
		this.document = document;
	}

	/**
	 * The (optional) representation of the document to validate
	 */
	public void setDocumentRepresentation(DtoDocumentRepresentation documentRepresentation) {
		this.documentRepresentation = documentRepresentation;
	}

	/**
	 * The rule whose application results in the validator result.
	 */
	public void setRule(DtoConformityCheckerRule rule) {
        this.rule = rule;
    }

	public void setSignatures(List<TransportDocument> signatures) {
		this.signatures = signatures;
	}

	public void setTransform(DtoReportCreatorTransform transform) {
		this.transform = transform;
	}

}
