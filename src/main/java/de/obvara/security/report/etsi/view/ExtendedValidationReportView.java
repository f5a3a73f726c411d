/*
 * Reads the signed document and the timestamps of an extended validation report from its signature
 * validation objects, picking them by ETSI object type. The document name and digest both come
 * from the first signed-data object. Timestamps are returned as all objects of the timestamp type,
 * in list order.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.tools.digest.IDigest;

import java.util.List;
import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

/**
 * A view of an extended validation report: the signed document and the timestamps.
 */
public class ExtendedValidationReportView {

	private final ExtendedValidationReportType report;

	public ExtendedValidationReportView(ExtendedValidationReportType report) {
		this.report = report;
	}

	public Optional<IDigest> getDocumentDigest() {
		// The digest comes from the signed-data object's DigestAlgAndValue, converted by
		// ViewTools; a missing step at any point yields empty.
		return getSignedData().map(ValidationObjectType::getValidationObject)
				.flatMap(r -> ViewTools.toDigest(r.getDigestAlgAndValue()));
	}

	/**
	 * The name of the signed document (its validation object's document info).
	 */
	public Optional<String> getDocumentName() {
		return getSignedData().map(ValidationObjectType::getValidationObject)
				.map(r -> r.getDirect() instanceof DocumentInfoType ? ((DocumentInfoType) r.getDirect()).getName() : null);
	}

	public ExtendedValidationReportType getImpl() {
		return report;
	}

	protected Optional<ValidationObjectType> getSignedData() {
		return ValidationReportView.getValidationObjects(report.getSignatureValidationObjects(),
				de.obvara.security.report.etsi.ValidationObjectType.SIGNEDDATA).stream().findFirst();
	}

	public List<ValidationObjectType> getTimestampObjects() {
		return ValidationReportView.getValidationObjects(report.getSignatureValidationObjects(),
				de.obvara.security.report.etsi.ValidationObjectType.TIMESTAMP);
	}

}
