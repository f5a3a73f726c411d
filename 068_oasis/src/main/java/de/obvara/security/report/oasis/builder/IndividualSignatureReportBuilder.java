/*
 * Fills the IndividualReportBuilder hooks for a signature entry state: the detail is a
 * DetailedSignatureReport built from the state, and the signed-object identifier is built from the
 * entry it wraps.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

import jakarta.xml.bind.JAXBElement;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

class IndividualSignatureReportBuilder
		extends
			IndividualReportBuilder<IVSSignatureEntry> {

	public IndividualSignatureReportBuilder(
			VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context, signatureEntryState);
	}

	@Override
	protected JAXBElement<?> createReportDetail() throws BuilderException {
		// Wrapping through the factory gives the report the element name it needs inside Details.
		return DssVrOF
				.createDetailedSignatureReport(new DetailSignatureReportBuilder(
						getContext(), getState()).getResult());
	}

	@Override
	protected SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException {
		return new SignedObjectIdentifierBuilder(getContext(),
				getSignatureEntry()).getResult();
	}

	/**
	 * Unwraps the signature entry held by the validation state; only the identifier uses it.
	 */
	protected ISignatureEntry getSignatureEntry() {
		return getState().getEntry();
	}

}
