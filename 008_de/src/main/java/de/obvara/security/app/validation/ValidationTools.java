package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ValidationTools {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Defaults to the reversed order and the globally registered additional certificates.
	 */
	public static IX509Certificate[] getCertificatePath(
			IX509Certificate certificate) {
		return getCertificatePath(certificate, true);
	}

	/**
	 * Get the certificate path for <code>certificate</code>, using the
	 * trust anchors from {@link TrustedCertificateProvider}.
	 * <p>
	 * The additional path is explicitly built using the
	 * {@link AdditionalCertificateProvider}.
	 * <p>
	 * 
	 * @param certificate
	 *            The certificate to get the chain for
	 * @param reverse
	 *            Flag to indicate that the path built is returned in reverse
	 *            order.
	 * @return The certificate chain for <code>certificate</code>, an array
	 *         holding only <code>certificate</code> if no path is found, or an
	 *         empty array on error
	 */
	public static IX509Certificate[] getCertificatePath(
			IX509Certificate certificate, boolean reverse) {
		return getCertificatePath(certificate, reverse, AdditionalCertificateProvider
				.get());
	}

	/**
	 * Get the certificate path for <code>certificate</code> including any
	 * certificate known in <code>additionalProvider</code>, using the trust
	 * anchors from {@link TrustedCertificateProvider}.
	 * <p>
	 * 
	 * @param certificate
	 *            The certificate to get the chain for
	 * @param reverse
	 *            Flag to indicate that the path built is returned in reverse
	 *            order.
	 * @param additionalProvider
	 *            the<code>ICertificateProvider</code> to use to get additional
	 *            certificates.
	 * @return The certificate chain for <code>certificate</code>, an array
	 *         holding only <code>certificate</code> if no path is found, or an
	 *         empty array on error
	 */
	public static IX509Certificate[] getCertificatePath(
			IX509Certificate certificate, boolean reverse,
			ICertificateProvider additionalProvider) {
		try {
			IArgs args = Args.create();
			// The builder is configured only to find a chain. Revocation is not checked, and an
			// intermediate certificate is not accepted as trust anchor.
			args.put("acceptIntermediateTrustAnchor", false);
			args.put("checkCRL", false);
			args.put("checkOCSP", false);
			ICertificatePathBuilder certificatePathBuilder = ValidationEnvironment
					.get().getValidationContextFactory().createValidationContext(args)
					.getCertificatePathBuilder();
			ValidationParameters vp = new ValidationParameters();
			vp.setAdditionalCerts(additionalProvider);
			vp.setTrustedCerts(TrustedCertificateProvider.get());
			IVSCertificatePath path = certificatePathBuilder
					.buildCertificatePath(certificate, vp);
			// If no path is found, the result is an array holding only the input. This differs
			// from the error case, which returns an empty array.
			if ((path == null) || (path.getCertPath() == null)) {
				return new IX509Certificate[] { certificate };
			}
			List certificates = path.getCertPath().getPath();
			if (reverse) {
				// Collections.reverse reorders the list obtained from getPath in place before it
				// is copied into the array.
				Collections.reverse(certificates);
			}
			return (IX509Certificate[]) certificates
					.toArray(new IX509Certificate[certificates.size()]);
		} catch (Exception e) {
			// Any failure, including a failure in the factory lookup, is logged as a warning and
			// never propagates to the caller.
			Log.log(Level.WARNING, e.getMessage(), e);
			return new IX509Certificate[0];
		}
	}

}
