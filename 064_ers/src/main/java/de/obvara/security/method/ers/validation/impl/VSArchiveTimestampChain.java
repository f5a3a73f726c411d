/*
 * Holds the validation state of one archive timestamp chain: one state per archive timestamp, a
 * digest algorithm name and a hash-tree renewal state. Timestamp states sit in a lazily created
 * LinkedHashMap keyed by the object that each state's validation target returns from getImpl. This
 * lets them be looked up per timestamp and listed in the order they were added.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.validation.IValidationTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link IVSArchiveTimestampChain} for Evidence Record.
 * 
 */
public class VSArchiveTimestampChain extends CommonValidationState implements
		IVSArchiveTimestampChain {

	private Map<IArchiveTimeStamp, IVSArchiveTimestamp> archiveTimestampStates;

	private String digestAlgorithm;

	private IVSHashtreeRenewal renewalState;

	public VSArchiveTimestampChain(IArchiveTimeStampChain archiveTimestampChain) {
		super(new DefaultValidationTarget(archiveTimestampChain));
	}

	public VSArchiveTimestampChain(IArchiveTimeStampChain archiveTimestampChain,
			int state) {
		super(new DefaultValidationTarget(archiveTimestampChain), state);
	}

	public VSArchiveTimestampChain(IVSArchiveTimestampChain state) {
		super(state);
	}

	/**
	 * A state whose target does not hold an IArchiveTimeStamp fails the cast. Adding a second
	 * state for an equal timestamp replaces the first in the map but keeps its original position,
	 * although both states have been passed to increaseState.
	 */
	public void addArchiveTimestampState(IVSArchiveTimestamp archiveTimestampState) {
		IValidationTarget target = archiveTimestampState.getValidationTarget();
		IArchiveTimeStamp archiveTimeStamp = (IArchiveTimeStamp) target.getImpl();
		basicGetArchiveTimestampStates().put(archiveTimeStamp, archiveTimestampState);
		increaseState(archiveTimestampState);
	}

	protected Map<IArchiveTimeStamp, IVSArchiveTimestamp> basicGetArchiveTimestampStates() {
		if (archiveTimestampStates == null) {
			archiveTimestampStates = new LinkedHashMap<IArchiveTimeStamp, IVSArchiveTimestamp>();
		}
		return archiveTimestampStates;
	}
	
	
	public IVSArchiveTimestamp getArchiveTimestampState(
			IArchiveTimeStamp archiveTimeStamp) {
		return (IVSArchiveTimestamp) basicGetArchiveTimestampStates().get(
				archiveTimeStamp);
	}
	
	/**
	 * Returns a copy, so changing the list does not change the states held here; a chain with no
	 * states added yields an empty list.
	 */
	public List<IVSArchiveTimestamp> getArchiveTimestampStates(){
		return new ArrayList<IVSArchiveTimestamp>(basicGetArchiveTimestampStates().values());
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}
	
	/**
	 * The default renewal state made here is not passed to increaseState; only setRenewalState
	 * does that.
	 */
	public IVSHashtreeRenewal getRenewalState() {
		if(renewalState == null){
			renewalState = new VSHashtreeRenewal();
		}
		return renewalState;
	}

	public void setDigestAlgorithm(String digestrAlgorithmId) {
		this.digestAlgorithm = digestrAlgorithmId;
	}

	public void setRenewalState(IVSHashtreeRenewal renewalState) {
		this.renewalState = renewalState;
		increaseState(renewalState);
	}
}
