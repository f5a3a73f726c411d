/*
 * Describes a basic OCSP response: its encoding, production time, responder, signature and
 * version, extension access through X509Extension, and lookup of the status entry for a
 * certificate given its issuer.
 */
package de.obvara.security.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Date;

public interface IOCSPResponse extends X509Extension {
	public byte[] getEncoded() throws IOException;

	public Date getProducedAt();

	public String getReponderId();

	public byte[] getSignature();

	public String getSignatureAlgorithm();

	public IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCert);

	public int getVersion();

	public Date getArchiveCutoff();
}
