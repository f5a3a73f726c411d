package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * CMS content id-data, an OCTET STRING of the content bytes (1.2.840.113549.1.7.1).
 */
public class Data extends CMSContent {

	public static class Factory extends CMSContent.Factory<Data> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}

		@Override
		public boolean isFactoryFor(String type) {
			return "1.2.840.113549.1.7.1".equals(type);
		}
	}

	public static final Factory FACTORY = new Factory();

	public Data() {
		super();
	}

	/**
	 * The content octets.
	 */
	public byte[] getContent() {
		return ASN1OctetString.getInstance(toASN1Primitive()).getOctets();
	}

	public void setContent(byte[] content) {
		getValueHolder().setValue(new DEROctetString(content));
	}
}
