/*
 * Builds one CertificateValidity entry for a certificate within a path. The entry holds the
 * identifier, subject, chaining, validity period, extension result, optional encoded value and
 * content, signature validity, and revocation status delegated to CertificateStatusBuilder. The
 * path state passed in by CertificatePathValidityBuilder is used only for the chaining check.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateStatusType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificateValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

import org.w3._2000._09.xmldsig.X509IssuerSerialType;

class CertificateValidityBuilder extends AbstractBuilder<CertificateValidityType> {

	private final IVSCertificate certificateState;

	private final IVSCertificatePath certificatePathState;

	public CertificateValidityBuilder(VerificationReportBuilderContext context,
			IVSCertificate certificateState,
			IVSCertificatePath certificatePathState) {
		super(context);
		this.certificateState = certificateState;
		this.certificatePathState = certificatePathState;
	}

	private CertificateContentType createCertificateContent()
			throws BuilderException {
		// The parsed certificate content is produced only when the context asks for expanded
		// binary values.
		if (!getContext().isExpandBinaryValues()) {
			return null;
		}
		return new CertificateContentBuilder(getContext(), certificateState)
				.getResult();
	}

	private X509IssuerSerialType createCertificateIdentifier()
			throws BuilderException {
		return new X509IssuerSerialBuilder(getContext(), getX509Certificate())
				.getResult();
	}

	private CertificateStatusType createCertificateStatus()
			throws BuilderException {
		return new CertificateStatusBuilder(getContext(), certificateState)
				.getResult();
	}

	private byte[] createCertificateValue() {
		// The DER encoding is Base64-encoded into bytes. An encoding failure is wrapped in an
		// IOException and handed to the context's handler, and the entry is then left without a
		// value.
		if (!getContext().isIncludeCertificateValues()) {
			return null;
		}
		try {
			return Base64.encode(getX509Certificate().getEncoded());
		} catch (CertificateEncodingException e) {
			IOException ioe = new IOException(e.getLocalizedMessage(), e);
			getContext().handleIOException(ioe);
			return null;
		}
	}

	private VerificationResultType createChainingOK() {
		// The trust anchor always counts as chained. Any other certificate needs an issuer in the
		// cert path, and a missing cert path counts as invalid.
		if (getX509Certificate().equals(certificatePathState.getTrustAnchor())) {
			return ResultBuilder.getValid();
		} else {
			IX509CertificatePath path = certificatePathState.getCertPath();
			if (path == null) {
				return ResultBuilder.getInvalid();
			}
			if (path.getIssuerCertificate(getX509Certificate()) == null) {
				return ResultBuilder.getInvalid();
			} else {
				return ResultBuilder.getValid();
			}
		}
	}

	private VerificationResultType createExtensionsOK() {
		// Mirrors the certificate state's overall validity: anything not valid is reported as
		// indetermined, never as invalid.
		if (certificateState.isValid()) {
			return ResultBuilder.getValid();
		} else {
			return ResultBuilder.getIndetermined();
		}
	}

	private SignatureValidityType createSignatureOK()
			throws BuilderException {
		return new SignatureValidityBuilder(getContext(), certificateState
				.getSignatureState()).getResult();
	}

	private VerificationResultType createValidityPeriodOK() {
		return new ResultBuilder(getContext(), certificateState
				.getValidityPeriodState()).getVerificationResult();
	}

	@Override
	public CertificateValidityType getResult()
			throws BuilderException {
		CertificateValidityType certificateValidity = DssVrOF
				.createCertificateValidityType();
		certificateValidity
				.setCertificateIdentifier(createCertificateIdentifier());

		// The subject is the X500 principal's toString form.
		certificateValidity.setSubject(getX509Certificate()
				.getSubjectX500Principal().toString());
		certificateValidity.setChainingOK(createChainingOK());
		certificateValidity.setValidityPeriodOK(createValidityPeriodOK());
		certificateValidity.setExtensionsOK(createExtensionsOK());

		certificateValidity.setCertificateValue(createCertificateValue());
		certificateValidity.setCertificateContent(createCertificateContent());
		certificateValidity.setSignatureOK(createSignatureOK());
		certificateValidity.setCertificateStatus(createCertificateStatus());
		return certificateValidity;
	}

	protected IX509Certificate getX509Certificate() {
		return certificateState.getX509Certificate();
	}

}
