/*
 * Wraps a persisted CLCertificate as a library leaf node and reaches its certificate through a DB
 * key store entry built from the global VirtualKeyStore. Both the icon and the type number follow
 * the certificate's kind, attribute or public key, and the icon also follows the entry's trust
 * flag.
 */
package de.obvara.security.certificate.library.db.node;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.library.db.model.CLCertificate;
import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStoreCertificateEntry;

/**
 * A certificate node for a certificate stored in a certificate library.
 */
public class CLCertificateNode extends
		CLLeafNode<CLCertificate, DBKeyStoreCertificateEntry> {

	protected CLCertificateNode(ICertificateLibraryNodeProvider nodeProvider,
			CLCertificate entry) {
		super(nodeProvider, entry);
	}

	public String getIconName() {
		// A null result means the certificate could not be read, so the error icon is chosen
		// before trust is checked.
		IX509Certificate cert = testCertificate();
		if (cert == null) {
			return "icons/error";
		}
		if (cert instanceof IX509AttributeCertificate) {
			if (getKeyStoreEntry().isTrusted()) {
				return "icons/attrcert_trusted";
			}
			return "icons/attrcert";
		} else {
			if (getKeyStoreEntry().isTrusted()) {
				return "icons/certificate_trusted";
			}
			return "icons/certificate";
		}
	}

	@Override
	protected DBKeyStoreCertificateEntry getKeyStoreEntry() {
		// A fresh entry is built on each call, so the trust checks in getIconName read the key
		// store again.
		return new DBKeyStoreCertificateEntry((DBKeyStore) VirtualKeyStore.get(), getEntry().getCertificate());
	}

	/**
	 * Yields 8 for an attribute certificate, 4 for a public key certificate, and 1 for anything
	 * else, including when reading the certificate throws.
	 */
	public int getType() {
		try {
			IX509Certificate certificate = getCertificate();
			if (certificate instanceof IX509AttributeCertificate) {
				return 8;
			} else if (certificate instanceof IX509PublicKeyCertificate) {
				return 4;
			} else {
				return 1;
			}
		} catch (Exception e) {
			return 1;
		}
	}
}
