/*
 * Several signature results, as returned by signCommit.
 */
package de.obvara.security.app.signature;

import java.util.List;

public interface ISignatureDataList {

	public List<ISignatureData> getSignatures();

}
