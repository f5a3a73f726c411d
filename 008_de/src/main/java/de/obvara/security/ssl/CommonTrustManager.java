/*
 * Base for JSSE X509 trust managers that sends client and server chains down one path. The JDK
 * certificates are wrapped, the first certificate is validated with a Common PKI validation
 * context, and the chain and result are passed to the subclass's acceptCertificate. Trust anchors
 * and the accepted issuers both come from the shared provider of trusted SSL certificates. The
 * authType argument plays no part in the decision.
 */
package de.obvara.security.ssl;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.X509TrustManager;

public abstract class CommonTrustManager implements X509TrustManager {

	static private final Logger Log = PACKAGE.Log;

	static private final String AUTHTYPE_RSA = "RSA";

	protected CommonTrustManager() {
		super();
	}

	/**
	 * Receives the wrapped chain and its validation result; throwing CertificateException rejects
	 * the chain, while returning normally accepts it.
	 */
	protected abstract void acceptCertificate(IX509PublicKeyCertificate[] certificate,
			IVSCertificate validationCertificate) throws CertificateException;

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		checkTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		checkTrusted(chain, authType);
	}

	protected void checkTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		IX509PublicKeyCertificate[] certs = CertificateTools.wrapJDKCerts(chain);
		acceptCertificate(certs, validateCertificate(certs));
	}

	public X509Certificate[] getAcceptedIssuers() {
		// used by JRE
		Iterator iter = TrustedSSLCertificateProvider.get().lookupCertificates(
				AllCertificateFilter.UNIQUE);
		List list = new ArrayList();
		while (iter.hasNext()) {
			IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) iter
					.next();
			try {
				list.add(cert.toJavaCertificate());
			} catch (CertificateException e) {
				Log.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return (X509Certificate[]) list.toArray(new X509Certificate[list.size()]);
	}

	protected IVSCertificate validateCertificate(IX509PublicKeyCertificate[] certChain) {
		// Only element 0 is the validation target, so the chain must hold at least one
		// certificate; the remaining elements serve only as material for path building.
		IX509PublicKeyCertificate cert = certChain[0];
		IArgs args = Args.create();
		// These options ask the context factory for no CRL or OCSP lookups and for accepting an
		// intermediate trust anchor.
		args.put("acceptIntermediateTrustAnchor", true);
		args.put("checkCRL", false);
		args.put("checkOCSP", false);
		IValidationContext validationContext = CommonPKIValidationContextFactory
				.get().createValidationContext(args);
		ValidationParameters params = new ValidationParameters();
		// Trust anchors are limited to trusted SSL certificates, while path building may use the
		// peer's own chain, registered first, and then the general certificate provider.
		params.setTrustedCerts(TrustedSSLCertificateProvider.get());
		CompositeCertificateProvider additional = new CompositeCertificateProvider();
		additional.registerCertificateProvider(new CollectionCertificateProvider(
				Arrays.asList(certChain)));
		additional.registerCertificateProvider(CertificateProvider.get());
		params.setAdditionalCerts(additional);
		return validationContext.getCertificateValidator().validate(cert,
				params);
	}

}
