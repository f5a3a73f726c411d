package de.obvara.asn1.cms;

/**
 * CMS content PKCS#7 SignedAndEnvelopedData (1.2.840.113549.1.7.4), kept as its structure.
 */
public class SignedAndEnvelopedData extends CMSContent {

	public static class Factory extends CMSContent.Factory<SignedAndEnvelopedData> {
		@Override
		public boolean isFactoryFor(String type) {
			return "1.2.840.113549.1.7.4".equals(type);
		}
	}

	public static final Factory FACTORY = new Factory();

	public SignedAndEnvelopedData() {
		super();
	}
}
