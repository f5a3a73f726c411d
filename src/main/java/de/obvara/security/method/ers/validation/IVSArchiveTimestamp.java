package de.obvara.security.method.ers.validation;

import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;

/**
 * State of one archive time stamp: its hash tree, its timestamp and the timestamp renewal.
 */
public interface IVSArchiveTimestamp extends IValidationState {

	public IArchiveTimeStamp getArchiveTimeStamp();

	public IVSHashTree getHashTreeState();

	public IVSTimestampRenewal getRenewalState();

	public IVSTimestamp getTimestampState();

}
