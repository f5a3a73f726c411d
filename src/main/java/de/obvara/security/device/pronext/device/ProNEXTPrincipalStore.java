/*
 * Loads the authenticated user's remote signature keys from the key manager once and keeps them as
 * principals of the device. The first getPrincipals call logs in through the authentication
 * context if needed, lists the keys with its token, parses each certificate and builds the
 * principal through the certificate provider, so every certificate carries its principal. Later
 * calls return copies of the cached list without contacting the service, and lookupPrincipals
 * filters such a copy.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.pronext.client.dto.RemoteSignatureKeyJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The remote signature keys of the authenticated user, read from the key manager once and kept.
 */
public class ProNEXTPrincipalStore {

	private final AuthenticationContext context;

	private final ProNEXTDevice device;

	private final ObservationPublisher observationPublisher;

	/**
	 * Null until the first successful load; a failed load leaves it null, so the next call tries
	 * again.
	 */
	private List<ProNEXTPrincipal> principals;

	public ProNEXTPrincipalStore(ProNEXTDevice device, AuthenticationContext context,
			ObservationPublisher observationPublisher) {
		this.device = device;
		this.context = context;
		this.observationPublisher = observationPublisher;
	}

	/**
	 * All principals, read on first use.
	 */
	public synchronized List<ProNEXTPrincipal> getPrincipals() throws SecurityApplicationException {
		if (principals == null) {
			// Login must come first because listKeys takes the context's token;
			// ensureAuthenticated throws when no token can be had.
			context.ensureAuthenticated();
			List<ProNEXTPrincipal> result = new ArrayList<>();
			try {
				for (RemoteSignatureKeyJson key : device.getKeyManagerClient()
						.listKeys(context.getToken(), observationPublisher)) {
					// Keys without a certificate are skipped, as are certificates the factory does
					// not return as public key certificates, so the list can be shorter than the
					// key listing.
					if (key.certificate() == null) {
						continue;
					}
					IX509Certificate certificate = X509CertificateFactory.get()
							.createCertificate(new java.io.ByteArrayInputStream(key.certificate()));
					if (certificate instanceof IX509PublicKeyCertificate) {
						result.add(ProNEXTCertificateProvider.createPrincipal(device, key.keyId(),
								(IX509PublicKeyCertificate) certificate));
					}
				}
			} catch (Exception e) {
				// Any failure while listing or parsing, even for one certificate, discards the
				// whole partial result.
				throw new SecurityApplicationException("can't list ProNEXT keys", e);
			}
			// The cache is set only after every key has been processed.
			principals = result;
		}
		// A copy, so callers can change the list without touching the cache.
		return new ArrayList<>(principals);
	}

	/**
	 * The principals <code>filter</code> accepts (all for null).
	 */
	public Iterator<ProNEXTPrincipal> lookupPrincipals(IPrincipalFilter filter)
			throws SecurityApplicationException {
		List<ProNEXTPrincipal> result = new ArrayList<>();
		for (ProNEXTPrincipal principal : getPrincipals()) {
			if (filter == null || filter.accept(principal)) {
				result.add(principal);
			}
		}
		return result.iterator();
	}
}
