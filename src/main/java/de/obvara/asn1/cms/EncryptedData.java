package de.obvara.asn1.cms;

/**
 * CMS content EncryptedData (1.2.840.113549.1.7.6), kept as its structure.
 */
public class EncryptedData extends CMSContent {

	public static class Factory extends CMSContent.Factory<EncryptedData> {
		@Override
		public boolean isFactoryFor(String type) {
			return "1.2.840.113549.1.7.6".equals(type);
		}
	}

	public static final Factory FACTORY = new Factory();

	public EncryptedData() {
		super();
	}
}
