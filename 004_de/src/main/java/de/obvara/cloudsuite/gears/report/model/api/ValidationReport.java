/*
 * Whole-document report data: the document, the validation time, and signature and timestamp lists
 * each with its own count. It also carries a conformity result and summary results per validation
 * kind, with further summaries looked up by a type string.
 */
package de.obvara.cloudsuite.gears.report.model.api;

import java.time.Instant;
import java.util.List;

/**
 * Aggregated validation data to be used in a validation report.
 * 
 *
 */
public interface ValidationReport {

	public ConformityValidationInfo getConformityValidation();

	public DocumentInfo getDocument();

	/**
	 * Returned as its own value, and this interface does not tie it to the size of getSignatures.
	 */
	public int getSignatureCount();

	public List<SignatureInfo> getSignatures();

	public CertificateValidationInfo getSummaryCertificateValidation();

	public IntegrityValidationInfo getSummaryIntegrityValidation();

	public OtherValidationInfo getSummaryOtherValidation(String type);

	public TimestampValidationInfo getSummaryTimestampValidation();

	public int getTimestampCount();

	public List<TimestampInfo> getTimestamps();

	public Instant getValidatedAt();

}
