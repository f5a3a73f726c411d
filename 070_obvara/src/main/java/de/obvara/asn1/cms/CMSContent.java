package de.obvara.asn1.cms;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Version;

import java.io.IOException;

/**
 * Base for CMS content whose version is element 0; getBytes gives the full DER encoding unless
 * overridden.
 */
abstract public class CMSContent extends ASN1BasedObject {

	public CMSContent(WrappedASN1Object delegate) {
		super(delegate);
	}

	public byte[] getBytes() throws IOException {
		return derEncoded();
	}

	public Version getVersion() {
		return Version.FACTORY.createTyped(asn1Sequence().get(0));
	}

	public void setVersion(Version version) {
		asn1Sequence().set(0, version.getWrappedObject());
	}

}
