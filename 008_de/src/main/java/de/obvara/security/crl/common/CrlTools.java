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
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

/**
 * Common and useful methods for CRL handling.
 * 
 */
public class CrlTools {

	private final static Logger Log = Logger.getLogger(CrlTools.class.getName());
	

	/**
	 * Create a certificate selection filter suitable for selecting the issuer
	 * certificate for <code>crl</code>.
	 * <p>
	 * If the extension Authority Key Identifier does exist in <code>crl</code> a
	 * <code>X509CertificateSelector</code> for issuer key identifier is created.
	 * If the AKI is not present, only issuer subject is used for creating the
	 * <code>X509CertificateSelector</code>.
	 * 
	 * @param crl
	 * @return The issuer selector.
	 */
	public static IX509CertificateFilter createIssuerSelector(IX509CRL crl) {
		X509CertificateSelector selector = null;
		try {
			// The cast requires createAuthorityKeySelector to return an X509CertificateSelector or
			// null. An IOException is logged and falls back to a plain selector.
			selector = (X509CertificateSelector) CertificateTools
					.createAuthorityKeySelector(crl);
		}
		catch (IOException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		if (selector == null) {
			selector = new X509CertificateSelector();
		}
		selector.setAcceptAttributeCertificates(false);
		// The issuer subject is set in both cases, so an AKI selector is narrowed rather than
		// replaced.
		selector.setSubject(crl.getIssuerX500Principal());
		selector.setSubjectMatchStrict(true);
		// Indices follow the X.509 KeyUsage bit order, from digitalSignature (0) to decipherOnly
		// (8). Index 6 is cRLSign.
		boolean[] keyUsage = new boolean[9];
		// cRLSign
		keyUsage[6] = true;
		selector.setKeyUsage(keyUsage);
		return selector;
	}

	/**
	 * Retrieve the certificate issuers DNs for the certificates revoked by this.
	 * <p>
	 * This method will return the {@link X500Principal} for each issuer of each
	 * entry revoked in this CRL.
	 * 
	 * @param crl
	 * @return A {@link Set} of {@link X500Principal} of the CRL certificate
	 *         issuers
	 * @throws CRLException
	 *           when the CRL entry data can't be extracted.
	 */
	public static Set<X500Principal> getCertificateIssuers(IX509CRL crl)
			throws CRLException {
		// A null CRL yields an immutable empty set.
		if (crl == null) {
			return Collections.emptySet();
		}
		return crl.getCertificateIssuers();
	}

	/**
	 * Answer the set of CRLs meeting <code>crlSelector</code>.
	 * 
	 * @param crlSelector
	 * @param crls
	 * @return The matching CRLs.
	 */
	public static Collection<IX509CRL> selectCRLs(IX509CRLSelector crlSelector,
			Collection<IX509CRL> crls) {
		// The HashSet drops duplicates by IX509CRL equals and hashCode, and loses the input order.
		Set<IX509CRL> listResult = new HashSet<IX509CRL>();
		for (Iterator<IX509CRL> j = crls.iterator(); j.hasNext();) {
			IX509CRL tmpCRL = j.next();
			if (crlSelector.match(tmpCRL)) {
				listResult.add(tmpCRL);
			}
		}
		return listResult;
	}

}
