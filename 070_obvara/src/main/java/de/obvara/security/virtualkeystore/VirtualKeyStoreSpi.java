/*
 * Exposes an IVirtualKeyStore through the standard KeyStoreSpi hooks, so a java.security.KeyStore
 * can read aliases, certificates and private keys from it. The only state is the wrapped store and
 * a type filter, and loading replaces both, either from an XML stream via VirtualKeyStoreTools or
 * from a VirtualLoadStoreParameter. Each alias-based lookup first calls engineContainsAlias, which
 * goes through myEntries, so only entries of the filtered type are visible even though the lookups
 * themselves query the full store. The set methods do nothing, and storing writes the whole
 * wrapped store as XML.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.collection.IteratorEnumeration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of a java security {@link KeyStoreSpi} that acts as a
 * wrapper for an {@link IVirtualKeyStore}.
 */
public class VirtualKeyStoreSpi extends KeyStoreSpi {

	/**
	 * The type name for entries in the virtual key store that represent
	 * certificates that can be trusted.
	 */
	public static final String TYPE_TRUSTED = "trusted";

	/**
	 * The type name for entries in the virtual key store that represent
	 * certificates are not to be trusted.
	 */
	public static final String TYPE_UNTRUSTED = "untrusted";

	/**
	 * The type name for entries in the virtual key store that represent
	 * certificates that are connected with a private key including that
	 * combination itself.
	 */
	public static final String TYPE_IDS = "ids";

	/**
	 * The type name for accepting any type of entry.
	 */
	public static final String TYPE_ANY = "any";

	/**
	 * Starts as a new VirtualKeyStore so that lookups work before any load. engineLoad replaces
	 * this reference rather than changing the store.
	 */
	private IVirtualKeyStore virtualKeyStore = new VirtualKeyStore();

	/**
	 * This filter decides which entries myEntries returns. TYPE_ANY shows all entries until a
	 * VirtualLoadStoreParameter sets another type.
	 */
	private String type = TYPE_ANY;

	public VirtualKeyStoreSpi() {
		super();
	}

	/**
	 * Aliases come from the filtered list, so with type TYPE_TRUSTED only trusted certificate
	 * entries appear. A duplicate alias in that list appears twice.
	 */
	public Enumeration<String> engineAliases() {
		List<String> l = new ArrayList<String>();
		for (Iterator iter = myEntries().iterator(); iter.hasNext();) {
			IVirtualKeyStoreEntry entry = (IVirtualKeyStoreEntry) iter.next();
			l.add(entry.getAlias());
		}
		return new IteratorEnumeration(l.iterator());
	}

	public boolean engineContainsAlias(String alias) {
		//
		// see api doc of KeyStore
		//
		if (alias == null) {
			return false;
		}
		// A linear scan over the filtered aliases, so each lookup costs one pass over myEntries.
		// An alias that exists in the store but not under the current type counts as absent.
		Enumeration<String> e = engineAliases();
		while (e.hasMoreElements()) {
			if (alias.equals(e.nextElement())) {
				return true;
			}
		}
		return false;
	}

	public void engineDeleteEntry(String alias) {
		if (!engineContainsAlias(alias)) {
			return;
		}
		// Removal goes to the full store, but the guard above means entries hidden by the type
		// filter are never removed.
		virtualKeyStore.removeEntry(alias);
	}

	public Certificate engineGetCertificate(String alias) {
		if (!engineContainsAlias(alias)) {
			return null;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		if (entry == null) {
			return null;
		}
		try {
			IX509Certificate cert = entry.getCertificate();
			// Only public key certificates can be turned into a Java Certificate, and other
			// certificate kinds give null. Any failure is printed and then rethrown as an
			// unchecked exception.
			if (cert instanceof IX509PublicKeyCertificate) {
				return ((IX509PublicKeyCertificate) cert).toJavaCertificate();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public String engineGetCertificateAlias(Certificate cert) {
		for (Iterator iter = myEntries().iterator(); iter.hasNext();) {
			IVirtualKeyStoreEntry entry = (IVirtualKeyStoreEntry) iter.next();
			try {
				IX509Certificate entryCert = entry.getCertificate();
				// Compares the given certificate with each visible entry's converted certificate
				// and returns the alias of the first match. An entry whose certificate cannot be
				// read or converted is skipped instead of ending the search.
				if (!(entryCert instanceof IX509PublicKeyCertificate)
						|| !cert.equals(((IX509PublicKeyCertificate) entryCert)
								.toJavaCertificate())) {
					continue;
				}
				return entry.getAlias();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		return null;
	}

	public Date engineGetCreationDate(String alias) {
		return null;
	}

	public Key engineGetKey(String alias, char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException {
		if (!engineContainsAlias(alias)) {
			return null;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		if (entry instanceof IVirtualKeyStoreIDEntry) {
			try {
				// The char[] password becomes a String for the ID entry, and null is passed
				// through as null. Any failure is rethrown as UnrecoverableKeyException with the
				// original as its cause, and non-ID entries give null.
				return ((IVirtualKeyStoreIDEntry) entry)
						.getPrivateKey(password == null ? null : new String(
								password));
			} catch (Exception e) {
				UnrecoverableKeyException ex = new UnrecoverableKeyException(
						e.getMessage());
				ex.initCause(e);
				throw ex;
			}
		}
		return null;
	}

	public boolean engineIsCertificateEntry(String alias) {
		if (!engineContainsAlias(alias)) {
			return false;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		// True for every visible entry except ID entries.
		return entry != null && !(entry instanceof IVirtualKeyStoreIDEntry);
	}

	public boolean engineIsKeyEntry(String alias) {
		if (!engineContainsAlias(alias)) {
			return false;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		return entry instanceof IVirtualKeyStoreIDEntry;
	}

	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// A null stream leaves the current store in place. The password is never used.
		if (stream == null) {
			return;
		}
		virtualKeyStore = VirtualKeyStoreTools.createVirtualKeyStore(stream);
	}

	public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException,
			NoSuchAlgorithmException, CertificateException {
		// Other parameter types are left to the base KeyStoreSpi handling. A
		// VirtualLoadStoreParameter supplies both the store and the visibility type at once.
		if (!(param instanceof VirtualLoadStoreParameter)) {
			super.engineLoad(param);
			return;
		}
		VirtualLoadStoreParameter sp = (VirtualLoadStoreParameter) param;
		virtualKeyStore = sp.getKeyStore();
		type = sp.getType();
	}

	/**
	 * <i>NOP</i>
	 * 
	 * @see java.security.KeyStoreSpi#engineSetCertificateEntry(java.lang.String,
	 *      java.security.cert.Certificate)
	 */
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {
	}

	/**
	 * <i>NOP</i>
	 * 
	 * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String,
	 *      byte[], java.security.cert.Certificate[])
	 */
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException {
	}

	/**
	 * <i>NOP</i>
	 * 
	 * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String,
	 *      java.security.Key, char[], java.security.cert.Certificate[])
	 */
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) throws KeyStoreException {
	}

	/**
	 * Counts only the entries visible under the current type.
	 */
	public int engineSize() {
		return myEntries().size();
	}

	public void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// The password is ignored, and the full wrapped store is written rather than just the
		// entries visible under the type filter. The stream is not closed here.
		VirtualKeyStoreTools.serialize(virtualKeyStore, stream);
	}

	public String getType() {
		return type;
	}

	protected List myEntries() {
		try {
			// A type that is unrecognised or null matches no branch and yields a new empty list,
			// which makes the store look empty. Exceptions from the store are rethrown as
			// unchecked.
			if (TYPE_TRUSTED.equals(getType())) {
				return virtualKeyStore.getTrustedCertificateEntries();
			} else if (TYPE_UNTRUSTED.equals(getType())) {
				return virtualKeyStore.getUntrustedCertificateEntries();
			} else if (TYPE_IDS.equals(getType())) {
				return virtualKeyStore.getIDEntries();
			} else if (TYPE_ANY.equals(getType())) {
				return virtualKeyStore.getEntries();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return new ArrayList();
	}
}
