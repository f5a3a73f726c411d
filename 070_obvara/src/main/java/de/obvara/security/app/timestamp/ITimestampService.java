/*
 * Declares a security application that produces an ITimestamp over a given digest, may fail with
 * IOException, and reports an id.
 */
package de.obvara.security.app.timestamp;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

public interface ITimestampService extends ISecurityApplication {

	public ITimestamp createTimestamp(IDigest digest) throws IOException;

	public String getId();

}
