package de.obvara.security.method.ers;

import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.timestamp.ITimestampToken;

/**
 * An {@link IArchiveTimeStamp} consists of an optional hash tree,
 * a time stamp token and an optional attribute map.
 * <p>
 *
 */
public interface IArchiveTimeStamp {

    /**
     * @return The optional attribute map
     */
    public IAttributeMap getAttributes();

    /**
     * @return The name of the digest algorithm used for generating the
     *         timestamp or null if not available
     */
    public String getDigestAlgorithmName();

    /**
     * @return The oid of digest algorithm used for generating the
     *         timestamp or null if not available
     */
    public String getDigestAlgorithmOid();

    /**
     * @return The optional hash tree
     */
    public IPartialHashTree getReducedHashTree();

    /**
     * @return The time stamp token
     */
    public ITimestampToken getTimestamp();

}
