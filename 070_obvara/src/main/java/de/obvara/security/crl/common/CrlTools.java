/*
 * Static helpers for CRLs. They build a certificate filter for the certificate that may have
 * signed a CRL, collect a CRL's issuers, and filter a collection with a CRL selector.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

/**
 * A collection of commonly used static attributes and methods.
 * 
 */
public class CrlTools {
	private static final Logger Log = Logger.getLogger(CrlTools.class.getName());

	/**
	 * Generate a match for issuers of the crl
	 * 
	 * @param crl
	 * @return
	 */
	public static IX509CertificateFilter createIssuerSelector(IX509CRL crl) {
		X509CertificateSelector selector = null;
		// If no authority key selector can be built, either because of a logged IOException or a
		// null result, a plain selector is used, so the subject and key usage constraints still
		// apply.
		try {
			selector = (X509CertificateSelector) CertificateTools.createAuthorityKeySelector(crl);
		} catch (IOException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		if (selector == null) {
			selector = new X509CertificateSelector();
		}
		selector.setAcceptAttributeCertificates(false);
		selector.setSubject(crl.getIssuerX500Principal());
		boolean[] keyUsage = new boolean[9];
		keyUsage[6] = true; // cRLSign
		selector.setKeyUsage(keyUsage);
		return selector;
	}

	public static Set<X500Principal> getCertificateIssuers(IX509CRL crl) throws CRLException {
		// A null CRL yields an empty set rather than an exception.
		if (crl == null) {
			return Collections.emptySet();
		}
		return crl.getCertificateIssuers();
	}

	/**
	 * Filter out and return all CRLs that match selector
	 * 
	 * @param selector
	 * @param collection
	 * @return
	 */
	public static Collection<IX509CRL> selectCRLs(IX509CRLSelector selector, Collection<IX509CRL> collection) {
		// A fresh HashSet, so removing from the result leaves the source untouched, and equal CRLs
		// collapse into one entry.
		Set result = new HashSet();
		for (IX509CRL crl : collection) {
			if (selector.match(crl)) {
				result.add(crl);
			}
		}
		return result;
	}
}
