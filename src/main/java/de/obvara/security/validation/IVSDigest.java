package de.obvara.security.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;

import java.util.List;

/**
 * State of a digest comparison: the digest stored in the signature (reference) against the
 * digest calculated from the data. For document signatures it also tells how the document was
 * changed after signing (change level, changes, attributes of the modification check).
 */
public interface IVSDigest extends IValidationState {

	public String getAlgorithmName();

	/**
	 * The digest algorithm looked up from the algorithm name, null without a name.
	 */
	public AlgorithmSpec<DigestAlgorithm> getAlgorithmSpec();

	/**
	 * An attribute of the modification check (e.g. the permissions applied), null if not set.
	 */
	public Object getAttribute(Object key);

	public byte[] getCalculatedDigest();

	/**
	 * The change level of the modification check, -1 if there is none.
	 */
	public int getChangeLevel();

	public byte[] getReferenceDigest();

	/**
	 * The changes after the signature, null if they are unknown.
	 */
	public List<IDocumentChange> getSubsequentChanges();

}
