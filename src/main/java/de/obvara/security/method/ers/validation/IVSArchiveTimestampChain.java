package de.obvara.security.method.ers.validation;

import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.validation.IValidationState;

import java.util.List;

/**
 * State of an archive time stamp chain: the states of its archive time stamps and the hash tree
 * renewal.
 */
public interface IVSArchiveTimestampChain extends IValidationState {

	public IVSArchiveTimestamp getArchiveTimestampState(IArchiveTimeStamp archiveTimeStamp);

	public List<IVSArchiveTimestamp> getArchiveTimestampStates();

	public String getDigestAlgorithm();

	public IVSHashtreeRenewal getRenewalState();

}
