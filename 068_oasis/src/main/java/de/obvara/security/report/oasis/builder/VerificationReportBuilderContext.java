/*
 * Mutable set of options shared by every builder of one report, plus a common handler for I/O
 * failures. The boolean switches start false, so verifier identity, certificate values, revocation
 * values and binary expansion are off until set. The detail level starts at whatever the
 * detail-level META reports as its default.
 */
package de.obvara.security.report.oasis.builder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerificationReportBuilderContext {

	private static final Logger Log = LoggerFactory
			.getLogger(VerificationReportBuilderContext.class);

	/**
	 * Read by VerificationReportBuilder to decide whether the VerifierIdentity element is written
	 * at all.
	 */
	private boolean includeVerifier;

	private boolean includeCertificateValues;

	private boolean includeRevocationValues;

	private boolean expandBinaryValues;

	/**
	 * Referencing META initialises VerificationReportDetailLevel first, so its static block, which
	 * calls setDefault on ALL, has already run by the time getDefault is read.
	 */
	private VerificationReportDetailLevel reportDetailLevel = VerificationReportDetailLevel.META
			.getDefault();

	public VerificationReportDetailLevel getReportDetailLevel() {
		return reportDetailLevel;
	}

	/**
	 * Logs at warn level and swallows the exception, so a builder that routes I/O errors here
	 * carries on with the report instead of failing.
	 */
	public void handleIOException(IOException ioException) {
		Log.warn(ioException.getLocalizedMessage(), ioException);
	}

	public boolean isExpandBinaryValues() {
		return expandBinaryValues;
	}

	public boolean isIncludeCertificateValues() {
		return includeCertificateValues;
	}

	public boolean isIncludeRevocationValues() {
		return includeRevocationValues;
	}

	public boolean isIncludeVerifier() {
		return includeVerifier;
	}

	public void setExpandBinaryValues(boolean expandBinaryValues) {
		this.expandBinaryValues = expandBinaryValues;
	}

	public void setIncludeCertificateValues(boolean includeCertificateValues) {
		this.includeCertificateValues = includeCertificateValues;
	}

	public void setIncludeRevocationValues(boolean includeRevocationValues) {
		this.includeRevocationValues = includeRevocationValues;
	}

	public void setIncludeVerifier(boolean includeVerifier) {
		this.includeVerifier = includeVerifier;
	}

	public void setReportDetailLevel(
			VerificationReportDetailLevel reportDetailLevel) {
		this.reportDetailLevel = reportDetailLevel;
	}

}
