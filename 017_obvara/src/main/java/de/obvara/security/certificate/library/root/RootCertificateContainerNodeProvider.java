/*
 * Supplies one shared tree for root certificates: an immutable list container holding a single
 * RootCertificateContainerNode. The tree is created on the first getCertificateLibraryNode call
 * and returned on every later call, so all callers share the same nodes. Both container levels get
 * this provider as their node provider.
 */
package de.obvara.security.certificate.library.root;

import de.obvara.security.certificate.library.node.CommonCertificateLibraryNodeProvider;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ListCertificateLibraryContainerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A provider that creates the root certificate view
 */
public class RootCertificateContainerNodeProvider extends
		CommonCertificateLibraryNodeProvider {
	private static final Logger Log = LoggerFactory
			.getLogger(RootCertificateContainerNodeProvider.class);

	/**
	 * Cached tree; null until the first request.
	 */
	private ICertificateLibraryContainerNode container;

	protected ICertificateLibraryContainerNode createNode() {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(), "createNode");
		}

		ListCertificateLibraryContainerNode result = ListCertificateLibraryContainerNode
				.createImmutable(this);
		// addChild also sets the root container's parent to the list node.
		result.addChild(new RootCertificateContainerNode(this));
		return result;
	}

	@Override
	public ICertificateLibraryContainerNode getCertificateLibraryNode() {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(),
					"getCertificateLibraryNode");
		}
		// The lock makes sure createNode runs only once even when callers arrive concurrently; the
		// trace output before it is not locked.
		synchronized (this) {
			if (container == null) {
				container = createNode();
			}
			return container;
		}
	}

}
