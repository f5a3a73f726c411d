/*
 * Search and collection helpers over library node trees. Every findNode variant ends in the
 * filter-based one, which walks the tree depth-first and returns the first accepting node in
 * pre-order. The certificate variants build a filter that checks a type bit mask and then
 * certificate equality. getCertificates gathers every readable certificate below a node into a
 * set.
 */
package de.obvara.security.certificate.library.node;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.ICertificateSupport;
import de.obvara.security.virtualkeystore.core.IPrivateKeySupport;
import de.obvara.tools.adapter.AdapterTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static helper methods to operate on {@link ICertificateLibraryNode} trees.
 * 
 */
public class CertificateLibraryNodeTools {

	/**
	 * Bit mask 1 | 2 | 4 | 8 = 15 (certificate, key, public key certificate, attribute
	 * certificate).
	 */
	public static final int NODETYPE_ANYCERTIFICATE = 0x0f;

	/**
	 * A type value indicating a node holding a key.
	 */
	public static final int NODETYPE_KEY = 2;

	/**
	 * The root is tested before its children, and children are visited in the order getChildren
	 * returns them; the result is null when nothing matches.
	 */
	public static ICertificateLibraryNode findNode(ICertificateLibraryNode root,
			ICertificateLibraryNodeFilter filter) {
		if (filter.accept(root)) {
			return root;
		}
		if (root instanceof ICertificateLibraryContainerNode) {
			Iterator i = ((ICertificateLibraryContainerNode) root).getChildren().iterator();
			while (i.hasNext()) {
				ICertificateLibraryNode child = (ICertificateLibraryNode) i.next();
				ICertificateLibraryNode result = findNode(child, filter);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	public static ICertificateLibraryNode findNode(ICertificateLibraryNode root,
			final IX509Certificate certificate) {
		return findNode(root, certificate, NODETYPE_ANYCERTIFICATE);
	}

	public static ICertificateLibraryNode findNode(ICertificateLibraryNode root,
			final IX509Certificate certificate, boolean keyOnly) {
		// keyOnly selects mask 2, which only key nodes carry; otherwise mask 15 accepts any of the
		// four type bits.
		int type = 0;
		if (keyOnly) {
			type = NODETYPE_KEY;
		} else {
			type = NODETYPE_ANYCERTIFICATE;
		}
		return findNode(root, certificate, type);
	}

	public static ICertificateLibraryNode findNode(ICertificateLibraryNode root,
			final IX509Certificate certificate, final int type) {
		return findNode(root, new ICertificateLibraryNodeFilter() {
			@Override
			public boolean accept(ICertificateLibraryNode node) {
				if (node instanceof ICertificateLibraryCertificateNode) {
					ICertificateLibraryCertificateNode certificateNode = (ICertificateLibraryCertificateNode) node;
					// Example: a public key certificate node has type 4. Since 4 & 2 is 0, a
					// key-only search skips it, while 4 & 15 is 4, so a general search goes on to
					// compare certificates.
					if ((certificateNode.getType() & type) == 0) {
						return false;
					}
					try {
						IX509Certificate currentCertificate = certificateNode.getCertificate();
						if (!certificate.equals(currentCertificate)) {
							return false;
						}
						return true;
					} catch (Exception e) {
						return false;
					}
				}
				return false;
			}
		});
	}

	public static ICertificateLibraryNode findNode(ICertificateLibraryNode root,
			final String id) {
		return findNode(root, new ICertificateLibraryNodeFilter() {
			@Override
			public boolean accept(ICertificateLibraryNode node) {
				// id must be non-null. It is compared with each node's getId, which in the common
				// node class is the class name followed by the name in brackets.
				return id.equals(node.getId());
			}
		});
	}

	public static Set<IX509Certificate> getCertificates(ICertificateLibraryNode node) {
		// A set, so a certificate reached through several nodes is kept once, as decided by the
		// certificate's equals and hashCode.
		Set<IX509Certificate> result = new HashSet<IX509Certificate>();
		if (node instanceof ICertificateLibraryCertificateNode) {
			try {
				IX509Certificate currentCertificate = ((ICertificateLibraryCertificateNode) node)
						.getCertificate();
				result.add(currentCertificate);
			} catch (Exception e) {
				// ignore exception
			}
		}
		// Unreadable certificates are skipped above. A node can be both a certificate and a
		// container, and its children are still visited.
		if (node instanceof ICertificateLibraryContainerNode) {
			for (Iterator<ICertificateLibraryNode> i = ((ICertificateLibraryContainerNode) node).getChildren()
					.iterator(); i.hasNext();) {
				ICertificateLibraryNode child = i.next();
				result.addAll(getCertificates(child));
			}
		}
		return result;
	}

	public static ICertificateSupport getCertificateSupport(ICertificateLibraryNode node) {
		return AdapterTools.getAdapter(node, ICertificateSupport.class, null);
	}

	public static IPrivateKeySupport getPrivateKeySupport(ICertificateLibraryNode node) {
		return AdapterTools.getAdapter(node, IPrivateKeySupport.class, null);
	}

	public static void sort(List<ICertificateLibraryNode> nodes) {
		Collections.sort(nodes, new Comparator<ICertificateLibraryNode>() {
			@Override
			public int compare(ICertificateLibraryNode n1, ICertificateLibraryNode n2) {
				// Labels compare case-sensitively, with null treated as an empty string, so
				// unlabeled nodes sort first.
				String l1 = n1.getLabel();
				if (l1 == null) {
					l1 = ""; //$NON-NLS-1$
				}
				String l2 = n2.getLabel();
				if (l2 == null) {
					l2 = ""; //$NON-NLS-1$
				}
				return l1.compareTo(l2);
			}
		});
	}

}
