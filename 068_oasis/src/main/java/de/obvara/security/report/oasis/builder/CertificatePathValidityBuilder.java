/*
 * Builds the path validity element of an OASIS verification report for one certificate state.
 * getResult fills in three parts in order: a summary result from ResultBuilder, the issuer/serial
 * identifier, and an optional detail block. Unless the report detail level suppresses it, the
 * detail block holds one CertificateValidity entry per certificate in the path and a trust anchor
 * classification. The includeCertificateState flag decides whether the reported certificate itself
 * appears among those entries. The trust anchor is classed as SSCD only when its qcStatements
 * extension carries a QcCompliance statement; otherwise it is "other".
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityVerificationDetailType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TrustStatusListValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

class CertificatePathValidityBuilder extends AbstractBuilder<CertificatePathValidityType> {

	/**
	 * ResultMajor reported for the trust anchor when isStoredOnSSCD finds a QcCompliance statement
	 * in the anchor.
	 */
	private static final String TRUSTANCHOR_SSCD = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:trustanchor:SSCD"; //$NON-NLS-1$

	private static final String TRUSTANCHOR_OTHERCARD = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:trustanchor:otherCard"; //$NON-NLS-1$

	private static final String TRUSTANCHOR_CERTDATABASE = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:trustanchor:certDataBase"; //$NON-NLS-1$

	/**
	 * Fallback ResultMajor used when there is no path state, no trust anchor, no QcCompliance
	 * statement, or the statements cannot be parsed.
	 */
	private static final String TRUSTANCHOR_OTHER = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:trustanchor:other"; //$NON-NLS-1$

	private final IVSCertificate certificateState;

	/**
	 * When false, path entries whose X509 certificate equals this builder's certificate are
	 * skipped. The two-argument constructor keeps the default of true.
	 */
	private boolean includeCertificateState = true;

	public CertificatePathValidityBuilder(VerificationReportBuilderContext context,
			IVSCertificate certificateState) {
		super(context);
		this.certificateState = certificateState;
	}

	public CertificatePathValidityBuilder(VerificationReportBuilderContext context,
			IVSCertificate certificateState, boolean includeCertificateState) {
		super(context);
		this.certificateState = certificateState;
		this.includeCertificateState = includeCertificateState;
	}

	private X509IssuerSerialType createCertificateIdentifier()
			throws BuilderException {
		return new X509IssuerSerialBuilder(getContext(),
				certificateState.getX509Certificate()).getResult();
	}

	private List<CertificateValidityType> createCertificateValidity()
			throws BuilderException {
		// Without a path state the detail block gets no CertificateValidity entries, instead of
		// failing.
		IVSCertificatePath pathState = certificateState.getCertificatePathState();
		if (pathState == null) {
			return Collections.emptyList();
		}
		List<CertificateValidityType> chain = new ArrayList<CertificateValidityType>();
		// Entries keep the path's order. Example: with the flag false and a path of leaf,
		// intermediate and root, where this builder reports on the leaf, only two entries are
		// produced.
		for (IVSCertificate certState : pathState.getCertificateStates()) {
			if (isIncludeCertificateState()
					|| !certificateState.getX509Certificate().equals(
							certState.getX509Certificate())) {
				// Each entry receives the shared path state so its chaining check can compare
				// against the same trust anchor and cert path.
				chain.add(new CertificateValidityBuilder(getContext(), certState,
						pathState).getResult());
			}
		}
		return chain;
	}

	private CertificatePathValidityVerificationDetailType createPathValidityDetail()
			throws BuilderException {
		// Both the "no" and the "no path" detail levels drop the whole detail element, while
		// getResult still sets the summary and the identifier.
		if (getContext().getReportDetailLevel().isNo()) {
			return null;
		}
		if (getContext().getReportDetailLevel().isNoPath()) {
			return null;
		}
		CertificatePathValidityVerificationDetailType detail = DssVrOF
				.createCertificatePathValidityVerificationDetailType();
		detail.getCertificateValidity().addAll(createCertificateValidity());
		detail.setTSLValidity(createTrustStatusListValidity());
		detail.setTrustAnchor(createTrustAnchor());
		return detail;
	}

	private VerificationResultType createPathValiditySummary() {
		return new ResultBuilder(getContext(), certificateState)
				.getVerificationResult();
	}

	/**
	 * Returns a result that carries only a ResultMajor URN. Any failure while reading the anchor's
	 * qc statements leaves the value null, which then falls through to the "other" URN.
	 */
	private VerificationResultType createTrustAnchor() {
		String resultMajor = null;
		IVSCertificatePath certPathState = certificateState
				.getCertificatePathState();
		if (certPathState != null) {
			IX509Certificate trustAnchor = certPathState.getTrustAnchor();
			if (trustAnchor != null) {
				try {
					if (isStoredOnSSCD(trustAnchor)) {
						resultMajor = TRUSTANCHOR_SSCD;
					}
				} catch (Exception e) {
					// unreadable qc statements: fall back to "other"
				}
			}
		}
		if (resultMajor == null) {
			resultMajor = TRUSTANCHOR_OTHER;
		}
		VerificationResultType result = DssVrOF
				.createVerificationResultType();
		result.setResultMajor(resultMajor);
		return result;
	}

	private TrustStatusListValidityType createTrustStatusListValidity() {
		return null;
	}

	@Override
	public CertificatePathValidityType getResult() throws BuilderException {
		CertificatePathValidityType certificatePathValidity = DssVrOF
				.createCertificatePathValidityType();
		certificatePathValidity.setPathValiditySummary(createPathValiditySummary());
		certificatePathValidity
				.setCertificateIdentifier(createCertificateIdentifier());
		certificatePathValidity.setPathValidityDetail(createPathValidityDetail());
		return certificatePathValidity;
	}

	public boolean isIncludeCertificateState() {
		return includeCertificateState;
	}

	/**
	 * Determine if the given certificate is registered on a SSCD.
	 * 
	 * @param certificate
	 * @return True if a qcCompliance statement exists.
	 * @throws IOException
	 */
	protected boolean isStoredOnSSCD(IX509Certificate certificate)
			throws IOException {
		// The raw extension value is read as an ASN.1 sequence of QC statements. A null sequence
		// skips the loop and yields false.
		ASN1Sequence derQCStatements = ASN1Sequence.getInstance(CertificateTools.getExtensionValue(
				certificate, Extension.qCStatements.getId()));
		if (derQCStatements != null) {
			for (Enumeration e = derQCStatements.getObjects(); e
					.hasMoreElements();) {
				ASN1Encodable derQCStatement = (ASN1Encodable) e.nextElement();
				// Each element is parsed as a QCStatement. The first one with the QcCompliance id
				// returns true, and other statement types are passed over. A malformed element
				// throws, and createTrustAnchor catches that.
				QCStatement statement = QCStatement.getInstance(derQCStatement);
				if (QCStatement.id_etsi_qcs_QcCompliance.equals(statement
						.getStatementId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the same flag read by createCertificateValidity; the parameter name includeLeaf refers
	 * to that flag.
	 */
	public void setIncludeCertificateState(boolean includeLeaf) {
		this.includeCertificateState = includeLeaf;
	}

}
