package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * This interface allows the {@link PKCS7Signer} to append attributes, e.g.
 * timestamps.
 * 
 */
public interface IAttributeProvider {
	/**
	 * Returning null means no attribute, and callers skip it.
	 */
	public Attribute getAttribute(CMS cms, SignerInfo si, IDigest digest) throws IOException;

	/**
	 * Read both when adding and when removing a provider, so the answer must stay the same, or
	 * removal searches the wrong list.
	 */
	public boolean isToBeSigned();
}
