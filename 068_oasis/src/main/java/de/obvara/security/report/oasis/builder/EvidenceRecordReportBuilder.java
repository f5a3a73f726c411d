/*
 * Fits evidence-record entries into the individual report framework. The report detail is the
 * evidence record validity, built by EvidenceRecordValidityBuilder and wrapped as an
 * EvidenceRecordReport element.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;

import jakarta.xml.bind.JAXBElement;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

class EvidenceRecordReportBuilder extends
		IndividualReportBuilder<IVSEvidenceRecordEntry> {

	public EvidenceRecordReportBuilder(VerificationReportBuilderContext context,
			IVSEvidenceRecordEntry entryState) {
		super(context, entryState);
	}

	@Override
	protected JAXBElement<?> createReportDetail() throws BuilderException {
		return DssVrOF.createEvidenceRecordReport(new EvidenceRecordValidityBuilder(getContext(), getEvidenceRecordState()).getResult());
	}

	@Override
	protected SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException {
		return null;
	}

	/**
	 * Gives the evidence record state held by the entry to the validity builder above.
	 */
	protected IVSEvidenceRecord getEvidenceRecordState() {
		return getState().getEvidenceRecordState();
	}

}
