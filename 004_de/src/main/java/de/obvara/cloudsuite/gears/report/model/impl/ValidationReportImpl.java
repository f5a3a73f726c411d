/*
 * Aggregates the outcome of one validation run: the validated document, signature and timestamp
 * details with their counts, a conformity result, summary results for certificate, integrity and
 * timestamp checks, further summaries keyed by type, and the validation instant. It is a plain
 * mutable bean filled through setters and read through the ValidationReport getters; nothing is
 * derived, so counts are stored independently of the lists. The deprecated getters keep old
 * property names readable, and each logs a warning naming the replacement property.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.CertificateValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.ConformityValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.IntegrityValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.OtherValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.SignatureInfo;
import de.obvara.cloudsuite.gears.report.model.api.TimestampInfo;
import de.obvara.cloudsuite.gears.report.model.api.TimestampValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.ValidationReport;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationReportImpl implements ValidationReport {

	private static final Logger Log = LoggerFactory.getLogger(ValidationReportImpl.class);

	private List<SignatureInfo> signatures;

	private List<TimestampInfo> timestamps;

	private ConformityValidationInfo conformityValidation;

	private DocumentInfoImpl document;

	/**
	 * Set separately via setSignatureCount and not computed from signatures, so the two can differ
	 * if only one is updated.
	 */
	private int signatureCount;

	private int timestampCount;

	private CertificateValidationInfo summaryCertificateValidation;

	private IntegrityValidationInfo summaryIntegrityValidation;

	/**
	 * Keyed by each entry's own getType value; getSummaryOtherValidation returns null for a type
	 * that was never added.
	 */
	private Map<String, OtherValidationInfo> summaryOtherValidation = new HashMap<>();

	private TimestampValidationInfo summaryTimestampValidation;

	private Instant validatedAt;

	/**
	 * Returns the warning text itself rather than any report data, after logging it at warn level.
	 */
	@Deprecated
	public String getConformityReport() {
		String warn = "!!! use 'conformityStatusMain.uri' instead of 'conformityReport'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public ConformityValidationInfo getConformityValidation() {
		return conformityValidation;
	}

	@Override
	public DocumentInfoImpl getDocument() {
		return document;
	}

	@Override
	public int getSignatureCount() {
		return signatureCount;
	}

	/**
	 * Unlike the string-valued deprecated getters, this one still returns the real signatures list
	 * after logging the warning.
	 */
	@Deprecated
	public List<SignatureInfo> getSignatureReport() {
		String warn = "!!! use 'signatures' instead of 'signatureReport'";
		Log.warn(warn);
		return signatures;
	}

	@Override
	public List<SignatureInfo> getSignatures() {
		return signatures;
	}

	/**
	 * Same as getDocument apart from the logged warning.
	 */
	@Deprecated
	public DocumentInfoImpl getSignersDocument() {
		String warn = "!!! use 'document' instead of 'signersDocument'";
		Log.warn(warn);
		return document;
	}

	/**
	 * Returns only the warning text; no certificate status is read.
	 */
	@Deprecated
	public String getStatusCertificate() {
		String warn = "!!! use 'summaryCertificateStatusMain.name' instead of 'statusCertificate'";
		Log.warn(warn);
		return warn;
	}

	@Deprecated
	public String getStatusCertificateRevocation() {
		String warn = "!!! use 'summaryCertificateRevocationStatusMain.name' instead of 'statusCertificateRevocation'";
		Log.warn(warn);
		return warn;
	}

	@Deprecated
	public String getStatusConformity() {
		String warn = "!!! use 'conformityStatusMain.name' instead of 'statusConformity'";
		Log.warn(warn);
		return warn;
	}

	@Deprecated
	public String getStatusIntegrity() {
		String warn = "!!! use 'summaryIntegrityStatusMain.name' instead of 'statusIntegrity'";
		Log.warn(warn);
		return warn;
	}

	@Deprecated
	public String getStatusTimestamp() {
		String warn = "!!! use 'summaryTimestampStatusMain.name' instead of 'statusTimestamp'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public CertificateValidationInfo getSummaryCertificateValidation() {
		return summaryCertificateValidation;
	}

	@Override
	public IntegrityValidationInfo getSummaryIntegrityValidation() {
		return summaryIntegrityValidation;
	}

	@Override
	public OtherValidationInfo getSummaryOtherValidation(String type) {
		// Plain map lookup, so the type must match exactly the string the entry reported when it
		// was added.
		return summaryOtherValidation.get(type);
	}

	@Override
	public TimestampValidationInfo getSummaryTimestampValidation() {
		return summaryTimestampValidation;
	}

	@Override
	public int getTimestampCount() {
		return timestampCount;
	}

	@Override
	public List<TimestampInfo> getTimestamps() {
		return timestamps;
	}

	@Override
	public Instant getValidatedAt() {
		return validatedAt;
	}

	/**
	 * Returns the warning text, not validatedAt.
	 */
	@Deprecated
	public String getValidatioDate() {
		String warn = "!!! use 'validatedAt.name' instead of 'validationDate'";
		Log.warn(warn);
		return warn;
	}

	public void setConformityValidation(ConformityValidationInfo conformityValidation) {
		this.conformityValidation = conformityValidation;
	}

	public void setDocument(DocumentInfoImpl signerDocument) {
		this.document = signerDocument;
	}

	public void setSignatureCount(int signatureCount) {
		this.signatureCount = signatureCount;
	}

	/**
	 * Stores the given list reference as is; signatureCount is not updated.
	 */
	public void setSignatures(List<SignatureInfo> signatureReport) {
		this.signatures = signatureReport;
	}

	public void setSummaryCertificateValidation(CertificateValidationInfo summaryCertificateValidation) {
		this.summaryCertificateValidation = summaryCertificateValidation;
	}

	public void setSummaryIntegrityValidation(IntegrityValidationInfo summaryIntegrityValidation) {
		this.summaryIntegrityValidation = summaryIntegrityValidation;
	}

	/**
	 * A second entry with the same type replaces the first; a null argument throws
	 * NullPointerException because getType is called on it.
	 */
	public void setSummaryOtherValidation(OtherValidationInfo summaryOtherValidation) {
		this.summaryOtherValidation.put(summaryOtherValidation.getType(), summaryOtherValidation);
	}

	public void setSummaryTimestampValidation(TimestampValidationInfo summaryTimestampValidation) {
		this.summaryTimestampValidation = summaryTimestampValidation;
	}

	public void setTimestampCount(int timestampCount) {
		this.timestampCount = timestampCount;
	}

	/**
	 * Stores the list reference as is; timestampCount must be set on its own via
	 * setTimestampCount.
	 */
	public void setTimestamps(List<TimestampInfo> timestamps) {
		this.timestamps = timestamps;
	}

	/**
	 * Accepts any Instant including null; getValidatedAt then returns null.
	 */
	public void setValidatedAt(Instant validationDate) {
		this.validatedAt = validationDate;
	}
}
