/*
 * Wraps one parsed ASN.1 archive time stamp and converts its parts once, in the constructor, into
 * the views the interface returns: the digest algorithm identifier, a parent-linked partial hash
 * tree, a timestamp token and an attribute map. The getters only hand back these cached results,
 * so the wrapped structure is read only during construction. The hash tree and the attribute map
 * stay null when the encoded time stamp lacks them.
 */
package de.obvara.security.method.ers.basic;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.ers.PartialHashtree;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.cms.signature.AttributeMap;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.timestamp.ITimestampToken;

public class ArchiveTimeStamp implements IArchiveTimeStamp {

    private de.obvara.asn1.ers.ArchiveTimeStamp impl;

    private ITimestampToken timestamp;

    private IAttributeMap attributeMap;

    private AlgorithmIdentifier digestAlgorithm;

    private byte[] digestAlgorithmParams;

    private IPartialHashTree reducedHashTree;

    public ArchiveTimeStamp(de.obvara.asn1.ers.ArchiveTimeStamp impl) {
        this.impl = impl;
        init();
    }

    @Override
    public IAttributeMap getAttributes() {
        return attributeMap;
    }

    /**
     * Resolves the OID to a known digest algorithm and returns its canonical name; when the lookup
     * finds no algorithm for the OID, the raw OID string is returned instead.
     */
    @Override
    public String getDigestAlgorithmName() {
        DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(getDigestAlgorithmOid());
        if (algorithm != null) {
            return algorithm.getCanonicalName();
        }
        return getDigestAlgorithmOid();
    }

    @Override
    public String getDigestAlgorithmOid() {
        if (digestAlgorithm == null) {
            return null;
        }
        return digestAlgorithm.getAlgorithm();
    }

    public byte[] getDigestAlgorithmParams() {
        return digestAlgorithmParams;
    }

    public de.obvara.asn1.ers.ArchiveTimeStamp getImpl() {
        return impl;
    }

    @Override
    public IPartialHashTree getReducedHashTree() {
        return reducedHashTree;
    }

    @Override
    public ITimestampToken getTimestamp() {
        return timestamp;
    }

    // TODO init digestAlgorithmParams
    protected void init() {
        // The algorithm must be stored first, because the hash tree built below tags its digests
        // via getDigestAlgorithmName, which reads this field.
        digestAlgorithm = getImpl().getDigestAlgorithm();
        PartialHashtree[] partialHashtrees = getImpl().getReducedHashtree();
        if (partialHashtrees != null) {
            reducedHashTree = PartialHashTree.create(getDigestAlgorithmName(), partialHashtrees);
        }
        // The token is always created, unlike the two optional parts around it.
        timestamp = TimestampToken.create(getImpl().getTimeStamp());
        Attributes attrs = getImpl().getAttributes();
        if (attrs != null) {
            attributeMap = new AttributeMap(attrs);
        }
    }
}
