/*
 * Abstract base for nodes that hold an X.509 certificate; it adds the certificate-node and
 * certificate-support interfaces to the common node behaviour.
 */
package de.obvara.security.certificate.library.node;

import de.obvara.security.virtualkeystore.core.ICertificateSupport;

public abstract class BasicX509CertificateNode extends CommonCertificateLibraryNode
		implements ICertificateLibraryCertificateNode, ICertificateSupport {

	public BasicX509CertificateNode(ICertificateLibraryNodeProvider nodeProvider) {
		super(nodeProvider);
	}
}
