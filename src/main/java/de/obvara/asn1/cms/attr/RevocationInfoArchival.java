package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Adobe RevocationInfoArchival: SEQUENCE { crl [0] EXPLICIT SEQUENCE OF CRLs OPTIONAL, ocsp [1]
 * EXPLICIT SEQUENCE OF OCSPResponse OPTIONAL, otherRevInfo [2] OPTIONAL }.
 */
public class RevocationInfoArchival extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RevocationInfoArchival> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public RevocationInfoArchival() {
		super();
	}

	/**
	 * Adds to the list under tagNo, creating it in tag order.
	 */
	protected void add(int tagNo, ASN1Encodable value) {
		ASN1ValueHolder list = getValueHolder().getNextTaggedGetChild(0, tagNo, true);
		if (list == null) {
			list = new ASN1SequenceHolder();
			int index = 0;
			while (index < size() && getValueHolder().getChild(index) != null
					&& ((ASN1TaggedHolder) getValueHolder().getChild(index)).getTagNo() < tagNo) {
				index++;
			}
			getValueHolder().insertChild(index, new ASN1TaggedHolder(true, tagNo, list));
			list = getValueHolder().getNextTaggedGetChild(0, tagNo, true);
		}
		list.addChild(value);
	}

	public void addCRL(ASN1Encodable crl) {
		add(0, crl);
	}

	public void addOCSP(ASN1Encodable ocspResponse) {
		add(1, ocspResponse);
	}
}
