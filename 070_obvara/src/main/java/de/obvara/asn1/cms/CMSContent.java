/*
 * Base for CMS content bodies, plus a lookup from a content-type id to the factory of the matching
 * subclass. findFactory asks six factories, in a fixed order, whether they claim the id and
 * returns the first that does. A null id, or one that no factory claims, gets
 * UnknownContent.FACTORY. The version accessors expect a sequence whose element 0 is the version.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Version;

import java.io.IOException;

abstract public class CMSContent extends ASN1Based {

	public static class Factory<T extends CMSContent> extends ASN1Based.Factory<T> {

		public Factory() {
			super();
		}

		public Factory(Class<T> instanceClass) {
			super(instanceClass);
		}
	}

	/**
	 * The factory of the content type id; {@link UnknownContent#FACTORY} when none is known.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ASN1Based.Factory<CMSContent> findFactory(String contentTypeId) {
		// The first factory that claims the id wins, so this order matters only if two of them
		// claim the same id.
		ASN1Based.Factory[] factories = { Data.FACTORY, SignedData.FACTORY, EnvelopedData.FACTORY,
				SignedAndEnvelopedData.FACTORY, DigestedData.FACTORY, EncryptedData.FACTORY };
		// A null id skips the search and falls through to the unknown-content factory.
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

	public CMSContent(WrappedASN1Object delegate) {
		super(delegate);
	}

	public byte[] getBytes() throws IOException {
		// By default the bytes are the DER encoding of the whole object; Data overrides this to
		// return only its raw octets.
		return derEncoded();
	}

	public Version getVersion() {
		return Version.FACTORY.createTyped(asn1Sequence().get(0));
	}

	public void setVersion(Version version) {
		asn1Sequence().set(0, version.getWrappedObject());
	}

}
