/*
 * Produces the content type attribute by copying the content type of the signed data's
 * encapsulated content.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;

public class ContentTypeEncoder implements IAttributeEncoder {

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms, SignerInfo signerInfo) {
		// The CMS must already hold signed data with its encapsulated content info set before this
		// attribute is built.
		EncapsulatedContentInfo encapContentInfo = cms.getSignedData().getEncapContentInfo();
		return AttributeContentType.create(encapContentInfo.getContentType());
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
