/*
 * Adapts the JDK X509CRLSelector to the IX509CRLSelector interface. It holds one JDK selector and
 * forwards every criterion setter, getter and match call to it. The library's own CRL and
 * certificate types are converted to JDK objects before they reach the wrapped selector, and
 * conversion failures are absorbed rather than thrown. Criteria set here and criteria set on the
 * instance returned by toJavaSelector act on the same state.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

public class X509CRLSelector implements IX509CRLSelector, Cloneable {
	/**
	 * Holds all selection criteria; only the private constructor used by clone replaces it.
	 */
	private java.security.cert.X509CRLSelector selector = new java.security.cert.X509CRLSelector();

	private static final Logger Log = PACKAGE.Log;

	public X509CRLSelector() {
		super();
	}

	/**
	 * Used by clone to wrap a selector that has already been copied.
	 */
	private X509CRLSelector(java.security.cert.X509CRLSelector selector) {
		super();
		this.selector = selector;
	}

	public void addIssuer(X500Principal name) {
		selector.addIssuer(name);
	}

	public void addIssuerName(byte[] name) throws IOException {
		selector.addIssuerName(name);
	}

	public void addIssuerName(String name) throws IOException {
		selector.addIssuerName(name);
	}

	@Override
	public Object clone() {
		// The copy gets its own cloned JDK selector instead of sharing this one.
		return new X509CRLSelector((java.security.cert.X509CRLSelector) selector
				.clone());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof X509CRLSelector) {
			// Both equality and hashCode come from the wrapped selector, which keeps the two
			// consistent.
			return selector.equals(((X509CRLSelector) obj).selector);
		}
		return false;
	}

	@Override
	public X509Certificate getCertificateChecking() {
		return selector.getCertificateChecking();
	}

	@Override
	public Date getDateAndTime() {
		return selector.getDateAndTime();
	}

	@Override
	public Collection getIssuerNames() {
		return selector.getIssuerNames();
	}

	@Override
	public Collection getIssuers() {
		return selector.getIssuers();
	}

	@Override
	public BigInteger getMaxCRL() {
		return selector.getMaxCRL();
	}

	@Override
	public BigInteger getMinCRL() {
		return selector.getMinCRL();
	}

	@Override
	public int hashCode() {
		return selector.hashCode();
	}

	public boolean match(java.security.cert.CRL crl) {
		return selector.match(crl);
	}

	@Override
	public boolean match(IX509CRL crl) {
		// A CRL that cannot be converted to JDK form counts as no match rather than an error.
		try {
			return match(crl.toJavaCRL());
		} catch (CRLException ex) {
			return false;
		}
	}

	public void setCertificateChecking(IX509Certificate certificate) {
		// A certificate that is not a public-key certificate is ignored, and the previous
		// criterion stays in place.
		if (certificate instanceof IX509PublicKeyCertificate) {
			try {
				setCertificateChecking(((IX509PublicKeyCertificate) certificate)
						.toJavaCertificate());
			} catch (CertificateException e) {
				// A conversion failure is only logged at WARNING, and the checking criterion stays
				// unchanged.
				Log.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	protected void setCertificateChecking(X509Certificate certificate) {
		selector.setCertificateChecking(certificate);
	}

	public void setDateAndTime(Date dateAndTime) {
		selector.setDateAndTime(dateAndTime);
	}

	public void setIssuerNames(Collection names) throws IOException {
		selector.setIssuerNames(names);
	}

	public void setIssuers(Collection issuers) {
		selector.setIssuers(issuers);
	}

	public void setMaxCRLNumber(BigInteger maxCRL) {
		selector.setMaxCRLNumber(maxCRL);
	}

	public void setMinCRLNumber(BigInteger minCRL) {
		selector.setMinCRLNumber(minCRL);
	}

	@Override
	public java.security.cert.X509CRLSelector toJavaSelector() {
		// Returns the live wrapped selector, not a copy, so changes made through it affect this
		// object.
		return selector;
	}

	@Override
	public String toString() {
		return selector.toString();
	}
}
