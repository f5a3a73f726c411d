package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * SignerAttributeV2 (ETSI EN 319 122-1).
 * 
 * <pre>
 * SignerAttributeV2 ::= SEQUENCE {
 *   claimedAttributes     [0] ClaimedAttributes OPTIONAL,
 *   certifiedAttributesV2 [1] CertifiedAttributesV2 OPTIONAL,
 *   signedAssertions      [2] SignedAssertions OPTIONAL }
 * </pre>
 */
public class SignerAttributeV2 extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerAttributeV2> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public SignerAttributeV2() {
		super();
	}

	/**
	 * Sets the certified attributes under tag 1, after claimed attributes and before signed
	 * assertions.
	 */
	public void setCertifiedAttributes(CertifiedAttributesV2 certifiedAttributes) {
		ASN1ValueHolder holder = getValueHolder();
		int index = 0;
		while (index < holder.size() && ((ASN1TaggedHolder) holder.getChild(index)).getTagNo() < 1) {
			index++;
		}
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 1, certifiedAttributes);
		if (index < holder.size() && ((ASN1TaggedHolder) holder.getChild(index)).getTagNo() == 1) {
			holder.setChild(index, tagged);
		} else {
			holder.insertChild(index, tagged);
		}
	}
}
