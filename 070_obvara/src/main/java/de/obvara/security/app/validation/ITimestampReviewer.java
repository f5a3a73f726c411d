/*
 * Lets an implementor inspect a timestamp with its validation state and return a state.
 */
package de.obvara.security.app.validation;

import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSTimestamp;

public interface ITimestampReviewer {

	public IVSTimestamp reviewTimestamp(ITimestamp timestamp,
			IVSTimestamp vsTimestamp);

}
