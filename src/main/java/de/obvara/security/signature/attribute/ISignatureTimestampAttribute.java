package de.obvara.security.signature.attribute;

import de.obvara.security.timestamp.ITimestampToken;

/**
 * The signature timestamps over the signature value.
 */
public interface ISignatureTimestampAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.14";

	public ITimestampToken[] getTimestamps();
}
