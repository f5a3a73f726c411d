/*
 * Holds the validation state of one evidence record as a set of archive timestamp chain states.
 * They are kept in a lazily created LinkedHashMap keyed by the chain object taken from each
 * state's validation target. Chains can be looked up one by one or listed in the order they were
 * added, and each added chain state is also passed to the inherited increaseState.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.validation.IValidationTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link IVSEvidenceRecord} for Evidence Record.
 * 
 */
public class VSEvidenceRecord extends CommonValidationState implements
		IVSEvidenceRecord {

	private Map<IArchiveTimeStampChain, IVSArchiveTimestampChain> archiveTimestampChainStates;

	public VSEvidenceRecord(IEvidenceRecord evidenceRecord) {
		super(new DefaultValidationTarget(evidenceRecord));
	}

	public VSEvidenceRecord(IEvidenceRecord evidenceRecord, int state) {
		super(new DefaultValidationTarget(evidenceRecord), state);
	}

	public VSEvidenceRecord(IVSEvidenceRecord state) {
		super(state);
	}

	/**
	 * The key comes from getImpl cast to IArchiveTimeStampChain, so a state built on another
	 * target type fails here. A repeated chain replaces the earlier state but keeps its place in
	 * the order.
	 */
	public void addArchiveTimestampChainState(IVSArchiveTimestampChain archiveTimestampChainState) {
		IValidationTarget target = archiveTimestampChainState.getValidationTarget();
		IArchiveTimeStampChain archiveTimeStamp = (IArchiveTimeStampChain) target.getImpl();
		basicGetArchiveTimestampChainStates().put(archiveTimeStamp,
				archiveTimestampChainState);
		increaseState(archiveTimestampChainState);
	}

	protected Map<IArchiveTimeStampChain, IVSArchiveTimestampChain> basicGetArchiveTimestampChainStates() {
		if (archiveTimestampChainStates == null) {
			archiveTimestampChainStates = new LinkedHashMap<IArchiveTimeStampChain, IVSArchiveTimestampChain>();
		}
		return archiveTimestampChainStates;
	}

	public List<IVSArchiveTimestampChain> getArchiveTimestampChainStates() {
		return new ArrayList<IVSArchiveTimestampChain>(basicGetArchiveTimestampChainStates().values());
	}
	
	/**
	 * Returns the chain state added for this chain, or null when none was added.
	 */
	public IVSArchiveTimestampChain getArchiveTimestampState(
			IArchiveTimeStampChain archiveTimeStampChain) {
		return (IVSArchiveTimestampChain) basicGetArchiveTimestampChainStates().get(
				archiveTimeStampChain);
	}
	
	
	
}
