/*
 * Adapts a JCA X509CRL to IX509CRL. Most methods hand straight on to the CRL from getJavaCRL. The
 * added logic is in revocation lookup, which checks an entry's issuer against the certificate's
 * issuer for indirect CRLs. getCertificateIssuers and getRevokedCertificates also turn JCA nulls
 * into sets.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.crl.IX509CRL;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An {@link IX509CRL} backed by a JCA {@link X509CRL}.
 */
public class X509JDKCRL implements IX509CRL {

	/**
	 * The wrapped CRL; every delegating method and equals/hashCode read it, so it must be set
	 * before any of them is called.
	 */
	private X509CRL crl;

	/**
	 * Leaves the CRL null; a subclass must call setJavaCRL before use.
	 */
	protected X509JDKCRL() {
		super();
	}

	public X509JDKCRL(X509CRL crl) {
		super();
		this.crl = crl;
	}

	/**
	 * Equal when the JCA CRLs are (same encoding), so a store finds a CRL it already holds.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof X509JDKCRL && getJavaCRL().equals(((X509JDKCRL) obj).getJavaCRL());
	}

	@Override
	public Set<X500Principal> getCertificateIssuers() throws CRLException {
		// Starts with the CRL's own issuer, so a direct CRL without entry issuers yields a
		// one-element set; entries naming another issuer add it, and the set drops duplicates.
		Set<X500Principal> result = new HashSet<X500Principal>();
		result.add(getIssuerX500Principal());
		for (X509CRLEntry entry : getRevokedCertificates()) {
			if (entry.getCertificateIssuer() != null) {
				result.add(entry.getCertificateIssuer());
			}
		}
		return result;
	}

	@Override
	public byte[] getCertInfoList() throws CRLException {
		return getJavaCRL().getTBSCertList();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return getJavaCRL().getCriticalExtensionOIDs();
	}

	@Override
	public int getVersion() {
		return getJavaCRL().getVersion();
	}

	@Override
	public byte[] getEncoded() throws CRLException {
		return getJavaCRL().getEncoded();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return getJavaCRL().getExtensionValue(oid);
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return getJavaCRL().getIssuerX500Principal();
	}

	/**
	 * The JCA object of this CRL.
	 */
	public X509CRL getJavaCRL() {
		return crl;
	}

	@Override
	public Date getNextUpdate() {
		return getJavaCRL().getNextUpdate();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return getJavaCRL().getNonCriticalExtensionOIDs();
	}

	/**
	 * Matched by serial number; in an indirect CRL also by the certificate's issuer.
	 */
	@Override
	public X509CRLEntry getRevokedCertificate(IX509Certificate certificate) throws CRLException {
		X509CRLEntry entry = getJavaCRL().getRevokedCertificate(certificate.getSerialNumber());
		if (entry == null) {
			return null;
		}
		// An entry without its own issuer belongs to the CRL issuer; for example serial 5 listed
		// under issuer B in a CRL from A does not revoke A's certificate with serial 5.
		X500Principal entryIssuer = entry.getCertificateIssuer() == null ? getIssuerX500Principal()
				: entry.getCertificateIssuer();
		// A certificate without an issuer skips this check and matches on serial number alone.
		if (certificate.getIssuerX500Principal() != null && !certificate.getIssuerX500Principal().equals(entryIssuer)) {
			return null;
		}
		return entry;
	}

	@Override
	public Set<? extends X509CRLEntry> getRevokedCertificates() throws CRLException {
		Set<? extends X509CRLEntry> result = getJavaCRL().getRevokedCertificates();
		// JCA returns null when the CRL lists no entries; an empty set lets callers such as
		// getCertificateIssuers loop without a check.
		return result == null ? Collections.<X509CRLEntry> emptySet() : result;
	}

	@Override
	public String getSigAlgOID() {
		return getJavaCRL().getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return getJavaCRL().getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return getJavaCRL().getSignature();
	}

	@Override
	public Date getThisUpdate() {
		return getJavaCRL().getThisUpdate();
	}

	@Override
	public int hashCode() {
		// Delegates like equals, so wrappers of the same CRL hash alike.
		return getJavaCRL().hashCode();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return getJavaCRL().hasUnsupportedCriticalExtension();
	}

	@Override
	public boolean isRevoked(IX509Certificate certificate) throws CRLException {
		return getRevokedCertificate(certificate) != null;
	}

	protected void setJavaCRL(X509CRL crl) {
		this.crl = crl;
	}

	@Override
	public String toString() {
		return "CRL " + getIssuerX500Principal() + " (" + getThisUpdate() + ")";
	}

	@Override
	public X509CRL toJavaCRL() {
		return getJavaCRL();
	}
}
