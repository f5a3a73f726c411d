/*
 * Builds the detailed report for one signature entry. It covers format validity, properties, a
 * visible-content flag, signature validity with the qualification state, and the path validity of
 * the signing certificate. The path validity uses CertificatePathValidityBuilder's two-argument
 * constructor, so the signing certificate itself is listed among the path entries.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;

import oasis.names.tc.dss._1_0.core.schema.VerifyManifestResultsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.DetailedSignatureReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.PropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class DetailSignatureReportBuilder extends
		AbstractBuilder<DetailedSignatureReportType> {

	private final IVSSignatureEntry signatureEntryState;

	public DetailSignatureReportBuilder(
			VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntry) {
		super(context);
		this.signatureEntryState = signatureEntry;
	}

	/**
	 * The detail level checks inside CertificatePathValidityBuilder decide how much of the path
	 * appears.
	 */
	private CertificatePathValidityType createCertificatePathValidity()
			throws BuilderException {
		// provide the certificate path validity of the signing certificate
		IVSCertificate certificateState = getSignatureEntryState()
				.getCertificateState();
		return new CertificatePathValidityBuilder(getContext(),
				certificateState).getResult();
	}

	private VerificationResultType createFormatOK() {
		// A signature entry state that is not valid is reported as indetermined rather than
		// invalid.
		if (getSignatureEntryState().isValid()) {
			return ResultBuilder.getValid();
		} else {
			return ResultBuilder.getIndetermined();
		}
	}

	private PropertiesType createProperties() throws BuilderException {
		return new PropertiesBuilder(getContext(), getSignatureEntryState())
				.getResult();
	}

	/**
	 * Yields TRUE or null, never FALSE, so for an invisible signature the field stays unset.
	 */
	private Boolean createSignatureHasVisibleContent() {
		boolean visible = CommonSignatureEntryAttributes
				.isPDFSignatureVisible(getSignatureEntry());
		if (visible) {
			return Boolean.TRUE;
		}
		return null;
	}

	/**
	 * Unlike the certificate signature check, this one also passes the qualification state.
	 */
	private SignatureValidityType createSignatureOK() throws BuilderException {
		return new SignatureValidityBuilder(getContext(),
				getSignatureEntryState().getSignatureState(),
				getSignatureEntryState().getQualificationState()).getResult();
	}

	private VerifyManifestResultsType createVerifyManifestResults() {
		return null;
	}

	@Override
	public DetailedSignatureReportType getResult() throws BuilderException {
		DetailedSignatureReportType detailedReportType = DssVrOF
				.createDetailedSignatureReportType();
		detailedReportType.setFormatOK(createFormatOK());
		detailedReportType.setProperties(createProperties());
		detailedReportType
				.setVerifyManifestResults(createVerifyManifestResults());
		detailedReportType.setSignatureHasVisibleContent(createSignatureHasVisibleContent());
		detailedReportType.setSignatureOK(createSignatureOK());
		detailedReportType
				.setCertificatePathValidity(createCertificatePathValidity());
		return detailedReportType;
	}

	protected ISignatureEntry getSignatureEntry() {
		return signatureEntryState.getEntry();
	}

	protected IVSSignatureEntry getSignatureEntryState() {
		return signatureEntryState;
	}

}
