package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * A cache of OCSP responses by certificate, issuer and responder URL.
 */
public interface IOCSPCache {

	/**
	 * Keeps response unless a response for the same key produced later is kept already.
	 */
	public void cacheResponse(IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate, String url,
			BasicOCSPResp response);

	public void clear();

	public int getSize();

	public BasicOCSPResp lookupResponse(IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate,
			String url);

	/**
	 * A kept response produced after producedAt (any if null), or null.
	 */
	public BasicOCSPResp lookupResponse(IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate,
			String url, Date producedAt);

}
