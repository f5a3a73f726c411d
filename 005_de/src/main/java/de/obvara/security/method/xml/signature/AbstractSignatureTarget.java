/*
 * Base for signature targets that stores a digest algorithm OID, set through
 * setDigestAlgorithmOID. When a subclass builds its reference, the builder's getDigestMethod turns
 * that OID into a DigestMethod.
 */
package de.obvara.security.method.xml.signature;

import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.dsig.DigestMethod;

public abstract class AbstractSignatureTarget implements ISignatureTarget {

	@SuppressWarnings("deprecation")
	private String digestAlgorithmOID;

	@SuppressWarnings("deprecation")
	public String getDigestAlgorithmOID() {
		return digestAlgorithmOID;
	}

	protected DigestMethod getDigestMethod(XMLSignatureContainerBuilder xmlSigner)
			throws NoSuchAlgorithmException {
		return xmlSigner.getDigestMethod(getDigestAlgorithmOID());
	}

	@SuppressWarnings("deprecation")
	public void setDigestAlgorithmOID(String digestAlgorithmID) {
		this.digestAlgorithmOID = digestAlgorithmID;
	}

}
