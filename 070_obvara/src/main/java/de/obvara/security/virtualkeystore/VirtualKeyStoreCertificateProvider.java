/*
 * Exposes the entries of a virtual keystore as certificates, and the private keys of its ID
 * entries. lookupCertificates asks the three accept methods which of the keystore's entry lists
 * (trusted, untrusted, ID) a filter could match, chains those lists, turns each entry into its
 * certificate tagged with this provider and the entry's alias, drops nulls and then applies the
 * filter itself. getPrivateKey and hasPrivateKey later read that alias attribute to find the entry
 * again. When the keystore supports notifications, its attribute-changed events are passed on
 * through triggerChanged.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.privatekey.IPasswordProtectionSupport;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An ICertificateProvider for a IVirtualKeyStore
 * 
 */
public class VirtualKeyStoreCertificateProvider extends
		CommonCertificateProvider implements IPresentationSupport,
		IPrivateKeyProvider, IPasswordProtectionSupport {

	static private final Logger Log = PACKAGE.Log;

	/**
	 * Links a certificate handed out by lookupCertificates back to the alias of the keystore entry
	 * it came from.
	 */
	private static final Attribute ATTR_ALIAS = new Attribute("alias");

	private static final MessageBundle Msg = PACKAGE.Messages;

	private IVirtualKeyStore keyStore;

	/**
	 * Registered in the constructor, and only when the keystore supports notifications.
	 */
	private INotificationListener listenVirtualKeyStoreChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			triggerChanged();
		}
	};

	/**
	 * Create a certificate provider for the keystore keyStore.
	 * 
	 * @param keyStore
	 */
	public VirtualKeyStoreCertificateProvider(IVirtualKeyStore keyStore) {
		super();
		this.keyStore = keyStore;
		// keyStore must already be assigned here, because addListeners inspects it.
		addListeners();
	}

	/**
	 * ID entries hold private keys and count as not trusted, so a selector wanting no private key,
	 * or wanting trusted certificates, excludes them. A null answer from the selector means
	 * "either", and a filter that is not a selector accepts all three lists.
	 */
	protected boolean acceptIds(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector selector = (IX509CertificateSelector) filter;
		if (selector.hasPrivateKey() != null) {
			if (!selector.hasPrivateKey()) {
				return false;
			}
		}
		if (selector.isTrusted() != null) {
			if (selector.isTrusted()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Trusted entries are treated as keyless, so they are skipped when the selector wants a
	 * private key or untrusted certificates, and also for the "qualifieddigitalsignature"
	 * application. Example: isTrusted TRUE and hasPrivateKey null accepts only the trusted list,
	 * since acceptUntrusted and acceptIds both reject it.
	 */
	protected boolean acceptTrusted(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector selector = (IX509CertificateSelector) filter;
		if (selector.hasPrivateKey() != null) {
			if (selector.hasPrivateKey()) {
				return false;
			}
		}
		if (selector.isTrusted() != null) {
			if (!selector.isTrusted()) {
				return false;
			}
			if ("qualifieddigitalsignature"
					.equals(selector.getTrustedApplication())) {
				// we must not search qualified certs here !
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rules as acceptTrusted with trust reversed, and without the qualified-application
	 * check.
	 */
	protected boolean acceptUntrusted(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector selector = (IX509CertificateSelector) filter;
		if (selector.hasPrivateKey() != null) {
			if (selector.hasPrivateKey()) {
				return false;
			}
		}
		if (selector.isTrusted() != null) {
			if (selector.isTrusted()) {
				return false;
			}
		}
		return true;
	}

	protected void addListeners() {
		if (keyStore instanceof INotificationSupport) {
			INotificationSupport dynamicKeyStore = (INotificationSupport) keyStore;
			dynamicKeyStore.addNotificationListener(AttributeChangedEvent.ID,
					listenVirtualKeyStoreChanged);
		}
	}

	/**
	 * Lists are chained in the order trusted, untrusted, then ID entries, and are fetched from the
	 * keystore when the iterator is built.
	 */
	protected Iterator<IVirtualKeyStoreEntry> entryIterator(
			final IX509CertificateFilter filter) {
		List sources = new ArrayList();
		if (acceptTrusted(filter)) {
			sources.add(keyStore.getTrustedCertificateEntries());
		}
		if (acceptUntrusted(filter)) {
			sources.add(keyStore.getUntrustedCertificateEntries());
		}
		if (acceptIds(filter)) {
			sources.add(keyStore.getIDEntries());
		}
		Iterator entries = new NestedIterator(sources);
		return entries;
	}

	/**
	 * read the VirtualKeyStoreEntry with the given id.
	 * 
	 * @param id
	 * @return the entry.
	 */
	protected IVirtualKeyStoreEntry getEntry(String id) {
		// A certificate without an alias attribute gives null here; VirtualKeyStore.getEntry would
		// call equals on a null id.
		if (id == null) {
			return null;
		}
		return keyStore.getEntry(id);
	}

	public String getLabel() {
		return Msg.getString("VirtualKeyStoreCertificateProvider.Label");
	}

	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider) throws UnrecoverableKeyException,
			IOException {
		// Precondition: the certificate's alias names an ID entry, which is what hasPrivateKey
		// checks.
		IVirtualKeyStoreIDEntry entry = (IVirtualKeyStoreIDEntry) getEntry((String) certificate
				.getAttribute(ATTR_ALIAS));
		Secret secret = passwordProvider.getPassword();
		// A null Secret becomes a null password and is passed on as a null String.
		char[] password = secret == null ? null : secret.getChars();
		try {
			PrivateKey privateKey = entry
					.getPrivateKey(password == null ? null : new String(
							password));
			return privateKey;
		} catch (UnrecoverableKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			UnrecoverableKeyException ex = new UnrecoverableKeyException(e
					.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	public String getProviderName() {
		return "BC";
	}

	/**
	 * True only for attribute-carrying certificates whose alias names an ID entry; whether that
	 * entry has a resolver, and so can return a non-null key, is not checked.
	 */
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		if (certificate instanceof IAttributeSupport) {
			IVirtualKeyStoreEntry entry = getEntry((String) certificate
					.getAttribute(ATTR_ALIAS));
			if (entry instanceof IVirtualKeyStoreIDEntry) {
				return true;
			}
		}
		return false;
	}

	public boolean isPrivateKeyPasswordProtected(
			IX509PublicKeyCertificate certificate) {
		// Every certificate counts as password protected, whatever its entry.
		return true;
	}

	public Iterator<IX509Certificate> lookupCertificates(
			final IX509CertificateFilter filter) {

		ConversionIterator mapIterator = new ConversionIterator<IVirtualKeyStoreEntry, IX509Certificate>(
				entryIterator(filter)) {
			@Override
			protected IX509Certificate createTargetObject(
					IVirtualKeyStoreEntry obj) {

				try {
					// The provider and alias are set on whatever object the entry returns, on each
					// lookup.
					IX509Certificate certificate = obj.getCertificate();
					if (certificate != null) {
						((CommonX509Certificate) certificate)
								.setCertificateProvider(VirtualKeyStoreCertificateProvider.this);
						certificate.setAttribute(ATTR_ALIAS, obj.getAlias());
					}
					return certificate;
				} catch (IOException e) {
					Log.log(Level.WARNING, e.getMessage());
				} catch (GeneralSecurityException e) {
					Log.log(Level.WARNING, e.getMessage());
				}
				return null;
			}
		};
		NullFilterIterator nullFilterIterator = new NullFilterIterator(
				mapIterator);
		// The accept methods only prune whole lists; this filter still judges every single
		// certificate.
		return new CertificateFilterIterator<IX509Certificate>(
				nullFilterIterator, filter);
	}

}
