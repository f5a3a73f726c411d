/*
 * Root node of the certificate library tree, with no content of its own. It merges the top-level
 * children of every registered provider's node into one cached list. Reads go through
 * basicGetChildren, which rebuilds that list from the providers when the cache is empty. Add,
 * remove and sort are forwarded to the first mutable container among those children, and each then
 * drops the cache so the next read collects from the providers again.
 */
package de.obvara.security.certificate.library.core;

import de.obvara.security.certificate.library.node.CommonCertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateLibraryNode extends CommonCertificateLibraryContainerNode
		implements ICertificateLibraryContainerNode {

	private static final Logger Log = LoggerFactory.getLogger(CertificateLibraryNode.class);

	private final ICertificateLibrary certificateLibrary;

	/**
	 * Cached merged children; null means the cache is stale, and the next access rebuilds it.
	 */
	private List<ICertificateLibraryNode> children;

	protected CertificateLibraryNode(ICertificateLibrary certificateLibrary) {
		super(null);
		this.certificateLibrary = certificateLibrary;
	}

	@Override
	public void addChild(ICertificateLibraryNode node) {
		getCustomCertificateLibraryContainerNode().addChild(node);
		basicRefresh();
	}

	@Override
	public void addChild(ICertificateLibraryNode node, int index) {
		getCustomCertificateLibraryContainerNode().addChild(node, index);
		basicRefresh();
	}

	@Override
	protected synchronized List<ICertificateLibraryNode> basicGetChildren() {
		if (children == null) {
			children = collectNodes();
		}
		return children;
	}

	protected void basicRefresh() {
		children = null;
	}

	protected List<ICertificateLibraryNode> collectNodes() {
		List<ICertificateLibraryNode> result = new ArrayList<>();
		for (ICertificateLibraryNodeProvider provider : getCertificateLibrary()
				.getCertificateLibraryNodeProviders()) {
			List<ICertificateLibraryNode> nodes = provider.getCertificateLibraryNode().getChildren();
			for (ICertificateLibraryNode node : nodes) {
				// Reparenting lets getRoot, path lookup and the inherited immutable check of these
				// nodes resolve through this root.
				node.setParent(this);
				result.add(node);
			}
		}
		return result;
	}

	public ICertificateLibrary getCertificateLibrary() {
		return certificateLibrary;
	}

	/**
	 * The search follows merged-list order, so the first mutable container contributed by any
	 * provider receives all writes; immutable nodes, such as certificate nodes, are passed over.
	 */
	public ICertificateLibraryContainerNode getCustomCertificateLibraryContainerNode() {
		for (ICertificateLibraryNode node : basicGetChildren()) {
			if (node.isImmutable() == false) {
				if (node instanceof ICertificateLibraryContainerNode) {
					return (ICertificateLibraryContainerNode) node;
				}
			}
		}
		throw new IllegalStateException("no custom container"); //$NON-NLS-1$
	}

	@Override
	public void refresh() {
		// The cache is cleared first so that super.refresh walks and refreshes a freshly collected
		// set of children.
		basicRefresh();
		super.refresh();
	}

	@Override
	public void removeChild(ICertificateLibraryNode node) {
		getCustomCertificateLibraryContainerNode().removeChild(node);
		basicRefresh();
	}

	@Override
	public void sort(Comparator<ICertificateLibraryNode> comparator) {
		getCustomCertificateLibraryContainerNode().sort(comparator);
		basicRefresh();
	}

}
