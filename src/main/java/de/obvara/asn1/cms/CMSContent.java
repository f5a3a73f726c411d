package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;

import java.io.IOException;

/**
 * Base of the CMS content types (SignedData, EnvelopedData, ...), which start with a version.
 */
public class CMSContent extends ASN1Based {

	public static class Factory<T extends CMSContent> extends ASN1Based.Factory<T> {
		//
	}

	/**
	 * The factory of the content type id; {@link UnknownContent#FACTORY} when none is known.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ASN1Based.Factory<CMSContent> findFactory(String contentTypeId) {
		ASN1Based.Factory[] factories = { Data.FACTORY, SignedData.FACTORY, EnvelopedData.FACTORY,
				SignedAndEnvelopedData.FACTORY, DigestedData.FACTORY, EncryptedData.FACTORY };
		if (contentTypeId != null) {
			for (ASN1Based.Factory factory : factories) {
				if (factory.isFactoryFor(contentTypeId)) {
					return factory;
				}
			}
		}
		return (ASN1Based.Factory) UnknownContent.FACTORY;
	}

	public CMSContent() {
		super();
	}

	public byte[] getBytes() throws IOException {
		return getDEREncoded();
	}

	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}
}
