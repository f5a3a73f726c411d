/*
 * Abstract container whose children mirror the aliases reported by a subclass's store. Every read
 * of the child list through basicGetChildren reconciles it: nodes whose alias has vanished are
 * dropped, and a DynamicCertificateNode is created for each new alias. Those nodes call back into
 * the protected abstract lookups with their alias. refresh empties the list, so the next read
 * builds every node again.
 */
package de.obvara.security.certificate.library.node;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A container node that maintains a list of children, kept in sync with the
 * aliases of the underlying store.
 */
public abstract class SynchedCertificateLibraryContainerNode<A> extends
		CommonCertificateLibraryContainerNode {
	private static final Logger Log = LoggerFactory
			.getLogger(SynchedCertificateLibraryContainerNode.class);

	private final List<ICertificateLibraryNode> children;

	protected SynchedCertificateLibraryContainerNode(
			ICertificateLibraryNodeProvider nodeProvider) {
		super(nodeProvider);
		this.children = new ArrayList<ICertificateLibraryNode>();
	}

	protected abstract Iterator<A> aliases();

	@Override
	protected List<ICertificateLibraryNode> basicGetChildren() {
		// Reconciles on every access, which costs a full scan of the aliases each time.
		synchChildren(children);
		return children;
	}

	protected abstract IX509Certificate getCertificate(A alias);

	protected abstract PrivateKey getPrivateKey(A alias,
			Secret password) throws IOException,
			GeneralSecurityException;

	@Override
	protected boolean isImmutableDefault() {
		return true;
	}

	protected abstract boolean isKeyEntry(A alias);

	protected abstract boolean isTrusted(A alias);

	@Override
	public void refresh() {
		// Emptying the list means the next read creates fresh nodes, which discards their cached
		// certificates and names.
		children.clear();
		super.refresh();
	}

	protected void synchChildren(List<ICertificateLibraryNode> children) {
		// The set collapses duplicate aliases, so each alias gets only one node.
		Set<A> currentAliases = new HashSet<A>(ListTools
				.toList(aliases()));
		Set<A> storedAliases = new HashSet<A>();
		for (Iterator<ICertificateLibraryNode> i = children.iterator(); i
				.hasNext();) {
			// Every child must be a DynamicCertificateNode; any other node in this list would
			// cause a ClassCastException here.
			DynamicCertificateNode child = (DynamicCertificateNode) i.next();
			A alias = (A) child.getAlias();
			if (!currentAliases.contains(alias)) {
				i.remove();
			} else {
				storedAliases.add(alias);
			}
		}
		// New nodes are appended in HashSet order and existing nodes keep their positions. For
		// example, children [a, b] with aliases {b, c} become [b, c].
		for (Iterator<A> i = currentAliases.iterator(); i.hasNext();) {
			A alias = i.next();
			if (!storedAliases.contains(alias)) {
				DynamicCertificateNode child = new DynamicCertificateNode(
						getNodeProvider(), this, alias);
				children.add(child);
			}
		}
	}

}
