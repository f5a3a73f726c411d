/*
 * Assembles one IndividualReport for a signature entry state. It holds a signed-object identifier
 * built from the wrapped entry, a Result from the state's validity, and a Details element wrapping
 * a DetailedSignatureReport. The steps match IndividualReportBuilder.getResult, but here the
 * identifier and detail builders are fixed rather than supplied by subclasses.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

import jakarta.xml.bind.JAXBElement;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.DetailedSignatureReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.IndividualReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

class IndividualEvidenceRecordReportBuilder
		extends
			AbstractBuilder<IndividualReportType> {

	private final IVSSignatureEntry signatureEntryState;

	public IndividualEvidenceRecordReportBuilder(
			VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context);
		this.signatureEntryState = signatureEntryState;
	}

	/**
	 * Given the validation state itself, not the unwrapped entry.
	 */
	private DetailedSignatureReportType createDetailedSignatureReport()
			throws BuilderException {
		return new DetailSignatureReportBuilder(getContext(),
				getSignatureEntryState()).getResult();
	}

	private SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException {
		// Uses the unwrapped entry from getSignatureEntry rather than the state.
		return new SignedObjectIdentifierBuilder(getContext(),
				getSignatureEntry()).getResult();
	}

	@Override
	public IndividualReportType getResult() throws BuilderException {
		IndividualReportType individualReport = DssVrOF.createIndividualReportType();

		individualReport
				.setSignedObjectIdentifier(createSignedObjectIdentifier());

		// The major result reflects the same state the detailed report is built from.
		Result result = new ResultBuilder(getContext(), signatureEntryState)
				.getResult();
		individualReport.setResult(result);

		// Details is an AnyType whose content is the detailed report wrapped in a JAXBElement,
		// which supplies the element name needed to marshal it into the xs:any slot.
		AnyType any = DssCoreOF.createAnyType();
		individualReport.setDetails(any);
		JAXBElement<DetailedSignatureReportType> report = DssVrOF
				.createDetailedSignatureReport(createDetailedSignatureReport());
		any.getAny().add(report);

		return individualReport;
	}

	protected ISignatureEntry getSignatureEntry() {
		return signatureEntryState.getEntry();
	}

	protected IVSSignatureEntry getSignatureEntryState() {
		return signatureEntryState;
	}

}
