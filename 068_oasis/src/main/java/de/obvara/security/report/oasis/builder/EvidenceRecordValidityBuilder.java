/*
 * Builds the EvidenceRecordValidity element from an evidence record state. The format result
 * follows the state's validity, and the archive timestamp sequence gets one chain per chain state,
 * each built by ArchiveTimeStampChainBuilder. getResult assembles the format, digest algorithm
 * list, sequence and id in that order.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;

import java.util.ArrayList;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AlgorithmValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType.ArchiveTimeStampSequence;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class EvidenceRecordValidityBuilder extends AbstractBuilder<EvidenceRecordValidityType> {
	private IVSEvidenceRecord state;

	public EvidenceRecordValidityBuilder(VerificationReportBuilderContext context,
			IVSEvidenceRecord state) {
		super(context);
		this.state = state;
	}
	
	/**
	 * Chains keep the order in which the state returns them, and an exception from any chain
	 * builder stops the whole list.
	 */
	protected List<ArchiveTimeStampChain> createArchiveTimestampChainList() throws BuilderException {
		List<ArchiveTimeStampChain> chains = new ArrayList<>();
		for (IVSArchiveTimestampChain iatscState : getState().getArchiveTimestampChainStates()) {
			ArchiveTimeStampChain atsc = new ArchiveTimeStampChainBuilder(getContext(), iatscState).getResult();
			chains.add(atsc);
		}
		return chains;
	}
	
	/**
	 * The sequence is always created, so a record without chains still gets an empty sequence
	 * element.
	 */
	protected ArchiveTimeStampSequence createArchiveTimeStampSequence() throws BuilderException {
		ArchiveTimeStampSequence atss = new ArchiveTimeStampSequence();
		atss.getArchiveTimeStampChain().addAll(createArchiveTimestampChainList());
		return atss;
	}
	
	protected List<AlgorithmValidityType> createDigestAlgorithmValidityList() throws BuilderException {
		List<AlgorithmValidityType> algorithms = new ArrayList<>();
		return algorithms;
	}
	
	/**
	 * An evidence record state that is not valid is reported as indetermined rather than invalid.
	 */
	protected VerificationResultType createFormatOK() throws BuilderException {
		if (getState().isValid()) {
			return ResultBuilder.getValid();
		}
		return ResultBuilder.getIndetermined();
	}
	
	protected String createId() {
		return null;
	}

	@Override
	public EvidenceRecordValidityType getResult() throws BuilderException {
		EvidenceRecordValidityType ervType = DssVrOF.createEvidenceRecordValidityType();
		ervType.setFormatOK(createFormatOK());
		ervType.getDigestAlgorithm().addAll(createDigestAlgorithmValidityList());
		ervType.setArchiveTimeStampSequence(createArchiveTimeStampSequence());
		ervType.setId(createId());
		return ervType;
	}
	
	public IVSEvidenceRecord getState() {
		return state;
	}
}
