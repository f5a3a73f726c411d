package de.obvara.security.certificate.library.node;

import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;

/**
 * A factory to provide nodes for certificate library elements.
 * 
 */
public interface ICertificateLibraryNodeFactory {
	/**
	 * Create a leaf node representing a certificate.
	 * 
	 * @param entry
	 * @return The node.
	 */
	ICertificateLibraryCertificateNode createCertificateNode(
			IVirtualKeyStoreEntry entry);

	/**
	 * Create a container node instance.
	 * 
	 * @return A container node instance.
	 */
	ICertificateLibraryContainerNode createContainerNode();
}
