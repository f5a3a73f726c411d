package de.obvara.asn1.cms;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;

/**
 * CMS SignedAttributes: SET OF Attribute.
 */
public class SignedAttributes extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignedAttributes> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SetHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public SignedAttributes() {
		super();
	}

	public void add(Attribute attribute) {
		getValueHolder().addChild(attribute);
	}

	/**
	 * The DER encoding as universal SET, the input of the signature (RFC 5652, 5.4).
	 */
	public byte[] derSetEncoded() throws IOException {
		return new DERSet(elements()).getEncoded(ASN1Encoding.DER);
	}

	protected ASN1EncodableVector elements() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (ASN1ValueHolder child : getValueHolder()) {
			if (child != null) {
				v.add(child.toASN1Primitive());
			}
		}
		return v;
	}
}
