/*
 * Base for container nodes. Subclasses supply the live child list through basicGetChildren, and
 * every read here is built on it: lookup by name or path, index, size, copied children, refresh
 * and dispose. The mutators throw UnsupportedOperationException unless a subclass overrides them.
 * Path lookup resolves one segment at a time, recursing into container children and starting from
 * the tree root for absolute paths.
 */
package de.obvara.security.certificate.library.node;

import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A {@link ICertificateLibraryContainerNode} implementation with some general
 * behaviour.
 * 
 */
public abstract class CommonCertificateLibraryContainerNode extends
		CommonCertificateLibraryNode implements ICertificateLibraryContainerNode {

	private static final Logger Log = LoggerFactory.getLogger(CommonCertificateLibraryContainerNode.class);

	/**
	 * Create a container, attach to factory.
	 * 
	 * @param nodeProvider
	 */
	protected CommonCertificateLibraryContainerNode(ICertificateLibraryNodeProvider nodeProvider) {
		super(nodeProvider);
	}

	@Override
	public void addChild(ICertificateLibraryNode node) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addChild(ICertificateLibraryNode node, int index) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The internal list of children, not copied.
	 * 
	 * @return The children to this node
	 */
	abstract protected List<ICertificateLibraryNode> basicGetChildren();

	@Override
	public void dispose() {
		// Iterates a copy because a child's dispose may remove that child from this node's list
		// when this container is mutable.
		StreamingTools.copyStream(basicGetChildren()).forEach(ICertificateLibraryNode::dispose);
		super.dispose();
	}

	@Override
	public ICertificateLibraryNode get(String path) {
		List children = basicGetChildren();
		if (children == null) {
			return null;
		}
		if (path == null) {
			return null;
		}
		ICertificateLibraryNode baseNode;
		String basePath = null;
		// Example: "/a/b" starts at the root with "a/b", which takes child "a" and recurses with
		// "b". "/" leaves an empty rest, so the root itself is returned.
		if (path.startsWith("/")) { //$NON-NLS-1$
			baseNode = getRoot();
			basePath = path.substring(1);
		} else {
			int separatorIndex = path.indexOf('/');
			String baseName = null;
			if (separatorIndex < 0) {
				baseName = path;
			} else {
				baseName = path.substring(0, separatorIndex);
				basePath = path.substring(separatorIndex + 1);
			}
			baseNode = getChild(baseName);
		}
		// A leftover rest on a non-container child, such as "cert/x", is ignored and that child is
		// returned; a missing child yields null.
		if (baseNode instanceof ICertificateLibraryContainerNode) {
			if (!StringTools.isEmpty(basePath)) {
				return ((ICertificateLibraryContainerNode) baseNode).get(basePath);
			}
		}
		return baseNode;
	}

	@Override
	public ICertificateLibraryNode getChild(String name) {
		// name must be non-null. The first child with an equal name wins, so later children with
		// the same name cannot be reached by name.
		for (Iterator<ICertificateLibraryNode> i = basicGetChildren().iterator(); i.hasNext();) {
			ICertificateLibraryNode child = i.next();
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public List<ICertificateLibraryNode> getChildren() {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("fetching children of node {}", getName()); //$NON-NLS-1$
		}
		// A copy, so callers may change it without touching the internal list.
		return new ArrayList<>(basicGetChildren());
	}

	@Override
	public String getIconName() {
		return "icons/folder"; //$NON-NLS-1$
	}

	@Override
	public int getIndex(ICertificateLibraryNode node) {
		return basicGetChildren().indexOf(node);
	}

	protected ICertificateLibraryContainerNode getRoot() {
		ICertificateLibraryContainerNode current = this;
		// Follows parent links up to the node that has no parent.
		while (current.getParent() != null) {
			current = current.getParent();
		}
		return current;
	}

	@Override
	public void refresh() {
		for (ICertificateLibraryNode child : basicGetChildren()) {
			child.refresh();
		}
	}

	@Override
	public void removeChild(ICertificateLibraryNode node) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return basicGetChildren().size();
	}

	@Override
	public void sort(Comparator<ICertificateLibraryNode> comparator) {
		throw new UnsupportedOperationException();
	}

}
