/*
 * Declares a cache of OCSP responses keyed by certificate, issuer certificate and responder URL.
 * The four-argument lookup adds a produced-at bound; OCSPCache's three-argument lookup passes null
 * for that bound.
 */
package de.obvara.security.standard.validation.isismtt.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public interface IOCSPCache {

	public void cacheResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			BasicOCSPResp response);

	public void clear();

	public int getSize();

	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url);

	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			Date producedAt);

}
