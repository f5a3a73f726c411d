package de.obvara.asn1.cms;

/**
 * CMS content EnvelopedData (1.2.840.113549.1.7.3), kept as its structure.
 */
public class EnvelopedData extends CMSContent {

	public static class Factory extends CMSContent.Factory<EnvelopedData> {
		@Override
		public boolean isFactoryFor(String type) {
			return "1.2.840.113549.1.7.3".equals(type);
		}
	}

	public static final Factory FACTORY = new Factory();

	public EnvelopedData() {
		super();
	}
}
