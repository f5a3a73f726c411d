/*
 * Turns a revocation request state into the OASIS verification-report RevocationInfo element.
 * getResult creates the element and copies the revocation date through the inherited calendar
 * conversion. It then wraps a reason URI as the ResultMajor of a VerificationResultType. A switch
 * maps the numeric reason code onto a suffix of one fixed OASIS URN to form that URI.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.validation.IVSRevocationRequest;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateStatusType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * Create the information about the revocation.
 * 
 */
class RevocationInfoBuilder extends AbstractBuilder<CertificateStatusType.RevocationInfo> {

	/**
	 * Source of both the revocation date and the numeric reason code; it is read anew each time
	 * getResult runs, so nothing is cached in this builder.
	 */
	private final IVSRevocationRequest revocationRequestState;

	public RevocationInfoBuilder(VerificationReportBuilderContext context,
			IVSRevocationRequest revocationRequestState) {
		super(context);
		this.revocationRequestState = revocationRequestState;
	}

	/**
	 * Only ResultMajor is set, holding the reason URI; no ResultMinor or message is added to the
	 * result.
	 */
	private VerificationResultType createRevocationReason() {
		VerificationResultType verificationResult = DssVrOF
				.createVerificationResultType();
		verificationResult.setResultMajor(mapRevocationReason());
		return verificationResult;
	}

	@Override
	public CertificateStatusType.RevocationInfo getResult()
			throws BuilderException {
		CertificateStatusType.RevocationInfo revocationInfo = DssVrOF
				.createCertificateStatusTypeRevocationInfo();
		revocationInfo.setRevocationDate(toXMLGregorianCalender(revocationRequestState.getRevocationDate()));
		revocationInfo.setRevocationReason(createRevocationReason());
		return revocationInfo;
	}

	/**
	 * Map a CRL revocation reason code to the OASIS values.
	 * 
	 * @return The OASIS reason
	 */
	private String mapRevocationReason() {
		String reasonUri;
		switch (revocationRequestState.getRevocationReason()) {
		case 0:
			reasonUri = "unspecified";
			break;
		case 1:
			reasonUri = "keyCompromise";
			break;
		case 2:
			reasonUri = "cACompromise";
			break;
		case 3:
			reasonUri = "affiliationChanged";
			break;
		case 4:
			reasonUri = "superseded";
			break;
		case 5:
			reasonUri = "cessationOfOperation";
			break;
		case 6:
			reasonUri = "certificateHold";
			break;
		case 8:
			reasonUri = "removedFromCRL";
			break;
		case 9:
			reasonUri = "privilegeWithdrawn";
			break;
		case 10:
			reasonUri = "aACompromise";
			break;
		default:
			reasonUri = "unknown";
		}
		// The suffix is appended to a fixed prefix. For example, code 1 yields the prefix followed
		// by keyCompromise. Code 7, negative codes and codes above 10 have no case, so they end in
		// unknown.
		return "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:revocationreason:"
				+ reasonUri;
	}

}
