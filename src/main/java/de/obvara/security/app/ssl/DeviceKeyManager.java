/*
 * Serves a TLS client's key requests from a device. Each call rescans the device's principals, and
 * the aliases are the serial numbers of X.509 principals that own a key. A handshake picks an
 * alias with chooseClientAlias, then fetches that alias's certificate chain and private key.
 * getPrivateKey creates a device signer for the principal and registers a provider for it first in
 * the JCA list. Server aliases are never offered.
 */
package de.obvara.security.app.ssl;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.jca.wrappedsigner.WrappedSignerKeystoreSpi;
import de.obvara.security.jca.wrappedsigner.WrappedSignerProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * A TLS client key manager whose keys live on a device (for example a smart card): the aliases
 * are the certificate serial numbers of the device's key owning X.509 principals; the private key is a stand-in that
 * only the signer provider of this manager (registered with the JCA on first use) accepts, which
 * signs through the device's signer.
 */
public class DeviceKeyManager extends X509ExtendedKeyManager {

	public static DeviceKeyManager create(IDevice device) {
		return new DeviceKeyManager(device);
	}

	private final IDevice device;

	/**
	 * Held upper-cased in the root locale, so the check ignores case.
	 */
	private final Set<String> unsupportedKeyTypes = new HashSet<>();

	/**
	 * The provider added by the last getPrivateKey call; null until then.
	 */
	private Provider provider;

	protected DeviceKeyManager(IDevice device) {
		this.device = device;
	}

	/**
	 * Never offer keys of <code>keyType</code> (for example "EC").
	 */
	public void addUnsupportedKeyType(String keyType) {
		unsupportedKeyTypes.add(keyType.toUpperCase(Locale.ROOT));
	}

	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers,
			Socket socket) {
		// Key types are tried in the caller's order, and the first type with any alias wins,
		// taking the first principal listed. Example: for EC then RSA, with EC unsupported, the
		// first RSA alias is returned.
		for (String keyType : keyTypes) {
			String[] aliases = getClientAliases(keyType, issuers);
			if (aliases != null && aliases.length > 0) {
				return aliases[0];
			}
		}
		return null;
	}

	@Override
	public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers,
			SSLEngine engine) {
		return chooseClientAlias(keyTypes, issuers, null);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers,
			Socket socket) {
		return null;
	}

	protected IX509Principal findPrincipal(String alias) {
		for (IX509Principal principal : listKeyPrincipals()) {
			// Exact string match; if serial numbers repeat, the first listed principal wins.
			if (alias.equals(principal.getSerialNumber())) {
				return principal;
			}
		}
		return null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		IX509Principal principal = findPrincipal(alias);
		if (principal == null) {
			return null;
		}
		List<X509Certificate> chain = new ArrayList<>();
		// The chain starts with the leaf and adds each issuer in turn; a principal that is its own
		// issuer ends the walk, so a self-signed root appears once.
		for (IX509Principal p = principal; p != null; p = p.getIssuer()) {
			chain.add(p.getJavaCertificate());
			if (p.getIssuer() == p) {
				break;
			}
		}
		return chain.toArray(new X509Certificate[chain.size()]);
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		if (unsupportedKeyTypes.contains(keyType.toUpperCase(Locale.ROOT))) {
			return null;
		}
		List<String> result = new ArrayList<>();
		for (IX509Principal principal : listKeyPrincipals()) {
			X509Certificate certificate = principal.getJavaCertificate();
			// Compared, ignoring case, with the certificate's public key algorithm, such as RSA or
			// EC.
			if (certificate == null || !certificate.getPublicKey().getAlgorithm()
					.equalsIgnoreCase(keyType)) {
				continue;
			}
			// A null or empty issuer list accepts any issuer.
			if (issuers != null && issuers.length > 0 && !issuedBy(principal, issuers)) {
				continue;
			}
			result.add(principal.getSerialNumber());
		}
		// Returns null, not an empty array, when nothing matches.
		return result.isEmpty() ? null : result.toArray(new String[result.size()]);
	}

	public IDevice getDevice() {
		return device;
	}

	/**
	 * The signing key of <code>alias</code>: creates the device's signer for the principal and
	 * registers a JCA provider signing through it.
	 */
	@Override
	public synchronized PrivateKey getPrivateKey(String alias) {
		IX509Principal principal = findPrincipal(alias);
		if (principal == null) {
			return null;
		}
		try {
			IArgs args = Args.create();
			args.put(ISigner.ARG_SIGNER_IDENTIFIER, principal.getX509PublicKeyCertificate());
			ISigner signer = (ISigner) device.createApplication(ISigner.class.getName(), args);
			WrappedSignerKeystoreSpi keystore = new WrappedSignerKeystoreSpi(signer);
			// Only one provider per manager stays registered, because the previous one is removed
			// by name first.
			if (provider != null) {
				Security.removeProvider(provider.getName());
			}
			// The identity hash gives each manager its own provider name, so this removal leaves
			// other managers' providers in place.
			provider = new WrappedSignerProvider(signer, "DeviceKeyManager-"
					+ System.identityHashCode(this));
			// Position 1 puts it ahead of all installed providers.
			Security.insertProviderAt(provider, 1);
			return (PrivateKey) keystore.engineGetKey(keystore.engineAliases()
					.nextElement(), null);
		} catch (Exception e) {
			// Any failure becomes an unchecked exception, because the key manager methods declare
			// no checked ones.
			throw new IllegalStateException("can't create signer for '" + alias + "'", e);
		}
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}

	protected boolean issuedBy(IX509Principal principal, Principal[] issuers) {
		X509Certificate certificate = principal.getJavaCertificate();
		for (Principal issuer : issuers) {
			// Matched by exact name string against the certificate's issuer in its RFC 2253 form.
			if (issuer.getName().equals(certificate.getIssuerX500Principal().getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The key owning X.509 principals of the device.
	 */
	protected List<IX509Principal> listKeyPrincipals() {
		List<IX509Principal> result = new ArrayList<>();
		Iterator<IPrincipal> it = device.listPrincipals(null);
		while (it.hasNext()) {
			IPrincipal principal = it.next();
			if (principal instanceof IX509Principal
					&& ((IX509Principal) principal).isKeyOwner()) {
				result.add((IX509Principal) principal);
			}
		}
		return result;
	}
}
