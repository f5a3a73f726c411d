/*
 * Models the keystore as a security device whose principals are the certificates with private keys
 * from a settable certificate provider. Principals are built on first request and cached until the
 * provider changes. Each principal is also cached on its certificate, so repeated loads reuse the
 * same object. Requests for a signer or an authenticator create keystore-backed applications for
 * the certificate the arguments select, with the optional argument "signerPassword" as PIN. Other
 * application types go to the common device.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.keystore.authentication.KeyStoreAuthenticator;
import de.obvara.security.device.keystore.signing.KeyStoreSigner;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeystoreDevice extends CommonDevice<KeystoreDeviceProvider> {

	private final static Attribute ATTR_PRINCIPAL = new Attribute("principal");

	public static KeystoreDevice get() {
		// Returns the first device, the one that the provider's constructor registers.
		return KeystoreDeviceProvider.PROVIDER.listDevices(null).next();
	}

	private ICertificateProvider certificateProvider;

	/**
	 * Cleared by setCertificateProvider so that the next request reloads the principals from the
	 * new provider.
	 */
	private boolean loaded = false;

	protected KeystoreDevice(KeystoreDeviceProvider deviceProvider, String name) {
		super(deviceProvider, name);
	}

	@Override
	protected ISecurityApplication basicCreateApplication(
			Class<ISecurityApplication> applicationType, IArgs args)
			throws ObjectCreationException {
		try {
			// The cast to Class<?> lets the parameter be compared with interface classes that are
			// not ISecurityApplication itself.
			if ((Class<?>) applicationType == ISigner.class) {
				return createSigner(applicationType, args);
			} else if ((Class<?>) applicationType == IAuthenticator.class) {
				return createAuthenticator(applicationType, args);
			}
		} catch (SecurityApplicationException e) {
			// Failures building either application surface as an ObjectCreationException with the
			// cause kept.
			throw new ObjectCreationException(e);
		}
		return super.basicCreateApplication(applicationType, args);
	}

	protected IAuthenticator createAuthenticator(
			Class<? extends ISecurityApplication> applicationType, IArgs args)
			throws SecurityApplicationException {
		try {
			IX509PublicKeyCertificate certificate = getSignerCertificate(args);
			KeyStoreAuthenticator authenticator = new KeyStoreAuthenticator(
					this, certificate);
			// Without the "signerPassword" argument the PIN is set to null rather than an empty
			// secret.
			char[] pin = ArgTools.getCharArray(args, "signerPassword", null);
			authenticator.setAuthenticationPin(pin == null ? null : new Secret(pin));
			return authenticator;
		} catch (Exception e) {
			throw new SecurityApplicationException(e);
		}
	}

	protected KeystorePrincipal createPrincipal(IX509Certificate cert,
			boolean hasPrivateKey) {
		// The principal is cached as an attribute on the certificate. The hasPrivateKey flag only
		// takes effect when the principal is first created; a cached principal keeps its earlier
		// flag.
		KeystorePrincipal principal = (KeystorePrincipal) cert
				.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			if (cert instanceof IX509PublicKeyCertificate) {
				principal = new KeystorePrincipal(this,
						(IX509PublicKeyCertificate) cert);
				principal.setKeyOwner(hasPrivateKey);
			}
			// For a certificate that is not a public-key certificate, null is stored and returned,
			// and ensurePrincipalsAvailable skips it.
			cert.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	protected ISigner createSigner(
			Class<? extends ISecurityApplication> applicationType, IArgs args)
			throws SecurityApplicationException {
		try {
			IX509PublicKeyCertificate certificate = getSignerCertificate(args);
			KeyStoreSigner signer = new KeyStoreSigner(this, certificate);
			char[] pin = ArgTools.getCharArray(args, "signerPassword", null);
			signer.setAuthenticationPin(pin == null ? null : new Secret(pin));
			return signer;
		} catch (Exception e) {
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		// The super call runs on every request, even when the principals are already loaded.
		super.ensurePrincipalsAvailable();
		if (loaded) {
			return;
		}
		List<IPrincipal> principals = new ArrayList<IPrincipal>();
		if (getCertificateProvider() != null) {
			X509CertificateSelector filter = new X509CertificateSelector();
			filter.setAcceptAttributeCertificates(false);
			// Only certificates with a private key pass the filter, so every principal built here
			// is marked as key owner.
			filter.setHasPrivateKey(true);
			for (Iterator<IX509Certificate> it = getCertificateProvider()
					.lookupCertificates(filter); it.hasNext();) {
				KeystorePrincipal keystorePrincipal = createPrincipal(
						it.next(), true);
				if (keystorePrincipal != null) {
					principals.add(keystorePrincipal);
				}
			}
		}
		// With no certificate provider, an empty list is stored and marked loaded. A provider set
		// later is picked up because setCertificateProvider clears the flag.
		loaded = true;
		setPrincipals(principals);
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	@Override
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// Resolves the provider from the argument "signerStore", passing along the device's own
		// provider.
		return CertificateProviderTools.getCertificateProvider(args,
				"signerStore", getCertificateProvider());
	}

	public void setCertificateProvider(
			ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
		loaded = false;
	}
}
