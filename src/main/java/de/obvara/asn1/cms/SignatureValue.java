package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * CMS SignatureValue: an OCTET STRING.
 */
public class SignatureValue extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignatureValue> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public static SignatureValue create(byte[] value) {
		return FACTORY.create(new DEROctetString(value));
	}

	public SignatureValue() {
		super();
	}

	public byte[] getBytes() {
		return ASN1OctetString.getInstance(toASN1Primitive()).getOctets();
	}
}
