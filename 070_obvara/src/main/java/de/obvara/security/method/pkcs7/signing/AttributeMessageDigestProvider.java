/*
 * Wraps the bytes of the digest passed in, the content digest when PKCS7Signer calls it, as a
 * signed message-digest attribute; the CMS and the signer info are not read.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.AttributeMessageDigest;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.digest.IDigest;

/**
 * AttributeProvider to create a message digest attribute.
 * 
 */
public class AttributeMessageDigestProvider implements IAttributeProvider {

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo si, IDigest digest) {
		Attribute attr = new AttributeMessageDigest(digest.getBytes());
		return attr;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
