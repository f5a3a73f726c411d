package de.obvara.security.crl;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;

/**
 * Criteria a CRL must meet to be selected (issuer, CRL number range, date, the certificate to be
 * checked), as java.security.cert.X509CRLSelector defines them.
 */
public interface IX509CRLSelector {

	public X509Certificate getCertificateChecking();

	public Date getDateAndTime();

	public Collection getIssuerNames();

	public Collection getIssuers();

	public BigInteger getMaxCRL();

	public BigInteger getMinCRL();

	public boolean match(IX509CRL crl);


	/**
	 * The JCA selector with the same criteria.
	 */
	public java.security.cert.X509CRLSelector toJavaSelector();
}
