/*
 * Converts an ASN.1 signature policy qualifier into a URI qualifier by reading the qualifier value
 * as an IA5 string.
 */
package de.obvara.security.method.cms.asn1;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.signature.policy.common.SPURIQualifier;

import java.io.IOException;

public class SigPolicyQualifierInfoURIDecoder implements
		IASN1Decoder<SPURIQualifier, SigPolicyQualifierInfo> {

	@Override
	public SPURIQualifier decode(SigPolicyQualifierInfo qualifierInfo)
			throws IOException {
		// The string text becomes the URI exactly as stored, with no syntax check made here.
		String uri = qualifierInfo.getSigQualifier().toDERIA5String().getString();
		return new SPURIQualifier(uri);
	}

}
