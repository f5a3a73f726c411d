package de.obvara.security.method.pkcs7.timestamp;

import de.obvara.asn1.cms.CMS;

/**
 * The timestamp token under its older (PKCS#7) name; same as
 * {@link de.obvara.security.method.cms.timestamp.TimestampToken}.
 */
public class TimestampToken extends de.obvara.security.method.cms.timestamp.TimestampToken {

	public TimestampToken(CMS cms) {
		super(cms);
	}
}
