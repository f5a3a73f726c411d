package de.obvara.security.app.validation;

import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSTimestamp;

/**
 * ITimestampReviewer validates a timestamp to ensure that the timestamp token
 * MAY be used. This does NOT imply that a contained document is time stamped.
 * <p>
 */
public interface ITimestampReviewer
		extends
		IReviewer<ITimestamp, IVSTimestamp> {
}
