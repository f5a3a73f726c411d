package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Finds certificate providers and certificates named in arguments.
 * <p>
 * A certificate selector is a filter, a certificate (matched by equality), its encoding, or a
 * string: the certificate's unique identifier ({@link CertificateTools#getUniqueIdentifier}), its
 * serial number (decimal) or a part of its subject name.
 */
public class CertificateProviderTools {

	/**
	 * The certificate in args under name: a certificate, or a selector looked up in provider; of a
	 * collection (a page's selection) the first. null if the argument is missing or nothing matches.
	 */
	static public IX509Certificate getCertificate(IArgs args, String name, ICertificateProvider provider)
			throws ObjectCreationException {
		Object value = args == null ? null : args.get(name);
		if (value instanceof Collection) {
			value = ((Collection<?>) value).isEmpty() ? null : ((Collection<?>) value).iterator().next();
		}
		if (value == null) {
			return null;
		}
		if (value instanceof IX509Certificate) {
			return (IX509Certificate) value;
		}
		if (provider == null) {
			throw new ObjectCreationException("no certificate provider to look up '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return lookupCertificate(provider, value);
	}

	/**
	 * The certificate provider in args under name: a provider, a collection of certificates, or a
	 * key store (locator or its name; password in name + "Password"). defaultProvider if the
	 * argument is missing.
	 */
	static public ICertificateProvider getCertificateProvider(IArgs args, String name,
			ICertificateProvider defaultProvider) throws ObjectCreationException {
		Object value = args == null ? null : args.get(name);
		if (value == null || (value instanceof String && ((String) value).isEmpty())) {
			return defaultProvider;
		}
		if (value instanceof ICertificateProvider) {
			return (ICertificateProvider) value;
		}
		if (value instanceof IKeyStore) {
			return ((IKeyStore) value).getCertificateProvider();
		}
		try {
			if (value instanceof Collection) {
				java.util.List<IX509Certificate> certificates = new java.util.ArrayList<IX509Certificate>();
				for (Object element : (Collection<?>) value) {
					certificates.add(CertificateTools.createCertificate(element));
				}
				return new CollectionCertificateProvider(certificates);
			}
			ILocator locator = value instanceof ILocator ? (ILocator) value
					: LocatorFactory.get().createLocator(String.valueOf(value));
			IKeyStore keyStore = KeyStoreFactory.get().create(locator);
			Object password = args.get(name + "Password"); //$NON-NLS-1$
			if (password instanceof Secret) {
				keyStore.load(((Secret) password).getChars());
			} else if (password instanceof char[]) {
				keyStore.load((char[]) password);
			} else if (password != null) {
				keyStore.load(String.valueOf(password).toCharArray());
			} else {
				keyStore.load();
			}
			return keyStore.getCertificateProvider();
		} catch (IOException | KeyStoreException | CertificateException e) {
			throw new ObjectCreationException("certificate provider '" + name + "': " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The certificates of args under name (one selector or a collection of them) found in
	 * provider.
	 */
	static public Collection<IX509Certificate> getCertificates(IArgs args, String name, ICertificateProvider provider)
			throws ObjectCreationException {
		Object value = args == null ? null : args.get(name);
		if (value == null) {
			return Collections.emptyList();
		}
		Collection<?> selectors = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
		java.util.List<IX509Certificate> result = new java.util.ArrayList<IX509Certificate>();
		for (Object selector : selectors) {
			if (selector instanceof IX509Certificate) {
				result.add((IX509Certificate) selector);
			} else if (provider != null) {
				for (Iterator<IX509Certificate> it = lookupCertificates(provider, selector); it.hasNext();) {
					result.add(it.next());
				}
			}
		}
		return result;
	}

	/**
	 * The filter for a selector (see the class comment); null selects all.
	 */
	static public IX509CertificateFilter createFilter(Object selector) {
		if (selector == null) {
			return AllCertificateFilter.UNIQUE;
		}
		if (selector instanceof IX509CertificateFilter) {
			return (IX509CertificateFilter) selector;
		}
		if (selector instanceof byte[]) {
			try {
				selector = CertificateTools.createCertificate(selector);
			} catch (CertificateException e) {
				throw new IllegalArgumentException("certificate selector: " + e.getMessage(), e); //$NON-NLS-1$
			}
		}
		if (selector instanceof IX509Certificate) {
			final IX509Certificate certificate = (IX509Certificate) selector;
			return new IX509CertificateFilter() {
				@Override
				public boolean accept(IX509Certificate candidate) {
					return certificate.equals(candidate);
				}

				@Override
				public boolean isX509NonRepudiation() {
					return false;
				}
			};
		}
		final String text = String.valueOf(selector).trim();
		return new IX509CertificateFilter() {
			@Override
			public boolean accept(IX509Certificate candidate) {
				if (text.equalsIgnoreCase(CertificateTools.getUniqueIdentifier(candidate))) {
					return true;
				}
				BigInteger serial = candidate.getSerialNumber();
				if (serial != null && text.equals(serial.toString())) {
					return true;
				}
				return !text.isEmpty() && candidate.getSubjectX500Principal() != null
						&& candidate.getSubjectX500Principal().getName().contains(text);
			}

			@Override
			public boolean isX509NonRepudiation() {
				return false;
			}
		};
	}

	/**
	 * The first certificate of provider the selector matches; null if none.
	 */
	static public IX509Certificate lookupCertificate(ICertificateProvider provider, Object selector) {
		Iterator<IX509Certificate> it = lookupCertificates(provider, selector);
		return it.hasNext() ? it.next() : null;
	}

	/**
	 * The certificates of provider the selector matches.
	 */
	static public Iterator<IX509Certificate> lookupCertificates(ICertificateProvider provider, Object selector) {
		if (provider == null) {
			return Collections.emptyIterator();
		}
		return provider.lookupCertificates(createFilter(selector));
	}

	private CertificateProviderTools() {
		super();
	}
}
