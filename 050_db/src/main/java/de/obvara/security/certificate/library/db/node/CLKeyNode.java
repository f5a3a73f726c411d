/*
 * Wraps a persisted CLKey as a library leaf node and reaches its key through a DB key store ID
 * entry built from the key reference. Its icon shows whether the certificate can be read and
 * whether the entry is trusted.
 */
package de.obvara.security.certificate.library.db.node;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.library.db.model.CLKey;
import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStoreIDEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CLKeyNode extends CLLeafNode<CLKey, DBKeyStoreIDEntry> {
	private static final Logger Log = LoggerFactory.getLogger(CLKeyNode.class);

	public CLKeyNode(ICertificateLibraryNodeProvider nodeProvider, CLKey entry) {
		super(nodeProvider, entry);
	}

	public String getIconName() {
		IX509Certificate cert = testCertificate();
		if (cert == null) {
			return "icons/error";
		}
		if (getKeyStoreEntry().isTrusted()) {
			return "icons/key_trusted";
		}
		return "icons/key";
	}

	@Override
	protected DBKeyStoreIDEntry getKeyStoreEntry() {
		// Built anew on each call, so every trust or certificate lookup reads the key store again.
		return new DBKeyStoreIDEntry((DBKeyStore) VirtualKeyStore.get(), getEntry().getKeyRef());
	}
	
	public int getType() {
		// Key nodes report 2 whatever the state of the key store.
		return 2;
	}

}
