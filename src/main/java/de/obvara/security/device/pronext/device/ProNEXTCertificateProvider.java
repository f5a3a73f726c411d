/*
 * Exposes the certificates of the principals held by a ProNEXTPrincipalStore as a certificate
 * provider. Each certificate is tagged with its principal through a private attribute, so a
 * certificate picked through lookup leads back to its key id. Every query reads the store's
 * principal list again; the store loads it once from the key manager and hands out copies
 * afterwards. Whether a certificate is contained is decided by comparing encoded bytes, not object
 * identity.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.attribute.Attribute;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The certificates of a user's ProNEXT keys as certificate provider. Each certificate knows its
 * principal, so a selected certificate leads back to its key.
 */
public class ProNEXTCertificateProvider implements ICertificateProvider {

	/**
	 * The key is this class's name plus ".principal"; it is private, so within this code only
	 * createPrincipal sets it.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute(
			ProNEXTCertificateProvider.class.getName() + ".principal");

	/**
	 * Package-private factory for the principal store: it creates the principal and stores it on
	 * the certificate in one step. The attribute sits on that certificate object, so getPrincipal
	 * finds it only for the same object, not for an equal certificate decoded elsewhere.
	 */
	static ProNEXTPrincipal createPrincipal(ProNEXTDevice device, String keyId,
			IX509PublicKeyCertificate certificate) {
		ProNEXTPrincipal principal = new ProNEXTPrincipal(device, keyId, certificate);
		certificate.setAttribute(ATTR_PRINCIPAL, principal);
		return principal;
	}

	/**
	 * The principal of a certificate this provider returned, null for others.
	 */
	public static ProNEXTPrincipal getPrincipal(IX509PublicKeyCertificate certificate) {
		return (ProNEXTPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
	}

	private final ProNEXTPrincipalStore store;

	public ProNEXTCertificateProvider(ProNEXTPrincipalStore store) {
		this.store = store;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// An encoding failure of the argument or of any candidate counts as not contained instead
		// of propagating; with an empty store the loop does nothing and the result is false.
		try {
			byte[] encoded = certificate.getEncoded();
			for (IX509Certificate candidate : listCertificates()) {
				if (Arrays.equals(encoded, candidate.getEncoded())) {
					return true;
				}
			}
		} catch (CertificateEncodingException e) {
			return false;
		}
		return false;
	}

	/**
	 * The store's checked exception is turned into an IllegalStateException because the overriding
	 * methods here declare none, so a failed login or key listing surfaces as a runtime exception.
	 */
	protected List<IX509Certificate> listCertificates() {
		List<IX509Certificate> result = new ArrayList<>();
		try {
			for (ProNEXTPrincipal principal : store.getPrincipals()) {
				result.add(principal.getX509PublicKeyCertificate());
			}
		} catch (SecurityApplicationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		// A null filter accepts all; the iterator walks a fresh list, so later changes to the
		// store don't affect it.
		List<IX509Certificate> result = new ArrayList<>();
		for (IX509Certificate certificate : listCertificates()) {
			if (filter == null || filter.accept(certificate)) {
				result.add(certificate);
			}
		}
		return result.iterator();
	}
}
