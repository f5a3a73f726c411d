/*
 * Produces the message digest attribute from the digest bytes the builder already holds.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;

/**
 * Create a message digest attribute using the digest provided by the
 * builder.
 * 
 */
public class MessageDigestEncoder implements IAttributeEncoder {
	public MessageDigestEncoder() {
		super();
	}

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms, SignerInfo signerInfo) {
		// The builder must have computed its digest before this runs; its bytes are taken as they
		// are, with no hashing here.
		return AttributeMessageDigest.create(builder.getDigest().getBytes());
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
