/*
 * Stamps the current system time, encoded as a UTCTime, into a signed signing-time attribute; each
 * call reads the clock anew and ignores its arguments.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.AttributeSigningTime;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.digest.IDigest;

import java.util.Date;

import org.bouncycastle.asn1.DERUTCTime;

/**
 * A provider for a "signing time" {@link Attribute}.
 * 
 */
public class AttributeSigningTimeProvider implements IAttributeProvider {

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo si, IDigest digest) {
		DERUTCTime time = new DERUTCTime(new Date());
		Attribute attr = new AttributeSigningTime(time);
		return attr;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
