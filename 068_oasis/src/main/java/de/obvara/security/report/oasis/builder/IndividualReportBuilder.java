/*
 * Template for per-object report entries. getResult fills the signed-object identifier, a Result
 * derived from the held validation state, and a Details AnyType with one detail element. The
 * identifier and the detail come from the two abstract hooks, and subclasses read the typed state
 * through getState.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.validation.IValidationState;

import jakarta.xml.bind.JAXBElement;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.IndividualReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

abstract class IndividualReportBuilder<S extends IValidationState>
		extends
			AbstractBuilder<IndividualReportType> {

	private final S state;

	protected IndividualReportBuilder(VerificationReportBuilderContext context,
			S state) {
		super(context);
		this.state = state;
	}

	/**
	 * Must return the already wrapped element; it is added to Details unchanged.
	 */
	protected abstract JAXBElement<?> createReportDetail()
			throws BuilderException;

	/**
	 * May return null, as IndividualTimestampReportBuilder does; the identifier is then set to
	 * null.
	 */
	protected abstract SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException;

	@Override
	public IndividualReportType getResult() throws BuilderException {
		IndividualReportType individualReport = DssVrOF.createIndividualReportType();

		individualReport
				.setSignedObjectIdentifier(createSignedObjectIdentifier());

		Result result = new ResultBuilder(getContext(), getState()).getResult();
		individualReport.setResult(result);

		AnyType any = DssCoreOF.createAnyType();
		individualReport.setDetails(any);
		JAXBElement<?> report = createReportDetail();
		any.getAny().add(report);

		return individualReport;
	}

	public S getState() {
		return state;
	}

}
