package de.obvara.security.signature.policy;

import java.io.IOException;

/**
 * A signature policy document.
 */
public interface IPolicy {

	/**
	 * The encoded policy document.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * The encoding of {@link #getEncoded()}: "der" (ASN.1) or "xml".
	 */
	public String getEncoding();

	public String getOID();
}
