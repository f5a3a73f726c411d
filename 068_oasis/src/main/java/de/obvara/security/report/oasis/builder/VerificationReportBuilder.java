/*
 * Assembles the top-level verification report for one validated document. It sets the verification
 * time from the document's validation time and adds a verifier identity only when the shared
 * context asks for one. It then flattens the entries of all signature containers and hands each
 * entry to the per-type builder that matches it, appending the results as individual reports. The
 * same context object is passed down to every nested builder, so its options apply to the whole
 * report.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestampEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import oasis.names.tc.dss._1_0.core.schema.VerificationTimeInfoType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.IdentifierType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.IndividualReportType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationReportType;
import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

public class VerificationReportBuilder extends
		AbstractBuilder<VerificationReportType> {

	private final IVSDocument signedDocumentState;

	/**
	 * Used only when the context's includeVerifier flag is set, and it must be set before
	 * getResult to have any effect.
	 */
	private String verifierName = "unnamed";

	public VerificationReportBuilder(VerificationReportBuilderContext context,
			IVSDocument signedDocumentState) {
		super(context);
		this.signedDocumentState = signedDocumentState;
	}

	private IndividualReportType createEvidenceRecordReport(
			IVSEvidenceRecordEntry evidenceRecordEntryState)
			throws BuilderException {
		return new EvidenceRecordReportBuilder(getContext(),
				evidenceRecordEntryState).getResult();
	}

	private IndividualReportType createIndividualSignatureReport(
			IVSSignatureEntry signatureEntryState) throws BuilderException {
		return new IndividualSignatureReportBuilder(getContext(),
				signatureEntryState).getResult();
	}

	private IndividualReportType createIndividualTimestampReport(
			IVSTimestampEntry timestampEntryState) throws BuilderException {
		return new IndividualTimestampReportBuilder(getContext(),
				timestampEntryState).getResult();
	}

	/**
	 * The time written comes from the document, not the current clock, so repeated builds of the
	 * same document give the same time.
	 */
	private VerificationTimeInfoType createVerificationTimeInfo()
			throws BuilderException {
		VerificationTimeInfoType verificationTimeInfo = DssCoreOF
				.createVerificationTimeInfoType();
		Date verificationTime = getVerificationTime();
		XMLGregorianCalendar calendar = toXMLGregorianCalender(verificationTime);
		verificationTimeInfo.setVerificationTime(calendar);
		return verificationTimeInfo;
	}

	/**
	 * Returning null here makes JAXB leave the VerifierIdentity element out entirely.
	 */
	private IdentifierType createVerifierIdentity() {
		if (!getContext().isIncludeVerifier()) {
			return null;
		}
		IdentifierType identifier = DssVrOF.createIdentifierType();
		// The verifier name is carried as the value of a SAML 1.0 NameIdentifier wrapped in the
		// report's IdentifierType.
		NameIdentifierType samlV1Identifier = SamlV1OF
				.createNameIdentifierType();
		identifier.setSAMLv1Identifier(samlV1Identifier);
		samlV1Identifier.setValue(getVerifierName());
		return identifier;
	}

	@Override
	public VerificationReportType getResult() throws BuilderException {
		VerificationReportType verificationReport = DssVrOF
				.createVerificationReportType();
		verificationReport.setVerificationTimeInfo(createVerificationTimeInfo());
		verificationReport.setVerifierIdentity(createVerifierIdentity());
		// Entries are checked in this order, so an entry implementing more than one of these
		// interfaces is reported only as a signature first, then as a timestamp. An entry matching
		// none is skipped without notice, so the report can hold fewer individual reports than
		// there are entries.
		for (IVSSignatureContainerEntry entryState : getSignatureEntryStates()) {
			if (entryState instanceof IVSSignatureEntry) {
				verificationReport.getIndividualReport().add(
						createIndividualSignatureReport((IVSSignatureEntry) entryState));
			} else if (entryState instanceof IVSTimestampEntry) {
				verificationReport.getIndividualReport().add(
						createIndividualTimestampReport((IVSTimestampEntry) entryState));
			} else if (entryState instanceof IVSEvidenceRecordEntry) {
				verificationReport.getIndividualReport().add(
						createEvidenceRecordReport((IVSEvidenceRecordEntry) entryState));
			}
		}
		return verificationReport;
	}

	/**
	 * Entries keep container order and then in-container order; a document with no containers
	 * yields an empty list and a report with no individual reports.
	 */
	private List<IVSSignatureContainerEntry> getSignatureEntryStates() {
		List<IVSSignatureContainerEntry> entryStates = new ArrayList<IVSSignatureContainerEntry>();
		for (IVSSignatureContainer containerState : signedDocumentState
				.getSignatureContainerStates()) {
			entryStates.addAll(containerState.getEntryStates());
		}
		return entryStates;
	}

	private Date getVerificationTime() {
		return signedDocumentState.getValidationTime();
	}

	public String getVerifierName() {
		return verifierName;
	}

	public void setVerifierName(String verifierName) {
		this.verifierName = verifierName;
	}

}
