/*
 * Narrows the certificates of another provider to those that pass a fixed preselection filter.
 * Every lookup, the membership test included, goes to the parent provider with the fixed filter
 * and the caller's filter joined in one X509CertificateFilterChain. When no parent was given, the
 * global CertificateProvider.get() is asked instead.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterChain;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;

public class PreselectCertificateProvider implements ICertificateProvider {

	private IX509CertificateFilter selector;

	/**
	 * Create a preselected certificate provider.
	 * 
	 * This provider will filter certificates from a parent provider by a
	 * selector (logically 'and').
	 */
	public PreselectCertificateProvider(IX509CertificateFilter selector) {
		super();
		this.selector = selector;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		Iterator<IX509Certificate> iterator = lookupCertificates(new X509CertificateSelectorIdentity(
				certificate));
		return iterator.hasNext();
	}

	protected IX509CertificateFilter getSelector() {
		return selector;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter selectorClient) {
		// The fallback is resolved on every call rather than stored, so a null parent follows
		// whatever CertificateProvider.get() returns at lookup time.
		return (parent == null ? CertificateProvider.get() : parent).lookupCertificates(
				new X509CertificateFilterChain(getSelector(),
						selectorClient));
	}

	private ICertificateProvider parent;

	/**
	 * A provider filtering the certificates of <code>parent</code> by <code>selector</code>.
	 */
	public PreselectCertificateProvider(IX509CertificateFilter selector, ICertificateProvider parent) {
		this(selector);
		this.parent = parent;
	}

}
