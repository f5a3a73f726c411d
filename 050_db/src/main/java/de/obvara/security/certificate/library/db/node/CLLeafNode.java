/*
 * Supplies the shared behavior of library nodes backed by one persisted CLItem, and each subclass
 * chooses the key store entry type that holds the key or certificate. The static create maps a
 * model item to its node class and is used both for children and for rebuilding parents. Name, id,
 * hash and equality come from the item, while certificate, adapters and trust checks go through
 * the entry returned by getKeyStoreEntry.
 */
package de.obvara.security.certificate.library.db.node;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.library.db.model.CLCertificate;
import de.obvara.security.certificate.library.db.model.CLFolder;
import de.obvara.security.certificate.library.db.model.CLItem;
import de.obvara.security.certificate.library.db.model.CLKey;
import de.obvara.security.certificate.library.node.CommonCertificateLibraryNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryCertificateNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;
import de.obvara.security.virtualkeystore.db.DBKeyStoreEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CLLeafNode is an implementation of ICertificateLibraryNode for leaf nodes in the database based store.
 */
public abstract class CLLeafNode<T extends CLItem, V extends DBKeyStoreEntry> extends
		CommonCertificateLibraryNode implements ICertificateLibraryCertificateNode,
		ICLItemNode, IAdapterSupport {
	private static final Logger Log = LoggerFactory.getLogger(CLLeafNode.class);

	/**
	 * Create a new instance matching the entries type.
	 */
	public static ICertificateLibraryNode create(
			ICertificateLibraryNodeProvider nodeProvider, CLItem entry) {
		// Any other item type, and a null item, produce null; getParent relies on this for items
		// that have no parent.
		if (entry instanceof CLFolder) {
			return new CLFolderNode(nodeProvider, (CLFolder) entry);
		}
		else if (entry instanceof CLCertificate) {
			return new CLCertificateNode(nodeProvider, (CLCertificate) entry);
		}
		else if (entry instanceof CLKey) {
			return new CLKeyNode(nodeProvider, (CLKey) entry);
		}
		
		return null;
	}

	private T entry;

	protected CLLeafNode(ICertificateLibraryNodeProvider nodeProvider, T entry) {
		super(nodeProvider);
		this.entry = entry;
	}

	public void dispose() {
		super.dispose();
		// The inherited dispose runs first, then the item entity is removed through the provider's
		// EntityManager.
		getNodeProvider().getEntityManager().remove(getEntry());
	}

	@Override
	public boolean equals(Object obj) {
		// Requiring the same runtime class keeps a key node from being equal to a certificate node
		// whose item happens to share its id.
		if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		CLLeafNode<T, V> node = (CLLeafNode<T, V>) obj;
		if (getEntry() == null) {
			return node.getEntry() == null;
		} else {
			// The same item object or the same id counts as equal, which matches hashCode.
			return getEntry() == node.getEntry() || getEntry().getId() == node.getEntry().getId();
		}
	}

	public <A> A getAdapter(Class<A> clazz) {
		// The adapter is looked up for a freshly built key store entry, not for the node itself.
		return (A) AdapterTools.getAdapter(getKeyStoreEntry(), clazz, null);
	}

	@Override
	public IX509Certificate getCertificate() {
		try {
			return getKeyStoreEntry().getCertificate();
		} catch (GeneralSecurityException | IOException e) {
			// Read failures are logged and turned into null, which testCertificate passes on as an
			// unreadable certificate.
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	public T getEntry() {
		return entry;
	}

	/**
	 * Get the "ExtendedKeyUsage" extension of the given certificate.
	 * 
	 * If there is no "ExtendedKeyUsage" extension or an IOException occurs
	 * during retrieval return <code>null</code>.
	 * 
	 * @return The contents of the "ExtendedKeyUsage" extension or
	 *         <code>null</code>.
	 */
	protected ExtendedKeyUsage getExtendedKeyUsage(IX509PublicKeyCertificate certificate) {
		try {
			ASN1Primitive derKeyUsage = CertificateTools.getExtensionValue(certificate,
					Extension.extendedKeyUsage.getId());
			if (derKeyUsage == null) {
				return null;
			}
			return ExtendedKeyUsage.getInstance(derKeyUsage);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getId() {
		// For example, an inherited id of "node" and item id 42 give "node [42]".
		return super.getId() + " [" + getEntry().getId() + "]";
	}

	@Override
	public T getItem() {
		return getEntry();
	}

	/**
	 * Each subclass builds this from its item and the global VirtualKeyStore.
	 */
	abstract protected V getKeyStoreEntry();
	
	@Override
	public String getName() {
		return getEntry().getName();
	}

	@Override
	public CLNodeProvider getNodeProvider() {
		return (CLNodeProvider) super.getNodeProvider();
	}

	@Override
	public ICertificateLibraryContainerNode getParent() {
		ICertificateLibraryContainerNode parent = super.getParent();
		if (parent == null) {
			// Falls back to the item's parent folder when no parent was set; a top-level item
			// yields null.
			parent = (ICertificateLibraryContainerNode) create(getNodeProvider(), getEntry().getParent());
		}
		return parent;
	}

	@Override
	public int hashCode() {
		return getEntry().getId();
	}

	@Override
	public void setName(String name) {
		getEntry().setName(name);
	}

	/**
	 * Returns null when the certificate cannot be read, which the subclasses' getIconName turns
	 * into the error icon; otherwise the certificate is fetched a second time.
	 */
	protected IX509Certificate testCertificate() {
		// just to be sure it can be accessed...
		if (getCertificate() == null) {
			return null;
		}
		return getCertificate();
	}
}
