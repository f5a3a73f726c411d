package de.obvara.security.signature;

import de.obvara.security.timestamp.ITimestampToken;

import java.util.Date;

/**
 * An {@link ISignatureContainerEntry} that is a (document) timestamp.
 */
public interface ITimestampEntry extends ISignatureContainerEntry {

	/**
	 * The time the timestamp was created (its genTime).
	 */
	public Date getCreationDate();

	public ITimestampToken getTimestamp();
}
