package de.obvara.security.method.ers.basic;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.ers.PartialHashtree;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.pkcs7.attributes.AttributeMap;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.timestamp.ITimestamp;

/**
 * https://tools.ietf.org/html/rfc4998#section-4.1.4
 * 
 * <pre>
 * 4.1.4.  digestAlgorithm
 * 
 * The digestAlgorithm field is a sequence containing the object
 * identifier of the hashing algorithm identifier and its
 * corresponding parameters, if any (the use of SEQUENCE enables
 * expressing an empty parameters component).  Like all fields, it
 * has an OPTIONAL modifier.  It is expected to be omitted in all
 * but the first ArchiveTimeStamp.  In the first ArchiveTimeStamp,
 * its absence means the SHA-256 hashing algorithm.  Note that the
 * reqPolicy (4.2.3) value in the timeStamp field of the first
 * ArchiveTimeStamp needs to reflect the hashing algorithm being
 * used.  Future revisions of this document may make this field
 * mandatory.
 * </pre>
 */
public class ArchiveTimeStamp implements IArchiveTimeStamp {

	/**
	 * All values are derived once from this ASN.1 object in init and cached in the fields below.
	 */
	private de.obvara.asn1.ers.ArchiveTimeStamp impl;

	private ITimestamp timestamp;

	private IAttributeMap attributeMap;

	private AlgorithmIdentifier digestAlgorithm;

	private byte[] digestAlgorithmParams;

	private IPartialHashTree reducedHashTree;

	public ArchiveTimeStamp(de.obvara.asn1.ers.ArchiveTimeStamp impl) {
		super();
		this.impl = impl;
		init();
	}

	public IAttributeMap getAttributes() {
		return attributeMap;
	}

	/**
	 * Return the object identifier of the hashing algorithm identifier.
	 * 
	 * @return
	 */
	public String getDigestAlgorithmId() {
		// When the field is omitted this returns null; no SHA-256 default is substituted here.
		if (digestAlgorithm == null) {
			return null;
		}
		return digestAlgorithm.getAlgorithm();
	}

	/**
	 * Return a (known) canonical name of the digest algorithm.
	 * 
	 * @return
	 */
	public String getDigestAlgorithmName() {
		// Falls back to the raw OID when OIDTools knows no name for it.
		String result = OIDTools.getDigestAlgorithmName(getDigestAlgorithmId());
		if (result != null) {
			return result;
		}
		return getDigestAlgorithmId();
	}

	public byte[] getDigestAlgorithmParams() {
		return digestAlgorithmParams;
	}

	public de.obvara.asn1.ers.ArchiveTimeStamp getImpl() {
		return impl;
	}

	public IPartialHashTree getReducedHashTree() {
		return reducedHashTree;
	}

	public ITimestamp getTimestamp() {
		return timestamp;
	}

	protected void init() {
		// digestAlgorithm must be set before the reduced hash tree is built, because
		// PartialHashTree.create receives the name derived from it.
		digestAlgorithm = getImpl().getDigestAlgorithm();
		PartialHashtree[] _partialHashtree = getImpl().getReducedHashtree();
		if (_partialHashtree != null) {
			reducedHashTree = PartialHashTree.create(getDigestAlgorithmName(),
					_partialHashtree);
		}
		// timeStamp is mandatory in the structure and is always wrapped; attributes and the
		// reduced hash tree stay null when they are absent.
		timestamp = new TimestampToken(getImpl().getTimeStamp());
		Attributes map = getImpl().getAttributes();
		if (map != null) {
			attributeMap = new AttributeMap(map);
		}
	}

}
