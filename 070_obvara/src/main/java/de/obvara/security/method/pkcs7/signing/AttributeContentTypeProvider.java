/*
 * Builds a signed content-type attribute from the content type of the SignedData's encapsulated
 * content info, so that content type must be set before this runs.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.AttributeContentType;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.digest.IDigest;

/**
 * An {@link IAttributeProvider} creating an {@link AttributeContentType}
 * attribute.
 * 
 */
public class AttributeContentTypeProvider implements IAttributeProvider {

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo si, IDigest digest) {
		EncapsulatedContentInfo eci = cms.getSignedData().getEncapContentInfo();
		AttributeContentType attr = new AttributeContentType(eci.getContentType());
		return attr;
	}

	@Override
	public boolean isToBeSigned() {
		// True makes PKCS7Signer.addAttributeProvider file this among the signed providers.
		return true;
	}

}
