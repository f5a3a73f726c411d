package de.obvara.security.ssl;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * An implementation of {@link X509TrustManager} that is used both on client
 * and server side.
 */
public abstract class CommonTrustManager implements X509TrustManager {

	private static final ILogger Log = de.obvara.tools.yalf.common.LogTools.getLogger(PACKAGE.class);

	private static final String AUTHTYPE_RSA = "RSA";

	protected CommonTrustManager() {
		//
	}

	/**
	 * Decide about the validated path; throw to reject it.
	 * 
	 * @param path
	 * @param certificateState
	 * @throws CertificateException
	 */
	protected abstract void acceptCertificate(IX509PublicKeyCertificate[] path,
			IVSCertificate certificateState) throws CertificateException;

	/**
	 * Checks that the path can be trusted. A certificate path is trusted if and
	 * only if all of the certificates in the path are valid and the top-most
	 * certificate in the chain is signed by a trusted certificate.
	 * <p>
	 * 
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],String)
	 */
	public void checkClientTrusted(X509Certificate[] path, String authType)
			throws CertificateException {
		checkTrusted(path, authType);
	}

	/**
	 * Checks that the path can be trusted. A certificate path is trusted if and
	 * only if all of the certificates in the path are valid and the top-most
	 * certificate in the chain is signed by a trusted certificate.
	 * <p>
	 * 
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
	 *      String)
	 */
	public void checkServerTrusted(X509Certificate[] path, String authType)
			throws CertificateException {
		checkTrusted(path, authType);
	}

	protected void checkTrusted(X509Certificate[] jPath, @SuppressWarnings("unused") String authType)
			throws CertificateException {
		IX509PublicKeyCertificate[] path = CertificateTools.wrapJavaCerts(jPath);
		IVSCertificate certificateState = validateCertificate(path);
		acceptCertificate(path, certificateState);
	}

	/**
	 * Return a list of certificates trusted for authenticating other parties.
	 * <p>
	 * 
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() {
		X509CertificateSelector filter = new X509CertificateSelector();
		filter.setAcceptAttributeCertificates(false);
		Iterator<IX509Certificate> iCerts = TrustedCertificateProvider.get()
				.lookupCertificates(filter);
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		while (iCerts.hasNext()) {
			IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) iCerts
					.next();
			try {
				certs.add(cert.toJavaCertificate());
			} catch (CertificateException e) {
				Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			}
		}
		return certs.toArray(new X509Certificate[certs.size()]);
	}

	protected IVSCertificate validateCertificate(IX509PublicKeyCertificate[] path) {
		IX509PublicKeyCertificate certificate = path[0];
		IArgs args = Args.create();
		args.put("stopOnIntermediateTrustAnchor", true);
		args.put("checkCRL", false);
		args.put("checkOCSP", false);

		IValidationContext previousContext = ValidationContext.getCurrent();
		IValidationContext context = CommonPKIValidationContextFactory.get().createValidationContext(
				args);
		try {
			ValidationParameters params = new ValidationParameters();
			params.setKeyPurpose(EnumKeyPurpose.AUTHENTICATION);
			params.setTrustedCerts(TrustedCertificateProvider.get());
			CompositeCertificateProvider additionalCertificates = new CompositeCertificateProvider();
			additionalCertificates
					.registerCertificateProvider(new CollectionCertificateProvider(
							Arrays.asList(path)));
			additionalCertificates.registerCertificateProvider(CertificateProvider
					.get());
			params.setAdditionalCerts(additionalCertificates);
			return context.getCertificateValidator().validate(certificate, params);
		} finally {
			ValidationContext.setCurrent(previousContext);
		}
	}
}
