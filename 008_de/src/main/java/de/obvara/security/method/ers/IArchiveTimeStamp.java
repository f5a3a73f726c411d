package de.obvara.security.method.ers;

import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.timestamp.ITimestamp;

/**
 * https://tools.ietf.org/html/rfc4998#section-4.1
 * 
 * <pre>
 *   ArchiveTimeStamp  ::= SEQUENCE {
 *     digestAlgorithm  [0] AlgorithmIdentifier OPTIONAL,
 *     attributes       [1] Attributes OPTIONAL,
 *     reducedHashtree  [2] SEQUENCE OF PartialHashtree OPTIONAL,
 *     timeStamp        ContentInfo }
 * </pre>
 */
public interface IArchiveTimeStamp {

	/**
	 * The getters mirror the fields above; digestAlgorithm, attributes and reducedHashtree are
	 * OPTIONAL, so implementations may return null for them.
	 */
	public IAttributeMap getAttributes();

	public String getDigestAlgorithmId();

	public String getDigestAlgorithmName();

	public IPartialHashTree getReducedHashTree();

	public ITimestamp getTimestamp();
}
