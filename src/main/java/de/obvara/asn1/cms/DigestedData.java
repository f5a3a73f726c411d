package de.obvara.asn1.cms;

/**
 * CMS content DigestedData (1.2.840.113549.1.7.5), kept as its structure.
 */
public class DigestedData extends CMSContent {

	public static class Factory extends CMSContent.Factory<DigestedData> {
		@Override
		public boolean isFactoryFor(String type) {
			return "1.2.840.113549.1.7.5".equals(type);
		}
	}

	public static final Factory FACTORY = new Factory();

	public DigestedData() {
		super();
	}
}
