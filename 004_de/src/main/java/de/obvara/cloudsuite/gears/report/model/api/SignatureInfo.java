/*
 * Read-only view of one signature for the report: creation time, reason, contact, digest and
 * signature algorithms, signer, timestamp attribute and qualities. It also holds one result for
 * each fixed validation kind, while further validations are looked up by a type string through
 * getOtherValidation.
 */
package de.obvara.cloudsuite.gears.report.model.api;

import java.time.Instant;
import java.util.List;

/**
 * Basic signature info to be used in a validation report.
 * 
 *
 */
public interface SignatureInfo {

	/**
	 * Type strings named for other validations, one for certificate revocation and one for
	 * authorization.
	 */
	String OTHER_VALIDATION_TYPE_CERTIFICATE_REVOCATION = "urn:certificateRevocation"; //$NON-NLS-1$

	public String OTHER_VALIDATION_TYPE_AUTHORIZATION = "urn:authorization"; //$NON-NLS-1$

	BasicValidationInfo getBasicValidation();

	CertificateValidationInfo getCertificateValidation();

	ConformityValidationInfo getConformityValidation();

	String getContactInfo();

	Instant getCreatedAt();

	Algorithm getDigestAlgorithm();

	String getDigestValue();

	IntegrityValidationInfo getIntegrityValidation();

	String getName();

	OtherValidationInfo getOtherValidation(String type);

	String getReason();

	Algorithm getSignatureAlgorithm();

	List<String> getSignatureQualities();

	SignerInfo getSigner();

	TimestampAttributeInfo getTimestampAttribute();

	TimestampValidationInfo getTimestampValidation();

	List<String> getTrustServiceTerritories();

	/**
	 * Returns a boxed Boolean, so callers must handle null before unboxing.
	 */
	Boolean isLtvEnabled();

}
