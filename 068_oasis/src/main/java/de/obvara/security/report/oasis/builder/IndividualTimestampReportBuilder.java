/*
 * Fills the IndividualReportBuilder hooks for a timestamp entry: the detail is an
 * IndividualTimeStampReport built by TimestampValidityBuilder from the entry's timestamp state,
 * and no signed-object identifier is produced.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;

import jakarta.xml.bind.JAXBElement;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

class IndividualTimestampReportBuilder
		extends
			IndividualReportBuilder<IVSTimestampEntry> {

	public IndividualTimestampReportBuilder(
			VerificationReportBuilderContext context, IVSTimestampEntry state) {
		super(context, state);
	}

	@Override
	protected JAXBElement<?> createReportDetail() throws BuilderException {
		return DssVrOF
				.createIndividualTimeStampReport(new TimestampValidityBuilder(
						getContext(), getTimestampState()).getResult());
	}

	/**
	 * Returning null makes getResult set a null SignedObjectIdentifier.
	 */
	@Override
	protected SignedObjectIdentifierType createSignedObjectIdentifier()
			throws BuilderException {
		// not available in timestamp
		return null;
	}

	/**
	 * The detail builder needs the timestamp state nested in the entry, not the entry state
	 * itself.
	 */
	protected IVSTimestamp getTimestampState() {
		return getState().getTimestampState();
	}

}
