/*
 * Merges several certificate providers into one. A lookup asks each registered provider in turn
 * and unions the results, and containment stops at the first provider that says yes. Providers can
 * be registered and unregistered while lookups run.
 */
package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The union of the registered providers, asked in registration order; a certificate found by
 * several providers is listed once.
 */
public class CompositeCertificateProvider implements ICertificateProvider {

	/**
	 * A copy-on-write list lets lookups iterate over a snapshot, so a provider added or removed
	 * meanwhile causes no ConcurrentModificationException.
	 */
	private final List<ICertificateProvider> providers = new CopyOnWriteArrayList<ICertificateProvider>();

	public CompositeCertificateProvider() {
		super();
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		for (ICertificateProvider provider : providers) {
			if (provider.containsCertificate(certificate)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		// Duplicates are dropped by equals while first-seen order is kept: if A yields c1, c2 and
		// B yields c2, c3, the result is c1, c2, c3.
		Set<IX509Certificate> result = new LinkedHashSet<IX509Certificate>();
		for (ICertificateProvider provider : providers) {
			for (Iterator<IX509Certificate> it = provider.lookupCertificates(filter); it.hasNext();) {
				result.add(it.next());
			}
		}
		return new ArrayList<IX509Certificate>(result).iterator();
	}

	/**
	 * null and providers already registered are ignored.
	 */
	public void registerCertificateProvider(ICertificateProvider provider) {
		// Rejecting this composite itself keeps containsCertificate and lookupCertificates from
		// recursing without end.
		if (provider != null && provider != this && !providers.contains(provider)) {
			providers.add(provider);
		}
	}

	public void unregisterCertificateProvider(ICertificateProvider provider) {
		providers.remove(provider);
	}
}
