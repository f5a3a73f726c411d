package de.obvara.security.crl;

import de.obvara.security.certificate.IX509Certificate;

import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Extension;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate revocation list.
 */
public interface IX509CRL extends X509Extension {

	/**
	 * The issuers of the revoked certificates: the CRL issuer, and those named in the entries of
	 * an indirect CRL.
	 */
	public Set<X500Principal> getCertificateIssuers() throws CRLException;

	/**
	 * The DER encoding of the to-be-signed part (tbsCertList).
	 */
	public byte[] getCertInfoList() throws CRLException;

	public byte[] getEncoded() throws CRLException;

	public X500Principal getIssuerX500Principal();

	public Date getNextUpdate();

	/**
	 * The entry for the certificate, or null when it is not revoked.
	 */
	public X509CRLEntry getRevokedCertificate(IX509Certificate certificate) throws CRLException;

	/**
	 * The entries; empty when no certificate is revoked.
	 */
	public Set<? extends X509CRLEntry> getRevokedCertificates() throws CRLException;

	public String getSigAlgOID();

	public byte[] getSigAlgParams();

	public byte[] getSignature();

	/**
	 * The CRL version (1 or 2).
	 */
	public int getVersion();

	public Date getThisUpdate();

	public boolean isRevoked(IX509Certificate certificate) throws CRLException;

	/**
	 * The JCA object of this CRL.
	 */
	public java.security.cert.X509CRL toJavaCRL() throws CRLException;
}
