/*
 * Builds the archive timestamp chain part of an evidence record report from a chain's validation
 * state. getResult adds one ArchiveTimeStampValidityType per archive timestamp state, in the order
 * the state lists them, each made by an ArchiveTimeStampValidityBuilder sharing this builder's
 * context.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;

import java.util.ArrayList;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ArchiveTimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType;

/**
 * Builder for an {@link EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain}
 */
class ArchiveTimeStampChainBuilder
		extends AbstractBuilder<EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain> {

	/**
	 * Chain validation state read by every create method; set once in the constructor.
	 */
	private IVSArchiveTimestampChain state;

	public ArchiveTimeStampChainBuilder(VerificationReportBuilderContext context, IVSArchiveTimestampChain state) {
		super(context);
		this.state = state;
	}

	protected List<ArchiveTimeStampValidityType> createArchiveTimestampList() throws BuilderException {
		List<ArchiveTimeStampValidityType> timestamps = new ArrayList<ArchiveTimeStampValidityType>();
		for (IVSArchiveTimestamp iatsState : getState().getArchiveTimestampStates()) {
			timestamps.add(createArchiveTimeStampValidity(iatsState));
		}
		return timestamps;

	}

	protected ArchiveTimeStampValidityType createArchiveTimeStampValidity(IVSArchiveTimestamp state) throws BuilderException {
		// Every timestamp of the chain gets the chain's renewal state, which decides the digest
		// algorithm suitability there; null reports it as valid.
		return new ArchiveTimeStampValidityBuilder(getContext(), state, getState().getRenewalState()).getResult();
	}

	@Override
	public EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain getResult() throws BuilderException {
		EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain atsc = new EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain();

		// A state with no timestamps yields an empty chain.
		atsc.getArchiveTimeStamp()
				.addAll(createArchiveTimestampList());
		return atsc;
	}

	/**
	 * 
	 * @return the state
	 */
	public IVSArchiveTimestampChain getState() {
		return state;
	}

}
