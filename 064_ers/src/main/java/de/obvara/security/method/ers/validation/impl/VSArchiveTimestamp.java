/*
 * Holds the validation state of one archive timestamp and of its three parts: the reduced hash
 * tree, the timestamp itself and its renewal. Each getter builds a default part state on first use
 * and caches it in its field. Each setter replaces the part and hands it to the inherited
 * increaseState, which the lazy getters never call.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSHashTree;
import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.validation.IVSTimestamp;

/**
 * Implementation of {@link IVSArchiveTimestamp} for Evidence Record.
 * 
 */
public class VSArchiveTimestamp extends CommonValidationState implements
		IVSArchiveTimestamp {

	private IVSHashTree hashTreeState;

	private IVSTimestamp timestampState;

	private IVSTimestampRenewal renewalState;

	public VSArchiveTimestamp(IArchiveTimeStamp archiveTimestamp) {
		super(new DefaultValidationTarget(archiveTimestamp));
	}

	public VSArchiveTimestamp(IArchiveTimeStamp archiveTimeStamp, int state) {
		super(new DefaultValidationTarget(archiveTimeStamp), state);
	}

	public VSArchiveTimestamp(IVSArchiveTimestamp state) {
		super(state);
	}

	public IArchiveTimeStamp getArchiveTimeStamp() {
		return (IArchiveTimeStamp) getValidationTarget().getImpl();
	}

	/**
	 * If the archive timestamp has no reduced hash tree, VSHashTree accepts the null and builds a
	 * state without a target.
	 */
	public IVSHashTree getHashTreeState() {
		if (hashTreeState == null) {
			hashTreeState = new VSHashTree(getArchiveTimeStamp().getReducedHashTree());
		}
		return hashTreeState;
	}

	public IVSTimestampRenewal getRenewalState() {
		if (renewalState == null) {
			renewalState = new VSTimestampRenewal();
		}
		return renewalState;
	}

	public IVSTimestamp getTimestampState() {
		if (timestampState == null) {
			timestampState = new VSTimestamp(getArchiveTimeStamp().getTimestamp());
		}
		return timestampState;
	}

	/**
	 * Calling a setter after a getter replaces the cached default, so later getter calls return
	 * the state set here.
	 */
	public void setHashTreeState(IVSHashTree hashTreeState) {
		this.hashTreeState = hashTreeState;
		increaseState(hashTreeState);
	}

	public void setRenewalState(IVSTimestampRenewal renewalState) {
		this.renewalState = renewalState;
		increaseState(renewalState);
	}

	public void setTimestampState(IVSTimestamp timestampState) {
		this.timestampState = timestampState;
		increaseState(timestampState);
	}

}
