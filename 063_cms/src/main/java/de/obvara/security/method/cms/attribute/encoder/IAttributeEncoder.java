package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;

import java.io.IOException;

/**
 * Create and return a {@link Attribute}.
 * 
 */
public interface IAttributeEncoder {

	/**
	 * Return the {@link Attribute} to add to a {@link CMS} {@link SignerInfo}.
	 * 
	 * @param builder
	 * @param cms
	 * @param signerInfo
	 * @return
	 * @throws IOException
	 */
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
			CMS cms, SignerInfo signerInfo) throws IOException;

	/**
	 * Return whether the attribute is to be integrated in the signature.
	 * 
	 * @return
	 */
	public boolean isToBeSigned();

}
