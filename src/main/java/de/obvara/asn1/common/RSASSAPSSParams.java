package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * The parameters of RSASSA-PSS signatures (RFC 4055). Fields holding their default value are left
 * out of the encoding.
 * 
 * <pre>
 * RSASSA-PSS-params ::= SEQUENCE {
 *   hashAlgorithm    [0] HashAlgorithm DEFAULT sha1,
 *   maskGenAlgorithm [1] MaskGenAlgorithm DEFAULT mgf1SHA1,
 *   saltLength       [2] INTEGER DEFAULT 20,
 *   trailerField     [3] TrailerField DEFAULT trailerFieldBC }
 * </pre>
 */
public class RSASSAPSSParams extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RSASSAPSSParams> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public RSASSAPSSParams() {
		super();
	}

	public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
		setField(0, hashAlgorithm);
	}

	public void setMaskGenAlgorithm(AlgorithmIdentifier maskGenAlgorithm) {
		setField(1, maskGenAlgorithm);
	}

	public void setSaltLength(int saltLength) {
		setField(2, saltLength == 20 ? null : new ASN1Integer(saltLength));
	}

	public void setTrailerField(int trailerField) {
		setField(3, trailerField == 1 ? null : new ASN1Integer(trailerField));
	}

	/**
	 * Puts the field under its tag, keeping the tags in ascending order; null adds nothing
	 * (a field once set keeps its value).
	 */
	protected void setField(int tagNo, ASN1Encodable value) {
		ASN1ValueHolder holder = getValueHolder();
		int index = 0;
		while (index < holder.size() && ((ASN1TaggedHolder) holder.getChild(index)).getTagNo() < tagNo) {
			index++;
		}
		boolean present = index < holder.size()
				&& ((ASN1TaggedHolder) holder.getChild(index)).getTagNo() == tagNo;
		if (value == null) {
			return;
		}
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, tagNo, value);
		if (present) {
			holder.setChild(index, tagged);
		} else {
			holder.insertChild(index, tagged);
		}
	}
}
