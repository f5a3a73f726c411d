/*
 * Builds the CertificateStatus element for one certificate. CertStatusOK comes from ResultBuilder,
 * RevocationInfo is set only when the chosen revocation check is invalid, and RevocationEvidence
 * carries either OCSP or CRL validity. getRevocationState picks a single revocation source,
 * preferring OCSP over CRL and ignoring checks that are undefined or only of info severity.
 * getRevocationRequestState then picks one request from that source, the one with the lowest
 * severity value. The info part and the evidence part both go through these two helpers, so they
 * describe the same request.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CRLValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateStatusType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateStatusType.RevocationEvidence;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateStatusType.RevocationInfo;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.OCSPValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class CertificateStatusBuilder extends AbstractBuilder<CertificateStatusType> {

	private final IVSCertificate certificateState;

	public CertificateStatusBuilder(VerificationReportBuilderContext context,
			IVSCertificate certificateState) {
		super(context);
		this.certificateState = certificateState;
	}

	private VerificationResultType createCertStatusOk() {
		return new ResultBuilder(getContext(), certificateState)
				.getVerificationResult();
	}

	/**
	 * The cast assumes the requests of a CRL state are IVSCRLRequest instances. The method returns
	 * null unless the chosen request has both a signature state and an issuing certificate state.
	 */
	private CRLValidityType createCRLValidity(IVSCRL crlState)
			throws BuilderException {
		IVSCRLRequest requestState = (IVSCRLRequest) getRevocationRequestState(crlState);
		if (requestState == null) {
			return null;
		}
		if (requestState.getSignatureState() == null) {
			return null;
		}
		if (requestState.getCertificateState() == null) {
			return null;
		}
		return new CRLValidityBuilder(getContext(), requestState).getResult();
	}

	private OCSPValidityType createOCSCPValidity(IVSOCSP ocspState)
			throws BuilderException {
		// Returns null when there is no request or the request received no response.
		IVSOCSPRequest requestState = (IVSOCSPRequest) getRevocationRequestState(ocspState);
		if (requestState == null || requestState.getResponse() == null) {
			return null;
		}
		return new OCSPValidityBuilder(getContext(), requestState).getResult();
	}

	private RevocationEvidence createRevocationEvidence()
			throws BuilderException {
		IVSRevocation revocationState = getRevocationState();
		// When the helper below returns null, the evidence element is still created, just with no
		// validity set inside it.
		if (revocationState != null && (!revocationState.isUndefined())) {
			RevocationEvidence revocationEvidence = DssVrOF
					.createCertificateStatusTypeRevocationEvidence();
			if (revocationState instanceof IVSOCSP) {
				revocationEvidence
						.setOCSPValidity(createOCSCPValidity((IVSOCSP) revocationState));
			} else if (revocationState instanceof IVSCRL) {
				revocationEvidence
						.setCRLValidity(createCRLValidity((IVSCRL) revocationState));
			} else {
				// Only OCSP and CRL states are handled. Any other IVSRevocation implementation
				// stops the report with this exception.
				throw new IllegalArgumentException(
						"unsupported IVSRevocation implementation");
			}
			return revocationEvidence;
		} else {
			return null;
		}
	}

	private RevocationInfo createRevocationInfo() throws BuilderException {
		IVSRevocation revocationState = getRevocationState();
		// Revocation details are reported only for a failed check. A valid or absent check leaves
		// RevocationInfo null.
		if (revocationState != null && revocationState.isInvalid()) {
			IVSRevocationRequest requestState = getRevocationRequestState(revocationState);
			if (requestState == null) {
				return null;
			}
			return new RevocationInfoBuilder(getContext(), requestState)
					.getResult();
		}
		return null;
	}

	private IVSCRL getCRLState() {
		return certificateState.getCRLState();
	}

	private IVSOCSP getOCSPState() {
		return certificateState.getOCSPState();
	}

	@Override
	public CertificateStatusType getResult() throws BuilderException {
		CertificateStatusType certificateStatus = DssVrOF
				.createCertificateStatusType();
		certificateStatus.setCertStatusOK(createCertStatusOk());
		certificateStatus.setRevocationInfo(createRevocationInfo());
		certificateStatus.setRevocationEvidence(createRevocationEvidence());
		return certificateStatus;
	}

	private IVSRevocationRequest getRevocationRequestState(
			IVSRevocation revocationState) {
		// Returns null for a missing state or an empty request list. A single request is returned
		// directly, without sorting.
		if (revocationState == null || revocationState.getRequestStates().isEmpty()) {
			return null;
		}
		if (revocationState.getRequestStates().size() == 1) {
			return revocationState.getRequestStates().get(0);
		}
		// The requests are copied before sorting, so the state's own list keeps its order.
		List<IVSRevocationRequest> severitySorted = new ArrayList<IVSRevocationRequest>(
				revocationState.getRequestStates());
		// Sorts ascending by severity, and Collections.sort is stable, so among equal severities
		// the earliest request wins. Example: severities 3, 1, 2 select the request with severity
		// 1.
		Collections.sort(severitySorted, new Comparator<IVSRevocationRequest>() {
			@Override
			public int compare(IVSRevocationRequest o1, IVSRevocationRequest o2) {
				if (o1.getSeverity() < o2.getSeverity()) {
					return -1;
				} else if (o1.getSeverity() == o2.getSeverity()) {
					return 0;
				} else {
					return 1;
				}
			}
		});
		IVSRevocationRequest requestState = severitySorted.get(0);
		return requestState;

	}

	private IVSRevocation getRevocationState() {
		IVSOCSP ocspState = getOCSPState();
		IVSCRL crlState = getCRLState();
		// An OCSP result that is undefined or only informational is treated as absent. The CRL
		// check below follows the same rule.
		if (ocspState != null
				&& (ocspState.isUndefined() || ocspState.getSeverity() == IValidationState.SEVERITY_INFO)) {
			ocspState = null;
		}
		if (crlState != null
				&& (crlState.isUndefined() || crlState.getSeverity() == IValidationState.SEVERITY_INFO)) {
			crlState = null;
		}
		// OCSP wins whenever both are usable. Example: OCSP at info severity and CRL invalid
		// returns the CRL state.
		if (ocspState == null) {
			if (crlState == null) {
				return null;
			} else {
				return crlState;
			}
		} else {
			return ocspState;
		}
	}

}
