/*
 * Adapts a PKCS#7 signature container holding a timestamp token to the timestamp interfaces. The
 * encoded form is the container's bytes, and the timestamp info is parsed from the encapsulated
 * signed content on first request and cached.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.timestamp.common.TimestampInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class TimestampToken implements ITimestamp, ITimestampToken {

	private ITimestampInfo timestampInfo;

	private PKCS7SignatureContainer signatureContainer;

	public TimestampToken(CMS cms) {
		this(new PKCS7SignatureContainer(cms));
	}

	public TimestampToken(PKCS7Signature pkcs7Signature) {
		this(new PKCS7SignatureContainer(pkcs7Signature));
	}

	public TimestampToken(PKCS7SignatureContainer signatureContainer) {
		super();
		this.signatureContainer = signatureContainer;
	}

	public byte[] getEncoded() {
		return signatureContainer.getBytes();
	}

	public Object getImpl() {
		return signatureContainer;
	}

	public ISignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	/**
	 * Security errors from parsing become the cause of an IOException; a failed parse caches
	 * nothing, so later calls try again.
	 */
	public ITimestampInfo getTimestampInfo() throws IOException {
		if (timestampInfo == null) {
			try {
				timestampInfo = TimestampInfo.parse(signatureContainer
						.getSignedContent());
			} catch (GeneralSecurityException e) {
				IOException e1 = new IOException();
				e1.initCause(e);
				throw e1;
			}
		}
		return timestampInfo;
	}
}
