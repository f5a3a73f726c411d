/*
 * Wraps a parsed ETSI validation report for policy analysis. It exposes the report's signatures
 * and timestamps as models, takes the signed document name from the signed-data validation object,
 * and records the state of the analysis. Candidate policy ids accumulate through addCandidate.
 * matched stores the chosen policy id and sets the exact-match flag, while setPolicyId alone
 * leaves that flag as it is. Signature models are built fresh on each call and carry their
 * position in the report's signature list.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.security.report.etsi.view.SignatureValidationReportView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.etsi.uri._019102.v1_2.ValidationObjectRepresentationType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportType;

public class AnalyzerModel {

	private final ValidationReportType validationReport;

	/**
	 * Candidate policy ids in insertion order, with duplicates kept; getCandidates hands out a
	 * copy, so callers cannot change this list.
	 */
	private final List<String> candidates = new ArrayList<>();

	private String policyId;

	private boolean exactMatch;

	public AnalyzerModel(ValidationReportType validationReport) {
		this.validationReport = validationReport;
	}

	public void addCandidate(String policyId) {
		candidates.add(policyId);
	}

	public List<String> getCandidates() {
		return new ArrayList<>(candidates);
	}

	/**
	 * Returns null when the report has no signature validation objects, no signed-data object or
	 * no document name. The cast expects the direct representation to be a DocumentInfoType; any
	 * other type throws ClassCastException.
	 */
	public String getDocumentName() {
		final Optional<String> documentName = getDocumentObject()
				.map(ValidationObjectRepresentationType::getDirect)
				.map(DocumentInfoType.class::cast)
				.map(DocumentInfoType::getName);
		return documentName.orElse(null);
	}

	/**
	 * Takes the first validation object whose object type equals the signed-data URI and ignores
	 * any later ones; a missing object list yields an empty Optional.
	 */
	protected Optional<ValidationObjectRepresentationType> getDocumentObject() {
		return Optional.of(validationReport)
				.map(ValidationReportType::getSignatureValidationObjects)
				.map(ValidationObjectListType::getValidationObject)
				.flatMap(vo -> vo.stream().filter(
						c -> de.obvara.security.report.etsi.ValidationObjectType.SIGNEDDATA.getUri()
								.equals(c.getObjectType()))
						.findFirst())
				.map(org.etsi.uri._019102.v1_2.ValidationObjectType::getValidationObject);
	}

	/**
	 * Wraps the last entry of the signature list at index size minus one; with three signatures it
	 * wraps entry 2. An empty list makes get(-1) throw IndexOutOfBoundsException.
	 */
	public SignatureValidationReportModel getLastSignature() {
		final List<SignatureValidationReportType> signatureValidationReports = getValidationReport()
				.getSignatureValidationReport();
		final int index = signatureValidationReports.size() - 1;
		final SignatureValidationReportType signatureReport = signatureValidationReports
				.get(index);
		final SignatureValidationReportModel signatureModel = new SignatureValidationReportModel(
				signatureReport, index, getValidationReport());

		return signatureModel;
	}

	public String getPolicyId() {
		return policyId;
	}

	public int getSignatureCount() {
		return getValidationReport().getSignatureValidationReport().size();
	}

	/**
	 * Returns a list of all signatures in the order of their appearance in the
	 * document. The last signature in the list is the latest signature.
	 * 
	 * @return All signatures in the order of the appearance in the document.
	 */
	public List<SignatureValidationReportModel> getSignatures() {
		// Indices start at 0 and follow list order, so they agree with getLastSignature and with
		// isLast on the resulting models.
		final List<SignatureValidationReportModel> result = new ArrayList<>();
		int index = 0;
		for (final SignatureValidationReportType signatureReport : getValidationReport()
				.getSignatureValidationReport()) {
			final SignatureValidationReportModel signatureModel = new SignatureValidationReportModel(
					signatureReport, index++, getValidationReport());
			result.add(signatureModel);
		}

		return result;
	}

	public int getTimestampCount() {
		return getTimestampObjects().size();
	}

	private List<org.etsi.uri._019102.v1_2.ValidationObjectType> getTimestampObjects() {
		return getValidationObjects(de.obvara.security.report.etsi.ValidationObjectType.TIMESTAMP);
	}

	/**
	 * Each timestamp object's embedded validation report is wrapped in a view, in the order of the
	 * report's validation object list.
	 */
	public List<TimestampModel> getTimestamps() {
		final List<TimestampModel> result = new ArrayList<>();
		for (final org.etsi.uri._019102.v1_2.ValidationObjectType timestampObject : getTimestampObjects()) {
			final TimestampModel timestampModel = new TimestampModel(
					new SignatureValidationReportView(timestampObject.getValidationReport()));
			result.add(timestampModel);
		}
		return result;
	}

	/**
	 * Filters the signature validation objects by the type's URI. A missing object list gives an
	 * empty list instead of null, and Stream.toList returns an unmodifiable list.
	 */
	private List<org.etsi.uri._019102.v1_2.ValidationObjectType> getValidationObjects(
			de.obvara.security.report.etsi.ValidationObjectType type) {
		final ValidationObjectListType signatureValidationObjects = getValidationReport()
				.getSignatureValidationObjects();
		if (signatureValidationObjects == null) {
			return Collections.emptyList();
		} else {
			final List<org.etsi.uri._019102.v1_2.ValidationObjectType> validationObjects = signatureValidationObjects
					.getValidationObject();
			return validationObjects.stream()
					.filter(c -> type.getUri().equals(c.getObjectType())).toList();

		}
	}

	public ValidationReportType getValidationReport() {
		return validationReport;
	}

	public boolean isExactMatch() {
		return exactMatch;
	}

	/**
	 * Records a definite match; unlike setPolicyId, it also sets exactMatch to true.
	 */
	public void matched(String policyId) {
		setPolicyId(policyId);
		setExactMatch(true);
	}

	public void setExactMatch(boolean exactMatch) {
		this.exactMatch = exactMatch;
	}

	/**
	 * Returns this so that calls can be chained; exactMatch is left as it is.
	 */
	public AnalyzerModel setPolicyId(String policyId) {
		this.policyId = policyId;
		return this;
	}

}
