/*
 * Finds a certificate's chain with the ISISMTT path builder and validator, checking against
 * TrustedCertificateProvider.get() and taking supplied or default additional certificates as
 * candidates. The shorter overloads default to root-first order and to
 * AdditionalCertificateProvider.get(). Failure to build gives the certificate alone, while an
 * exception gives an empty array.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.isismtt.ISISMTTCertificatePathBuilder;
import de.obvara.security.app.validation.isismtt.ISISMTTCertificatePathValidator;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.validation.IVSCertificatePath;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ValidationTools {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Return the array of certificates starting from a trusted entry point to
	 * the leaf certificate
	 * 
	 * @param certificate
	 * @return
	 */
	public static IX509Certificate[] getCertificatePath(
			IX509Certificate certificate) {
		return getCertificatePath(certificate, true);
	}

	public static IX509Certificate[] getCertificatePath(
			IX509Certificate certificate, boolean needsTrustChainRootFirst) {
		// Uses the globally provided additional certificates as the pool of candidate issuers.
		return getCertificatePath(certificate, needsTrustChainRootFirst,
				AdditionalCertificateProvider.get());
	}

	/**
	 * Return the array of certificates starting from a trusted entry point to
	 * the leaf certificate
	 * 
	 * @param needsTrustChainRootFirst
	 *            default is true
	 * 
	 * @return
	 * 
	 */
	public static IX509Certificate[] getCertificatePath(
			IX509Certificate rawoutCert, boolean needsTrustChainRootFirst,
			ICertificateProvider otherCerts) {
		try {
			ISISMTTCertificatePathBuilder builder = new ISISMTTCertificatePathBuilder();
			// Building continues past a trusted certificate that is not a root rather than
			// stopping there.
			builder.setStopOnTrustedNonRoot(false);
			builder.setCertificatePathValidator(new ISISMTTCertificatePathValidator());
			ValidationParameters params = new ValidationParameters();
			params.setAdditionalCerts(otherCerts);
			params.setTrustedCerts(TrustedCertificateProvider.get());
			IVSCertificatePath certPath = builder.buildCertificatePath(
					rawoutCert, params);
			// No path found: the result is a one-element array holding just the input certificate.
			if (certPath == null || certPath.getCertPath() == null) {
				return new IX509Certificate[] { rawoutCert };
			}
			List certList = certPath.getCertPath().getPath();
			if (needsTrustChainRootFirst) {
				// Collections.reverse reorders the list getPath returned in place; with false the
				// builder's own order is kept.
				Collections.reverse(certList);
			}
			return (IX509Certificate[]) (IX509Certificate[]) certList
					.toArray(new IX509Certificate[certList.size()]);
		} catch (Exception e) {
			// Any exception is logged as a warning and yields an empty array, so callers must
			// handle length zero as well as length one.
			Log.log(Level.WARNING, e.getMessage(), e);
			return new IX509Certificate[0];
		}
	}

}
